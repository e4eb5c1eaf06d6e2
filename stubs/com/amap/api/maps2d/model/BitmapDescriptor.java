package com.amap.api.maps2d.model;

/** Stand-in for the map SDK's marker icon: the drawable resource it shows. */
public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
