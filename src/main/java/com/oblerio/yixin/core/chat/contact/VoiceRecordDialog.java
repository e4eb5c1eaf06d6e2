/*
 * Wraps a Dialog that shows the state of a voice recording. It offers three hint modes that change
 * the text and switch between a cancel layout and a recording layout. startAnimation plays a frame
 * animation once and marks it as running. After the total frame time it resets the image to a
 * static first frame and clears the flag, and callers can poll that flag through isAnimating. The
 * dialog cannot be cancelled by touching outside unless setCancelOnTouchOutside(true) is called
 * later.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.core.R;

/**
 * 录音框工具类
 */
public final class VoiceRecordDialog {
	private Context context;
	private Dialog dialog;
	private TextView hintText;  // 展示录音状态信息 的控件容器，主要包括其占位信息
	private View cancelLayout;
	private View recordingLayout;
	private ImageView animView;  // 动画 播放容器
	private boolean animating = false;

	/**
	 * 录音视图
	 */
	public VoiceRecordDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.CustomDialog_Bright);  // 创建自定义的 录音提示窗口
		// setContentView has to come before the findView calls below, because dialog.findViewById
		// only searches the content that has been set.
		setCancelOnTouchOutside(false);
		dialog.setContentView(R.layout.view_chat_window_voice_dialog);  // 设置自定义窗口的 容器View
		hintText = (TextView) findView(R.id.chat_window_voice_recording_text);  // 录音 状态 文字提示框
		cancelLayout = findView(R.id.chat_window_voice_recording_cancel_layout);  // 取消发送 提示布局
		recordingLayout = findView(R.id.chat_window_voice_recording_layout);  // 录音中 提示布局
		// The animation view is looked up inside the recording layout, so it is hidden whenever
		// the cancel layout is shown.
		animView = (ImageView) recordingLayout.findViewById(R.id.chat_window_voice_recording_anim);  // 动画容器
	}

	/**
	 * 根据ID，获取指定控件
	 */
	public View findView(int resID) {
		return dialog.findViewById(resID);
	}

	// 带动画的图片, 需要在展示的时候再进行加载
	public synchronized void startAnimation(AnimationDrawable drawable) {
		animView.clearAnimation();  // 1 停止动画
		animView.setImageDrawable(drawable);  // 2 更新动画出入容器
		// The drawable is read back from the view, so the duration loop and start() work on the
		// instance the view actually displays.
		drawable = (AnimationDrawable) animView.getDrawable();
		drawable.start(); // 3 播放动画
		animating = true;
		int animLength = 0;
		// The total length is the sum of every frame's duration: three frames of 100 ms give 300,
		// so the reset runs about 350 ms after start.
		for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
			animLength += drawable.getDuration(i);
		}
		// The extra 50 ms lets the last frame finish before the image is swapped back to the first
		// static frame.
		animView.postDelayed(new Runnable() {
			@Override
			public void run() {
				animating = false;
				animView.setImageResource(R.drawable.ic_chat_window_recording_dialog_anim_1);
			}
		}, animLength + 50);
	}

	public boolean isAnimating() {
		return this.animating;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		// Exceptions from dismiss are caught and printed, so a caller never sees them.
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置 点击到了阴影区域时，窗口是否自动隐藏
	 *
	 * @param cancel true 点击阴影区域时窗口自动隐藏
	 */
	public void setCancelOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	// 提示 松开手指 取消发送
	public void showReleaseHint() {
		hintText.setText("松开手指，取消发送");
		cancelLayout.setVisibility(View.VISIBLE);
		recordingLayout.setVisibility(View.GONE);
	}

	// 提示 上滑手指 取消发送
	public void showSlideHint() {
		hintText.setText("手指上滑，取消发送");
		cancelLayout.setVisibility(View.GONE);
		recordingLayout.setVisibility(View.VISIBLE);
	}

	// 显示录音读秒
	public void showCountdown(int second) {
		// The seconds fill the %s placeholder, so 10 produces the hint for 10 remaining seconds.
		hintText.setText(String.format("还可以说%s秒", second));
		cancelLayout.setVisibility(View.GONE);
		recordingLayout.setVisibility(View.VISIBLE);
	}

	// 取消发送提示是否显示在界面中
	public boolean isCancelHintVisible() {
		// True only after showReleaseHint and until showSlideHint or showCountdown switches back
		// to the recording layout.
		return cancelLayout.getVisibility() == View.VISIBLE;
	}
}
