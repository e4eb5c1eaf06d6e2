/*
 * Shows an inflated view as its own application window through WindowManager, full width and
 * placed just below the title bar. The window flags pass touches outside it to what lies behind
 * and leave input focus with the activity. The showing flag records whether the view is currently
 * added, so dismiss removes it only after show has added it. setMessage and startAnimation update
 * the content view in place, whether or not it is shown.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.core.R;

/**
 * POP窗口工具类
 */
public class TipWindow {
    protected View contentView;  // 窗口里面容器
    protected Activity activity;  // 窗口 显示的 activity
    private WindowManager manager;
    private LayoutParams params;
    private boolean showing = false;  // 表示 当前窗口是否 显示中

    /**
     * 构造函数
     */
    public TipWindow(Activity activity) {
        this.activity = activity;
        // The WindowManager comes from the activity, so the added window belongs to that
        // activity's window context.
        manager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // A y offset equal to the title bar height, with top-left gravity, puts the window
        // directly below the title bar.
        params.y = activity.getResources().getDimensionPixelOffset(R.dimen.common_title_bar_height);
        createView();  // 创建View
    }

    // 自定义View
    private void createView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.chat_window_group_rtav_popup_window, null);
    }

    /**
     * 设置点击监听至View
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if (contentView != null) {
            contentView.setOnClickListener(listener);
        }
    }

    /**
     * 更改文字信息
     */
    public void setMessage(String hint) {
        if (contentView != null) {
            TextView rtAudioVideoPopupTv = (TextView) contentView.findViewById(R.id.chat_window_rtav_popup_tv);
            // An empty or null hint is ignored, and the previous text stays.
            if (!TextUtils.isEmpty(hint)) {
                rtAudioVideoPopupTv.setText(hint);
            }
        }
    }

    /**
     * 完成对图片的逐帧播放
     */
    // 带动画的图片, 需要在展示的时候再进行加载
    public void startAnimation(int streamId) {
        ImageView rtAudioVideoPopupIv1 = (ImageView) contentView.findViewById(R.id.chat_window_rtav_popup_iv1);
        Drawable locVoiceDrawable = rtAudioVideoPopupIv1.getDrawable();
        // clearAnimation stops view animations only; the old frame drawable is replaced by
        // setImageResource on the next line.
        rtAudioVideoPopupIv1.clearAnimation();  // 停止动画播放
        rtAudioVideoPopupIv1.setImageResource(streamId);  // 设置动画帧
        locVoiceDrawable = rtAudioVideoPopupIv1.getDrawable();  // 获取动画帧
        ((AnimationDrawable) locVoiceDrawable).start();  // 开始播放
    }

    /**
     * 展示
     */
    public void show() {
        if (manager != null) {
            manager.addView(contentView, params);  // 窗口容器添加
            showing = true;  // 改变显示标识
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        // Removal is guarded by the flag because removing a view that was never added throws; the
        // flag is cleared in every case.
        if (showing && manager != null) {
            manager.removeView(contentView);  // 删除 窗口容器
        }
        showing = false;
    }
}
