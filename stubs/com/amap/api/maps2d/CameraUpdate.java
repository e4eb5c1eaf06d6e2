package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/** Stand-in for the map SDK's camera move: a new centre and/or a zoom step. */
public class CameraUpdate {
    final LatLng target;
    final float zoomDelta;

    CameraUpdate(LatLng target, float zoomDelta) {
        this.target = target;
        this.zoomDelta = zoomDelta;
    }
}
