package com.oblerio.yixin.common;

class ZoomToSizeRunnable implements Runnable {

    final CustomWebViewActivity activity;

    int x;
    int y;

    ZoomToSizeRunnable(CustomWebViewActivity customwebviewactivity, int i, int j) {
        activity = customwebviewactivity;
        x = i;
        y = j;
    }

    @Override
    public void run() {
        if(activity.isFinishing())
            return;
        activity.splashView.zoomTo(3F, x, y, true);
        activity.splashView.setZoomTransitionDuration(2000L);
    }
}
