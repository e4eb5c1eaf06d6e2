/*
 * Wraps a dialog holding a spinning loading image. show() and dismiss() are guarded by isShowing,
 * so repeated calls have no extra effect. Instances come only from create, which applies the
 * requested cancelability on top of the constructor's non-cancelable default.
 */
package com.oblerio.yixin.common.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.oblerio.yixin.common.R;

public final class ImageLoadingDialog {

    private Context context;

    private Dialog dialog;

    private ImageView loadingIcon;

    private Animation rotateAnimation;

    private ImageLoadingDialog(Context context) {
        this.context = context;

        this.dialog = new Dialog(context, R.style.custom_dialog_bright);
        this.dialog.setContentView(R.layout.view_image_loading);
        this.dialog.setCancelable(false);
        // Outside touches never cancel the dialog, even when create passes true; in that case only
        // the back key can cancel it.
        this.dialog.setCanceledOnTouchOutside(false);

        this.loadingIcon = (ImageView) this.findView(R.id.id_image_loading_icon);

        this.rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_loading);
        // A linear interpolator keeps the rotation speed constant through each turn.
        this.rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    private ImageLoadingDialog(Context context, boolean cancelable) {
        this(context);
        this.dialog.setCancelable(cancelable);
    }

    public View findView(int id) {
        return this.dialog.findViewById(id);
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    public void show() {
        if (!this.dialog.isShowing()) {
            // The animation is attached before showing so the icon spins as soon as the dialog
            // appears.
            this.loadingIcon.setAnimation(this.rotateAnimation);
            this.dialog.show();
        }
    }

    public void dismiss() {
        // Clears the animation and then dismisses, catching and ignoring any exception from
        // dismiss.
        if (this.dialog.isShowing()) {
            this.loadingIcon.clearAnimation();
            try {
                this.dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public static ImageLoadingDialog create(Context context, boolean cancelable) {
        return new ImageLoadingDialog(context, cancelable);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener){
        if(this.dialog != null){
            this.dialog.setOnCancelListener(listener);
        }
    }
}
