/*
 * Floats a small "@ me" tip over the activity by adding a view directly to the WindowManager,
 * anchored at the top right. show adds the view and sets the showing flag. dismiss removes the
 * view only while that flag is set, so calling dismiss twice removes nothing the second time. The
 * tip text and click listener act on the view inflated in the constructor.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.R;

public class AtPopupWindow {

    protected Activity activity;
    protected View contentView;
    private boolean showing = false;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public AtPopupWindow(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // The default vertical offset is 60dp from the top edge. setYOffset replaces it with a raw
        // pixel value, which is read when show adds the view.
        layoutParams.y = DensityUtils.dp2px(activity, 60.0F);
        inflateView();
    }

    public void setYOffset(int offset) {
        layoutParams.y = offset;
    }

    private void inflateView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.chat_window_at_popup_window, null);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (contentView != null) {
            contentView.setOnClickListener(onClickListener);
        }
    }

    public void setTipText(String senderText) {
        if (contentView != null) {
            TextView tipText = (TextView) contentView.findViewById(R.id.at_me_tips);
            if (!TextUtils.isEmpty(senderText)) {
                // Keeps at most four characters of the sender, so "Zhangsan" shows "Zhan@我". An
                // empty sender leaves the layout's text unchanged.
                if (senderText.length() > 4)
                    senderText = senderText.substring(0, 4);
                tipText.setText(senderText + "@我");
            }
        }
    }

    public void show() {
        if (windowManager != null) {
            windowManager.addView(contentView, layoutParams);
            showing = true;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (showing && windowManager != null) {
            windowManager.removeView(contentView);
        }
        showing = false;
    }
}
