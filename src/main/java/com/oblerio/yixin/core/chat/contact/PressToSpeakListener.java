/*
 * Turns press-and-hold on the speak button into a voice message. A touch down schedules recording
 * to start 500 ms later, and a lift before then cancels it through the released flag. Sliding
 * above the button switches the dialog to the cancel hint, and lifting there only cancels.
 * AudioEngine reports volume, which is posted to the handler to redraw the level animation and
 * countdown, and reports the final result, which becomes a ChatMessage for the
 * OnRecordStatusListener.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.StorageUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.media.AudioEngine;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

//处理发送语音
public class PressToSpeakListener implements View.OnTouchListener, AudioEngine.RecordListener {

    /**
     * True from the delayed start until stopRecording; move events change hints only while it is
     * set.
     */
    boolean speaking = false;
    long touchDownTime;
    private Context context;
    private String sessionId;
    private AudioEngine audioEngine;
    private VoiceRecordDialog recordingDialog;
    /**
     * Set on up or cancel so that a start message already in the queue does not begin recording
     * after the finger has left.
     */
    private boolean released = false;
    /**
     * Created without a Looper, so it runs on the thread that builds this listener. Message 202 is
     * the delayed start and message 203 a volume and remaining-time update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 202) {
                // When CommonUtils.isFirstLaunch returns true, a toast is shown and recording does
                // not start.
                if (CommonUtils.isFirstLaunch(context)) {
                    ToastUtils.showBottom(context, "正在进行音视频通话");
                    return;
                }

                View speakButton = (View) msg.obj;
                if (!released) {
                    startRecording(speakButton);
                }
            } else if (msg.what == 203) {
                int db = msg.arg1;
                int remainTime = msg.arg2;
                Logger.logDebug("PressToSpeakListener",
                        "mRecordingDialog.isAnimationShowing() + " + recordingDialog
                                .isAnimating());
                // A new level animation starts only once the previous one-shot animation has
                // finished, and never for a level of 0.
                if (db > 0 && !recordingDialog.isAnimating()) {
                    updateVolumeAnimation(db);
                }
                // A countdown shows for 1 to 10 seconds left, the slide hint shows above 10, and
                // nothing changes at 0 or below.
                if (remainTime <= 10) {
                    if (remainTime > 0) {
                        recordingDialog.showCountdown(remainTime);
                    }
                } else {
                    recordingDialog.showSlideHint();
                }
                Logger.logDebug("PressToSpeakListener",
                        "db =" + db + " remain time =" + msg.arg2);
            }
        }
    };
    private OnRecordStatusListener listener;
    /**
     * Volume range spread over the animation frames; see updateVolumeAnimation.
     */
    private int volumeStep = 80;

    public PressToSpeakListener(Context context, String sessionId) {
        super();
        this.context = context;
        this.sessionId = sessionId;
        audioEngine = new AudioEngine(context);
        audioEngine.setListener(this);
        recordingDialog = new VoiceRecordDialog(this.context);
    }

    //音量越大，帧数越多
    private void updateVolumeAnimation(int db) {
        // Example with 8 frames: the step is 80/8 = 10, so db 35 gives level 3 and 5 frames, db 5
        // gives level 0 and 2 frames, and db 90 gives 11 frames, capped at 8.
        AnimationDrawable orginalAnim = (AnimationDrawable) context.getResources()
                .getDrawable(R.drawable.anim_chat_window_voice_recording);
        int origFrames = orginalAnim.getNumberOfFrames();
        int level = db / (volumeStep / origFrames);
        int requiredFrames = level == 0 ? 2 : (2 + level);
        if (requiredFrames > origFrames) {
            requiredFrames = origFrames;
        }

        Logger.logDebug("PressToSpeakListener", "frames =  " + requiredFrames);
        AnimationDrawable playingAnim = new AnimationDrawable();
        playingAnim.setOneShot(true);

        for (int i = 0; i < requiredFrames; i++) {
            playingAnim.addFrame(orginalAnim.getFrame(i), orginalAnim.getDuration(i));
        }

        recordingDialog.startAnimation(playingAnim);
    }

    @Override
    public boolean onTouch(View button, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug("PressToSpeakListener", "ACTION_DOWN");
                setSpeakButtonState(button, true);
                touchDownTime = System.currentTimeMillis();
                released = false;
                // Any earlier pending start is removed so that only one delayed start exists per
                // press.
                handler.removeMessages(202);
                Message msg = handler.obtainMessage();
                msg.obj = button;
                msg.what = 202;
                handler.sendMessageDelayed(msg, 500);
                return true;

            case MotionEvent.ACTION_MOVE:
                Logger.logDebug("PressToSpeakListener", "ACTION_MOVE");

                if (speaking) {
                    // Y is relative to the button, so a negative value means the finger is above
                    // its top edge.
                    if (event.getY() < 0) {
                        recordingDialog.showReleaseHint();
                        TextView speakText = (TextView) button
                                .findViewById(R.id.activity_chat_window_bottom_bar_speak_text);
                        speakText.setText("松开手指，取消发送");
                    } else {
                        recordingDialog.showSlideHint();
                        setSpeakButtonState(button, true);
                    }
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                released = true;
                handler.removeMessages(202);
                // The UI is reset before the engine is cancelled.
                stopRecording(button);
                audioEngine.cancel();
                return true;

            case MotionEvent.ACTION_UP:
                Logger.logDebug("PressToSpeakListener", "ACTION_UP");

                released = true;
                stopRecording(button);

                // stop runs only when the finger is lifted on or below the button's top edge, then
                // cancel runs in both cases, so a lift above the button only cancels, matching the
                // "release to cancel" text.
                if (!(event.getY() < 0)) {
                    audioEngine.stop();
                }

                audioEngine.cancel();
                return speaking;

            default:
                return false;
        }
    }

    /**
     * The text view is looked up inside the button, and a missing one only skips the text update.
     */
    public void setSpeakButtonState(View button, boolean pressed) {
        if (pressed) {
            button.setBackgroundResource(R.drawable.bg_chat_window_speak_btn_pressed);
        } else {
            button.setBackgroundResource(R.drawable.bg_chat_window_speak_btn_normal);
        }
        TextView speakText = (TextView) button
                .findViewById(R.id.activity_chat_window_bottom_bar_speak_text);
        if (speakText != null) {
            if (pressed) {
                speakText.setText("松开 结束");
            } else {
                speakText.setText("按住 说话");
            }
        }

    }

    /**
     * The dialog and vibration come first. Without mounted external storage it stops at a toast,
     * and otherwise AudioEngine starts only after the record-audio permission is granted.
     */
    private void startRecording(View speakButton) {
        speaking = true;
        CommonUtils.vibrate(context, 200);
        setSpeakButtonState(speakButton, true);
        if (!recordingDialog.isShowing()) {
            recordingDialog.show();
            recordingDialog.showSlideHint();
        }

        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtils.showBottom(context, "发送语音需要sdcard支持！");
            return;
        }

        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) this.context;
        PermissionsUtil.requestPermissions(activity, "录音权限使用说明", "示例应用想使用您的录音权限，用于语音聊天功能",
                new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permissionsGranted) {
                        audioEngine.start();
                    }

                    @Override
                    public void permissionDenied(String[] permissionsDenied) {
                        ToastUtils.showBottom(PressToSpeakListener.this.context, "需要录音权限");
                    }
                }, new String[]{"android.permission.RECORD_AUDIO"});
    }

    private void stopRecording(View speakButton) {
        setSpeakButtonState(speakButton, false);
        recordingDialog.dismiss();
        // Clearing speaking makes later move events skip the hint changes.
        touchDownTime = 0;
        speaking = false;
    }

    @Override
    public void onVolume(int db, int leftTime) {
        // Volume updates are dropped while the cancel hint is shown, so the release-to-cancel
        // prompt is not overwritten.
        if (recordingDialog.isCancelHintVisible()) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.arg1 = db;
        msg.arg2 = leftTime;
        msg.what = 203;
        // Posted to the handler, so the dialog is updated on the handler's thread.
        msg.sendToTarget();
    }

    @Override
    public void onResult(AudioEngine.VoiceRecordResult result) {
        if (result == AudioEngine.VoiceRecordResult.Success) {
            ChatMessage vmessage = audioEngine.createVoiceMessage(sessionId);
            if (listener != null) {
                listener.onVoiceMessageReady(vmessage);
            }
        } else if (result == AudioEngine.VoiceRecordResult.TooShort) {
            ToastUtils.showBottom(context, "录音时间太短！");
        } else if (result == AudioEngine.VoiceRecordResult.TimeOut) {
            recordingDialog.dismiss();

            audioEngine.cancel();
        }
    }

    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Receives each voice message once recording has succeeded.
     */
    public interface OnRecordStatusListener {

        void onVoiceMessageReady(ChatMessage voiceMessage);
    }
}
