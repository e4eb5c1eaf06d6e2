package com.amap.api.maps2d.model;

/** Stand-in for the map SDK's marker icon factory. */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
