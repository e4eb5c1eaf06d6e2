/*
 * An EditText with a microphone drawable at its right edge. A tap released over that drawable is
 * consumed and starts voice input: the record-audio permission is requested first, then the shared
 * SpeechRecognizerManager runs one recognition. Its text is inserted at the cursor of the field
 * that started it, while other touches keep normal EditText handling.
 */
package com.oblerio.yixin.core.speechrecognizer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

/**
 * 可语音输入的输入框：右侧显示话筒图标，点击后用 SpeechRecognizerManager 识别语音，识别出的文字插入光标处。
 */
public class SpeechRecognizerEditText extends EditText {

    public SpeechRecognizerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The microphone fills the right drawable slot, which onTouchEvent reads back as index 2.
        setCompoundDrawablesWithIntrinsicBounds(null, null,
                context.getResources().getDrawable(R.drawable.ic_chat_window_function_speech_to_text), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable mic = getCompoundDrawables()[2];
        // Only the release counts. With width 600, paddingRight 20 and a mic 48 wide, a release at
        // x ≥ 532 starts voice input.
        if (event.getAction() == MotionEvent.ACTION_UP && mic != null
                && event.getX() >= getWidth() - getPaddingRight() - mic.getIntrinsicWidth()) {
            startSpeechInput();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void startSpeechInput() {
        // Permission requests need an Activity, so a field hosted in another kind of context
        // ignores the tap.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) getContext();
        PermissionsUtil.requestPermissions(activity, "录音权限使用说明", "需要使用您的录音权限，用于语音转文字功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {
                // The calls follow the manager's required order; showDialog has to come before
                // startRecognition, which may dismiss the dialog at once.
                SpeechRecognizerManager manager = SpeechRecognizerManager.getInstance();
                manager.setContext(activity);
                manager.showDialog();
                manager.startRecognition(activity);
                // Results arrive later through recognizer callbacks, so setting the listener after
                // starting is still in time. Because the manager is shared, the field that started
                // last receives the text.
                manager.setResultListener(new SpeechRecognizerManager.ResultListener() {
                    @Override
                    public void onGetResult(String result) {
                        if (result != null) {
                            // With no cursor getSelectionStart returns -1, so the text goes to
                            // position 0; a selection is not replaced, and the text goes at its
                            // start.
                            getText().insert(Math.max(getSelectionStart(), 0), result);
                        }
                    }
                });
            }

            @Override
            public void permissionDenied(String[] permissions) {
                ToastUtils.showBottom(activity, "需要录音权限");
            }
        }, new String[]{Manifest.permission.RECORD_AUDIO});
    }
}
