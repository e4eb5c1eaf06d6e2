/*
 * Holds at most one SpeechRecognizer at a time: each startRecognition and each dialog dismissal
 * cancels and destroys the previous one. Dismissal is the single place where recognition ends,
 * whether it follows a result, an error, the close button or an unsupported device. ResultListener
 * is called only from onResults.
 */
package com.oblerio.yixin.core.speechrecognizer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 语音转文字：用系统的语音识别服务识别一段普通话，识别过程显示在 SpeechRecognizerDialog 中，
 * 识别出的文字交给 ResultListener。单例，调用顺序为 setContext、showDialog、startRecognition。
 */
public class SpeechRecognizerManager implements RecognitionListener {
    private static final String TAG = "SpeechRecognizerManager";
    private static SpeechRecognizerManager instance;

    private Context context;
    /**
     * Replaced by each showDialog; the recognizer callbacks and startRecognition use it without a
     * null check, so showDialog must run first.
     */
    private SpeechRecognizerDialog dialog;
    private SpeechRecognizer recognizer;
    private ResultListener resultListener;

    public interface ResultListener {
        void onGetResult(String result);
    }

    public static SpeechRecognizerManager getInstance() {
        if (instance == null) {
            instance = new SpeechRecognizerManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void showDialog() {
        // Built from the context set by setContext, which therefore has to be called earlier.
        dialog = new SpeechRecognizerDialog(context);
        dialog.setOnCloseSpeechRecognizerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 点“说完了”结束录音，开始识别
        dialog.setOnSpeechOverClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recognizer != null) {
                    // stopListening only ends audio capture; the service still answers through
                    // onResults or onError.
                    recognizer.stopListening();
                }
                dialog.showRecognizing();
            }
        });
        // 关闭对话框即取消本次识别
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Every dismissal, including those from onResults and onError, releases the
                // recognizer, so no recognizer outlives its dialog.
                releaseRecognizer();
            }
        });
        dialog.show();
    }

    public void startRecognition(Activity activity) {
        // Drops any recognizer left from an earlier run before a new one is created.
        releaseRecognizer();
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            ToastUtils.showBottom(activity, "当前设备不支持语音识别");
            // The dismissal also releases; the result listener is not called on this path.
            dialog.dismiss();
            return;
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        recognizer.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form dictation in Mandarin, set by the "zh-CN" language tag.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        recognizer.startListening(intent);
    }

    private void releaseRecognizer() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // Animation begins only once the service reports that it is listening.
        dialog.startAnimation();
    }

    @Override
    public void onEndOfSpeech() {
        dialog.showRecognizing();
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Candidates come in order of falling confidence, so the first is used; a missing or empty
        // list gives null, which the edit text ignores.
        String text = texts == null || texts.isEmpty() ? null : texts.get(0);
        // Dismissing releases the recognizer before the text is handed on.
        dialog.dismiss();
        if (resultListener != null) {
            resultListener.onGetResult(text);
        }
    }

    @Override
    public void onError(int error) {
        Logger.logDebug(TAG, "recognition error " + error);
        // Every error code gets the same toast and closes the dialog; the result listener is not
        // called.
        ToastUtils.showBottom(context, "没有听清，请再说一次");
        dialog.dismiss();
    }

    /**
     * These RecognitionListener callbacks are required by the interface and left empty.
     */
    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
