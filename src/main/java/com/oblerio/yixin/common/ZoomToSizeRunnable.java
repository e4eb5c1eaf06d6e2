/*
 * Unless the activity is finishing, zooms the activity's splash image to 3x around point (x, y)
 * with animation, then sets a 2000 ms zoom transition.
 */
package com.oblerio.yixin.common;

class ZoomToSizeRunnable implements Runnable {

    final CustomWebViewActivity activity;

    int x;
    int y;

    ZoomToSizeRunnable(CustomWebViewActivity activity, int x, int y) {
        this.activity = activity;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        if(activity.isFinishing())
            return;
        activity.splashView.zoomTo(3F, x, y, true);
        activity.splashView.setZoomTransitionDuration(2000L);
    }
}
