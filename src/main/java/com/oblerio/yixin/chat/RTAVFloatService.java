/*
 * Runs a small draggable overlay window that shows the state of an audio or video call. onCreate
 * builds the window parameters and adds the view to the WindowManager; on Android O and later it
 * also starts the service in the foreground. Bound clients reach the instance through LocalBinder
 * and push state with updateState, which posts a message so the handler redraws the text and icon.
 * A tap opens the matching call screen and stops the service, and onDestroy then removes the
 * overlay.
 */
package com.oblerio.yixin.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.rtav.SingleChatRTAVActivity;
import com.oblerio.yixin.chat.rtav.groupchat.GroupChatRTAVActivity;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.ChatRoomType;

public class RTAVFloatService extends Service {
	private String TAG = "RTAVFloatService";
	/**
	 * lastX/lastY hold the previous move position for incremental dragging; downX/downY hold the
	 * press position so a tap can be told apart from a drag.
	 */
	private int lastX, lastY;
	private int downX, downY;

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;

	private View floatView;

	private int floatWidth;

	private int floatHeight;

	public static int WHAT_ONGOING = 1;
	/**
	 * This keeps the default value 0, so it differs from WHAT_ONGOING (1).
	 */
	public static int WHAT_WAITING;
	
	/**
	 * The handler is created when the service is constructed and handles messages on that thread's
	 * looper; updateState posts here so view changes happen on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TextView tips = (TextView) floatView.findViewById(R.id.view_rtav_float_text);
			ImageView image = (ImageView) floatView.findViewById(R.id.view_rtav_float_image);
			roomType = (String) msg.obj;
			boolean isAudio = false;
			// arg1 equal to 0 means audio; any other value means video.
			if (msg.arg1 == 0) {
				isAudio = true;
			}
			if (msg.what == WHAT_WAITING) {
				tips.setText("等待接听");
				if (isAudio) {
					image.setImageResource(R.drawable.ic_rtav_float_anim_audio_3);
				} else {
					image.setImageResource(R.drawable.ic_rtav_float_anim_video_2);
				}
			} else if (msg.what == WHAT_ONGOING) {
				// arg2 carries the elapsed call time in seconds.
				tips.setText(DateUtils.formatDurationSeconds(msg.arg2));
				Drawable d = image.getDrawable();
				Object tag = image.getTag();
				// The animation is restarted only when the icon is not yet animating, no mode was
				// recorded, or the recorded audio/video mode differs from this message; repeated
				// ONGOING ticks in the same mode leave the running animation alone.
				if (!(d instanceof AnimationDrawable) || tag == null || !((Boolean) tag).booleanValue() == isAudio) {
					image.clearAnimation();
					if (isAudio) {
						image.setImageResource(R.drawable.anim_rtav_float_audio);
					} else {
						image.setImageResource(R.drawable.anim_rtav_float_video);
					}
					((AnimationDrawable) image.getDrawable()).start();
				}
			}
			// The mode is recorded here for the comparison on the next message.
			image.setTag(isAudio);
		}
	};

	private String roomType;

	public RTAVFloatService() {
	}

	public class LocalBinder extends Binder {
		public RTAVFloatService getService() {
			return RTAVFloatService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logDebug(TAG, "RTAVFloatService oncreate");
		initLayoutParams();
		createFloatView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel  notificationChannel = new NotificationChannel("yugeyiliao_rtav", "示例应用", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager  notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
			// Starts in the foreground with notification id 1 on the channel created just above,
			// using an empty title and text.
			startForeground(1, new NotificationCompat.Builder(this, "yugeyiliao_rtav").setContentTitle("").setContentText("").build());
		}

	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logDebug(TAG, "intent = " + intent);
		return super.onStartCommand(intent, flags, startId);
	}

	private void initLayoutParams() {
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		floatWidth = DensityUtils.dp2px(RTAVFloatService.this, 70.0F);
		floatHeight = DensityUtils.dp2px(RTAVFloatService.this, 80.0F);

		layoutParams = new WindowManager.LayoutParams();
		// From O onward overlay windows need TYPE_APPLICATION_OVERLAY; older versions use
		// TYPE_SYSTEM_ALERT.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		layoutParams.format = PixelFormat.RGBA_8888;
		// Because the window is neither focusable nor touch-modal, key input and touches outside
		// the 70x80dp window go to the windows beneath it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With RIGHT|TOP gravity, x counts from the right screen edge and y from the top.
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		layoutParams.width = floatWidth;
		layoutParams.height = floatHeight;
	}

	private void createFloatView() {
		floatView = LayoutInflater.from(this).inflate(R.layout.view_rtav_float, null);
		floatView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					lastX = downX = (int) event.getRawX();
					lastY = downY = (int) event.getRawY();
				} else if (MotionEvent.ACTION_UP == action) {
					int mx = (int) (event.getRawX() - downX);
					int my = (int) (event.getRawY() - downY);
					// A release more than 5px from the press on either axis is consumed, so the
					// click listener does not fire after a drag.
					if (Math.abs(mx) > 5 || Math.abs(my) > 5) {
						return true;
					}
				} else if (MotionEvent.ACTION_MOVE == action) {
					// 获取相对屏幕属性
					int dx = (int) (event.getRawX() - lastX);
					int dy = (int) (event.getRawY() - lastY);
					// x is subtracted because it is measured from the right edge: a finger moving
					// 10px right gives dx=10, x drops by 10 and the window moves right.
					layoutParams.x -= dx;
					layoutParams.y += dy;

					// 更新悬浮球控件位置
					windowManager.updateViewLayout(floatView, layoutParams); // 刷新显示
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
				}
				return false;
			}
		});//悬浮视图触摸监听

		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startChatActivity();
				// stopSelf ends the service, and onDestroy then removes the overlay.
				stopSelf();
			}
		});

		windowManager.addView(floatView, layoutParams);
		windowManager.updateViewLayout(floatView, layoutParams);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeFloatView();
	}

	private void removeFloatView() {
		if (windowManager != null && floatView != null) {
			windowManager.removeView(floatView);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind returns a new binder, and every one of them points at this same instance.
		return new LocalBinder();
	}

	/**
	 * 启动音视频时的入口Activity
	 */
	private void startChatActivity() {
		Intent intent = null;
		// roomType is whatever the last handled message carried; a type that supports neither call
		// kind falls back to the single-chat screen.
		if (ChatRoomType.isSupportSingleRTAV(roomType)) {
			intent = new Intent(RTAVFloatService.this, SingleChatRTAVActivity.class);
		} else if (ChatRoomType.isSupportGroupRTAV(roomType)) {
			intent = new Intent(RTAVFloatService.this, GroupChatRTAVActivity.class);
		} else {
			//开启单聊
			intent = new Intent(RTAVFloatService.this, SingleChatRTAVActivity.class);
		}
		// This flag is required to start an activity from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 更新悬浮窗状态
	 * @param type WHAT_WAITING or WHAT_ONGOING
	 */
	public void updateState(int type, int time, int isAudio, String roomType) {
		// Updates are dropped until the overlay exists.
		if (windowManager == null || floatView == null) {
			return;
		}
		Message message = handler.obtainMessage();
		message.what = type;
		message.arg1 = isAudio;
		message.arg2 = time;
		message.obj = roomType;
		message.sendToTarget();
	}

}
