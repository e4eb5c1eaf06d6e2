/*
 * Shows a bottom popup where the user types a caption, pastes it from the clipboard by
 * long-pressing the field, or dictates it through speech recognition, with a checkbox for
 * automatic captions. Every text edit and every checkbox toggle pushes the current text and
 * checkbox state to the registered CaptionListener, so callers never need to read the field
 * themselves. Each show() also starts loading a font package until one load has succeeded; callers
 * poll isFontLoaded() and getFontPath(), which stays null until then. The constructor builds all
 * views, so show() and dismiss() work right after construction.
 */
package com.oblerio.yixin.discover.feed.imagetovideo.view;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.core.speechrecognizer.SpeechRecognizerManager;

import java.io.File;

/**
 * 字幕输入弹窗
 */
public class CaptionPopup {

    private PopupWindow captionPopupWindow;
    private EditText editText;
    /** 是否自动字幕 */
    private CheckBox autoCheckBox;
    protected Activity activity;
    protected View rootView;
    private LayoutInflater inflater;
    private CaptionListener listener;
    /**
     * Loader for the "image_to_video" library package; after a successful load, its directory is
     * where the caption font file is looked up.
     */
    private LibDynamicLoader fontDownloader;
    /**
     * Set only by a successful load and never reset, so later show() calls skip the download.
     */
    private boolean fontLoaded = false;//字体是否加载完成
    /**
     * Null until the font load succeeds; then it points at chinese.ttf inside the loader's library
     * directory.
     */
    private String fontPath;

    public CaptionPopup(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        fontDownloader = new LibDynamicLoader(this.activity, "image_to_video", true);
        initViews();
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    public void setCaptionListener(CaptionListener listener) {
        this.listener = listener;
    }

    private void requestRecordPermission() {
        boolean firstInstance = CommonUtils.isFirstLaunch(activity);
        if (firstInstance) {
            ToastUtils.showBottom(activity, "正在进行音视频通话");
            return;
        }
        // Asks for RECORD_AUDIO behind an explanation dialog; only the granted path goes on to
        // speech recognition, and a denial just shows a toast.
        PermissionsUtil.RequestPermission(
                activity,
                "录音权限使用说明",
                "示例应用想使用您的录音权限，用于语音转文字功能",
                new PermissionCallback() {

                    @Override
                    public void permissionGranted(String[] permissions) {
                        startSpeechRecognition();
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {
                        ToastUtils.showBottom(activity, "请允许录音权限");
                    }
                },
                new String[]{Manifest.permission.RECORD_AUDIO});
    }

    private void startSpeechRecognition() {
        SpeechRecognizerManager speechMgr = SpeechRecognizerManager.getInstance();
        speechMgr.setContext(activity);
        speechMgr.showDialog();
        speechMgr.startRecognition(activity);
        speechMgr.setResultListener(new SpeechRecognizerManager.ResultListener() {

            @Override
            public void onGetResult(String result) {
                // Null results are ignored, and each non-null result is appended after the
                // existing text rather than replacing it. The append fires the text watcher, so
                // dictated words reach the listener just like typed ones.
                if (result != null) {
                    editText.append(result);
                }
            }
        });
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.view_image_to_video_caption_popup, null, false);
        ImageView close = (ImageView) findView(R.id.image_to_video_caption_popup_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView done = (ImageView) findView(R.id.image_to_video_caption_popup_done);
        // Done behaves like close, because the listener has already received every change and
        // nothing is left to report.
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        autoCheckBox = (CheckBox) findView(R.id.image_to_video_caption_popup_auto);
        // The box is checked before its change listener is attached, so this default does not
        // trigger a callback.
        autoCheckBox.setChecked(true);
        autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    // Sends the current text together with the new state, so the receiver always
                    // gets both values as a pair.
                    listener.onCaptionChanged(editText.getText().toString(), autoCheckBox.isChecked());
                }
            }
        });

        editText = (EditText) findView(R.id.image_to_video_caption_edit_text);
        editText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Pasting happens only when the clipboard holds text, and it replaces the whole
                // field. Returning true consumes the long press, which keeps the field's own
                // long-press handling from running. An empty clipboard returns false, so the
                // normal long-press behavior still runs.
                if (!TextUtils.isEmpty(cmb.getText())) {
                    editText.setText(cmb.getText());
                    ToastUtils.showBottom(activity, "已粘贴剪贴板内容");
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for typing, pasting and appended speech results alike. It reads the whole
                // field rather than the changed span, so the listener always sees the full
                // caption.
                if (listener != null) {
                    listener.onCaptionChanged(editText.getText().toString(), autoCheckBox.isChecked());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView speech = (TextView) findView(R.id.image_to_video_caption_popup_voice_input);
        speech.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestRecordPermission();
            }
        });
        // The -1 width is MATCH_PARENT and the height is 120dp; the final true makes the window
        // focusable so the EditText can take keyboard input.
        captionPopupWindow = new PopupWindow(rootView, -1, DensityUtils.dp2px(activity, 120.0F), true);
        // The popup asks for the soft keyboard, and the resize mode lets the layout shrink so the
        // input stays visible above it.
        captionPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        captionPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        captionPopupWindow.setFocusable(true);
        captionPopupWindow.setOutsideTouchable(false);
        // Outside touches are turned off just above and never turned back on, so this branch
        // always runs. Each event is sent to the content view by hand and then reported as
        // consumed, which keeps touches from reaching the activity underneath.
        captionPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 把触摸事件转发给内容视图，弹窗获得焦点时拦截外部触摸
                if (!captionPopupWindow.isOutsideTouchable()) {
                    View captionView = captionPopupWindow.getContentView();
                    if (captionView!=null) {
                        captionView.dispatchTouchEvent(event);
                    }
                }
                return captionPopupWindow.isFocusable() && !captionPopupWindow.isOutsideTouchable();
            }
        });
    }

    public void dismiss() {
        captionPopupWindow.dismiss();
    }

    public void show() {
        final View contentView = activity.getWindow().getDecorView();
        captionPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        captionPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        // With no gravity, a y offset equal to the screen height places the popup as low as the
        // screen allows.
        captionPopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, DensityUtils.getScreenHeight(activity));
        // Runs on every show; loadFont returns at once after the font has loaded.
        loadFont();
    }

    public boolean isFontLoaded(){
        return fontLoaded;
    }
    /**
     * On failure the loader's message is shown and fontLoaded stays false, so the next show()
     * tries again. Download progress is ignored.
     */
    private void loadFont() {
        if (fontLoaded) return;

        fontDownloader.load(activity, new DownloadCallback() {
            @Override
            public void onSuccess(String url, File f) {
                fontPath = fontDownloader.getLibDir()+"/chinese.ttf";
                fontLoaded = true;
            }
            @Override
            public void onFail(String url, String errmsg) {
                ToastUtils.showBottom(activity, errmsg);
            }
            @Override
            public void onProgressChanged(String url, long fileSize, long downloaded) {
            }
        });
    }


    /**
     * Returns null before the first successful load, so check isFontLoaded() first.
     */
    public String getFontPath(){
        return fontPath;
    }


    public interface CaptionListener {
        /**
         * @param caption 输入的内容
         * @param auto 是否自动字幕
         */
        void onCaptionChanged(String caption, boolean auto);
    }
}
