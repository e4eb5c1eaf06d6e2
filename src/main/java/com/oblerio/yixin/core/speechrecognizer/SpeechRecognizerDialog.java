/*
 * Wraps an Android Dialog that shows the state of speech recognition. The constructor sets the
 * content layout, looks up its views and takes the two frame animations from the image views.
 * Callers call startAnimation while listening and showRecognizing once audio is being processed.
 * They attach their own close, speech-over and dismiss listeners. show and dismiss pass through to
 * the inner dialog, and dismiss swallows any exception.
 */
package com.oblerio.yixin.core.speechrecognizer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.core.R;

public class SpeechRecognizerDialog {

    private Dialog dialog;
    private Context context;
    private ImageView speakingIcon;
    private ImageView speakingBg;
    private TextView stateTips;
    private ImageView closeButton;
    private AnimationDrawable voiceDrawable;
    private AnimationDrawable bgDrawable;

    private ImageView recognizeVoiceIcon;
    private Animation rotateAnimation;

    private TextView speechOverText;

    public SpeechRecognizerDialog(Context context) {
        this.context = context;
        // Outside touches do not cancel the dialog by default, and callers can change this later
        // through setCanceledOnTouchOutside.
        dialog = new Dialog(context, R.style.CustomDialog_Bright);
        setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.view_speech_recognizer_dialog);
        speakingIcon = (ImageView) findView(R.id.iv_speech_recognizer_dialog_speeching);
        recognizeVoiceIcon = (ImageView) findView(R.id.iv_speech_recognizer_dialog_recognize_voice);
        speakingBg = (ImageView) findView(R.id.iv_speech_recognizer_dialog_speeching_bg);
        stateTips = (TextView) findView(R.id.tv_speech_recognizer_dialog_state_tips);
        closeButton = (ImageView)findView(R.id.iv_close_speech_recognizer);
        rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_speech_recognizer_recognize_voice);
        // These casts require the layout's images to be animation-list drawables; any other
        // drawable makes construction throw ClassCastException.
        voiceDrawable = (AnimationDrawable) speakingIcon.getDrawable();
        bgDrawable = (AnimationDrawable) speakingBg.getDrawable();

        speechOverText = (TextView)findView(R.id.tv_speech_recognizer_dialog_speech_over);
    }

    /**
     * Looks up views inside the dialog's own content, not the hosting activity, so it only finds
     * views after setContentView has run in the constructor.
     */
    public View findView(int resId) {
        return dialog.findViewById(resId);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Any exception thrown by the inner dialog's dismiss is printed and ignored, so callers need
     * not check whether it is still attached.
     */
    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Stopping each frame animation before starting it restarts it from its first frame even if it
     * was already running; any rotation is cancelled so only the listening visuals play.
     */
    public void startAnimation() {
        stateTips.setText("语音已开启，\n请尽可能使用普通话...");
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        voiceDrawable.stop();
        voiceDrawable.start();
        bgDrawable.stop();
        bgDrawable.start();
    }

    public void showRecognizing() {
        stateTips.setText("识别中，请稍候...");
        // The background animation is stopped under the same check because startAnimation starts
        // the two animations together.
        if (voiceDrawable.isRunning()) {
            voiceDrawable.stop();
            bgDrawable.stop();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void setOnCloseSpeechRecognizerClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnSpeechOverClickListener(View.OnClickListener listener) {
        speechOverText.setOnClickListener(listener);
    }

    /**
     * Exposes the speech-over view so callers can change its text or visibility directly.
     */
    public TextView getSpeechOverText() {
        return speechOverText;
    }
}
