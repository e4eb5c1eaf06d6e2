package com.amap.api.maps2d;

/** Stand-in for the map SDK's map controls settings. */
public class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }
}
