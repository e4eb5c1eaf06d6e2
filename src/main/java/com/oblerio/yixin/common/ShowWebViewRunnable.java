/*
 * Unless the activity is finishing, hides the activity's splash image and shows its web view,
 * using the activity's package-private view fields directly.
 */
package com.oblerio.yixin.common;

import android.view.View;

class ShowWebViewRunnable implements Runnable {

    final CustomWebViewActivity activity;

    ShowWebViewRunnable(CustomWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(activity.isFinishing())
            return;
        activity.splashView.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.progressView.setVisibility(activity.progressView.getVisibility());
    }
}
