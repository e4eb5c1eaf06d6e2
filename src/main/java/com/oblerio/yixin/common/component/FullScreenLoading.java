/*
 * Shows and hides a loading overlay that belongs to the activity's own layout, spinning its icon
 * with a linear rotation while visible. The constructor looks up the overlay views in the
 * activity, so it must run after the activity's content view is set, and that layout must contain
 * these ids.
 */
package com.oblerio.yixin.common.component;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.common.R;

public final class FullScreenLoading {

    private Activity activity;

    private View loadingRoot;

    private ImageView loadingIcon;

    private TextView loadingText;

    private Animation rotateAnimation;

    public FullScreenLoading(Activity activity) {
        this.activity = activity;

        this.loadingRoot = findView(R.id.view_full_screen_loading_root);
        this.loadingIcon = (ImageView) findView(R.id.view_full_screen_loading_icon);
        this.loadingText = (TextView) findView(R.id.view_full_screen_loading_text);

        this.rotateAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.rotate_loading);
        this.rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    private View findView(int viewId) {
        return this.activity.findViewById(viewId);
    }

    /**
     * The rotation is attached to the icon each time the overlay is shown and is cleared again in
     * hide().
     */
    public void show() {
        this.loadingRoot.setVisibility(View.VISIBLE);
        this.loadingIcon.setAnimation(this.rotateAnimation);
    }

    public void hide(){
        this.loadingRoot.setVisibility(View.GONE);
        this.loadingIcon.clearAnimation();
    }
}
