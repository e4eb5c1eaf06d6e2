/*
 * Keeps a small draggable overlay window on screen while a video conference or consultation runs
 * elsewhere in the app. onCreate builds the window parameters, adds the view and, on Android 8.0+,
 * runs as a foreground service. A tap reopens the conference or consultation screen and stops the
 * service, and onDestroy removes the overlay. Bound clients reach the instance through
 * FloatServiceBinder. They post state changes with sendStateMessage, which the handler turns into
 * label and icon updates. The inConsult flag, set by enterConsultMode, picks both the label text
 * and which activity a tap opens.
 */
package com.oblerio.yixin.videoconference;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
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

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.videoconference.remoteconsultation.RemoteConsultActivity;

public class VideoConferenceFloatService extends Service {

    /**
     * Used as Message.what values; MSG_CONFERENCE evaluates to 2.
     */
    public static int MSG_SHARE_SCREEN = 1;           //本地共享屏幕消息
    public static int MSG_CONFERENCE = MSG_SHARE_SCREEN + 1;    //视频会议中的消息

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private int floatWidth;       //悬浮窗宽度
    private int floatHeight;      //悬浮窗高度
    private View floatView;     //悬浮窗视图

    private String logTag = "VideoConferenceFloatService";

    /**
     * lastX/lastY hold the previous touch point for step-by-step dragging. downX/downY hold the
     * press point, used to tell a drag from a tap.
     */
    private int lastX, lastY;
    private int downX, downY;

    /**
     * Only enterConsultMode changes this, and nothing in this class sets it back to false.
     */
    private boolean inConsult = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug(logTag, "VideoConferenceFloatService oncreate");
        initLayoutParams();
        // Must follow initLayoutParams, because addView needs windowManager and layoutParams to be
        // set.
        initFloatView();
        // 8.0及以上，需要设置startForeground，前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "yugeyiliao_video_mt"; // id
            String channelName = "示例应用"; // 用户可见的
            int importance = NotificationManager.IMPORTANCE_DEFAULT; // 等级
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            // Posts the notification on the channel just created and runs the service in the
            // foreground under notification id 1.
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(logTag, "intent = " + intent);
        // The intent is only logged; the start mode is Service's default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * WindowManager初始化布局配置
     */
    private void initLayoutParams() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        floatWidth = DensityUtils.dp2px(this, 70.0F);
        floatHeight = DensityUtils.dp2px(this, 80.0F);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both overlay types need the draw-over-other-apps permission;
            // TYPE_APPLICATION_OVERLAY is the one accepted from API 26.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Touches outside the small window pass to the windows behind it, and it never takes key
        // focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With RIGHT gravity, x counts leftward from the right edge, which is why dragging
        // subtracts the horizontal delta.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.width = floatWidth;
        layoutParams.height = floatHeight;
    }

    /**
     * 初始化悬浮窗视图，及移动交互
     */
    private void initFloatView() {
        floatView = LayoutInflater.from(VideoConferenceFloatService.this).inflate(R.layout.view_rtav_float, null);
        TextView textView = floatView.findViewById(R.id.view_rtav_float_text);
        ImageView imageView = floatView.findViewById(R.id.view_rtav_float_image);
        textView.setText("会议进行中");
        imageView.setImageResource(R.drawable.anim_rtav_float_video);

        //设置触摸监听
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (MotionEvent.ACTION_DOWN == action) {
                    downX = lastX = (int) motionEvent.getRawX();
                    downY = lastY = (int) motionEvent.getRawY();
                } else if (MotionEvent.ACTION_UP == action) {
                    int x = (int) (motionEvent.getRawX() - downX);
                    int y = (int) (motionEvent.getRawY() - downY);
                    // Example: a press at (100,200) and a release at (103,202) moves 3 and 2 px,
                    // so it counts as a tap and the click fires. A move over 5 px on either axis
                    // consumes the release.
                    if (Math.abs(x) > 5 || Math.abs(y) > 5) {
                        //移动事件，消费掉，不触发点击
                        return true;
                    }
                } else if (MotionEvent.ACTION_MOVE == action) {
                    int nowX = (int) (motionEvent.getRawX() - lastX);
                    int nowY = (int) (motionEvent.getRawY() - lastY);
                    // Dragging 20 px right gives nowX = 20, so x drops by 20 and the window moves
                    // 20 px closer to the right edge.
                    layoutParams.x = layoutParams.x - nowX;
                    layoutParams.y = layoutParams.y + nowY;
                    windowManager.updateViewLayout(floatView, layoutParams);  //刷新显示
                    lastX = (int) motionEvent.getRawX();
                    lastY = (int) motionEvent.getRawY();
                }
                // Returning false for down and move keeps the view's own click handling active.
                return false;
            }
        });

        //设置视图点击监听动作
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击悬浮窗，跳转回会议界面
                startConferenceActivity();
                // Once the service is destroyed, onDestroy takes the overlay off the screen.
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

    /**
     * 移除悬浮球内容
     */
    private void removeFloatView() {
        // Guards against a window that was never created or added.
        if (null != windowManager && null != floatView) {
            windowManager.removeView(floatView);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but getService always gives this same instance.
        return new VideoConferenceFloatService.FloatServiceBinder();
    }

    public class FloatServiceBinder extends Binder {
        public VideoConferenceFloatService getService() {
            return VideoConferenceFloatService.this;
        }
    }

    /**
     * 启动会议或会诊界面
     */
    private void startConferenceActivity() {
        //会诊中跳转到会诊界面，否则跳转到会议界面
        Intent intent;
        if (inConsult) {
            intent = new Intent(this, RemoteConsultActivity.class);
        } else {
            intent = new Intent(this, VideoConferenceActivity.class);
        }
        // Needed to start an activity from a Service context, which has no activity task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 发送状态消息，供handler进行更新
     *
     * @param msg 消息
     */
    public void sendStateMessage(int msg) {
        // Messages that arrive before the overlay exists are dropped, not queued.
        if (windowManager == null || floatView == null) {
            //悬浮窗未初始化完成，不处理显示
            return;
        }
        // Routes the update through the handler, so the views change on the handler's thread
        // rather than the caller's.
        Message message = handler.obtainMessage();
        message.what = msg;
        message.sendToTarget();
    }

    /**
     * 进入会诊情况
     */
    public void enterConsultMode() {
        // Changes the view directly, unlike sendStateMessage, so it should be called on the main
        // thread.
        inConsult = true;
        TextView textView = floatView.findViewById(R.id.view_rtav_float_text);
        textView.setText("会诊进行中");
    }

    /**
     * 显示额外信息
     *
     * @param text 显示信息
     */
    public void showExtraText(String text) {
        // Uses the second text line, which becomes visible here and stays visible afterwards.
        TextView textView = floatView.findViewById(R.id.view_rtav_float_text2);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, which the
     * system does on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            TextView textView = floatView.findViewById(R.id.view_rtav_float_text);
            ImageView imageView = floatView.findViewById(R.id.view_rtav_float_image);
            // Any what value other than the two constants looks up the views but changes nothing.
            if (msg.what == MSG_SHARE_SCREEN) {
                //通知当前共享屏幕
                textView.setText("共享屏幕中");
                imageView.setImageResource(R.drawable.ic_video_conference_stop_share_screen);
            } else if (msg.what == MSG_CONFERENCE) {
                //会议进行中
                if (inConsult) {
                    textView.setText("会诊进行中");
                } else {
                    textView.setText("会议进行中");
                }
                imageView.setImageResource(R.drawable.anim_rtav_float_video);
            }
        }
    };
}
