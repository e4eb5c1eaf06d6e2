/*
 * Wraps a non-cancelable Dialog that shows a rotating icon beside an optional message. Callers
 * obtain it through one of the create factories and then call show and dismiss, which attach and
 * detach the icon's rotation along with the dialog.
 */
package com.oblerio.yixin.common.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.common.R;

public final class LoadingDialog {
    private Context   context;
    private Dialog    dialog;
    private ImageView loadingIcon;
    private TextView  text;
    private Animation animation;


    /**
     * Loads the rotate animation once and reuses it on each show; the linear interpolator keeps
     * the spin at a constant speed instead of easing at each turn.
     */
    private LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(R.layout.view_text_loading);
        // Back key and outside touch both start disabled; a later setCancelable(true) re-enables
        // only the back key, while outside touches stay off.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        loadingIcon = (ImageView) findView(R.id.id_text_loading_icon);
        text = (TextView) findView(R.id.id_text_loading_text);
        animation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_loading);
        animation.setInterpolator(new LinearInterpolator());
    }

    public View findView(int resId) {
        return dialog.findViewById(resId);
    }

    public void setMessage(CharSequence message) {
        text.setText(message);
    }

    public void show() {
        // Guarded so a second show while visible does not reattach the animation or show the
        // dialog again.
        if (dialog.isShowing() == false) {
            loadingIcon.setAnimation(animation);
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            // Detaches the rotation so it is not left on the hidden icon; show attaches it again
            // the next time.
            loadingIcon.clearAnimation();
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                // ignore this exception
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static LoadingDialog create(Context context, CharSequence message) {
        LoadingDialog loading = new LoadingDialog(context);
        // A null or empty message leaves the text defined by the layout, which is what
        // create(context) relies on when it passes null.
        if (!TextUtils.isEmpty(message)) {
            loading.setMessage(message);
        }
        return loading;
    }

    public static LoadingDialog create(Context context, int messageId) {
        return create(context, context.getText(messageId));
    }

    public static LoadingDialog create(Context context) {
        return create(context, null);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

}
