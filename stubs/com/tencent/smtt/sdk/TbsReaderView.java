/* Stand-in for the Tencent X5 (TBS) browser SDK, which no registry serves: hands on to Android's own WebView. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

/**
 * Document viewer. Without the X5 reader plug-in only plain text files can be shown: they go
 * into a scrolling TextView; preOpen refuses every other type.
 */
public class TbsReaderView extends FrameLayout {

    public static final String KEY_FILE_PATH = "filePath";
    public static final String KEY_TEMP_PATH = "tempPath";

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final ReaderCallback callback;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    public boolean preOpen(String fileExtension, boolean isTemp) {
        return "txt".equalsIgnoreCase(fileExtension);
    }

    public void openFile(Bundle bundle) {
        TextView textView = new TextView(getContext());
        try {
            textView.setText(new String(Files.readAllBytes(new File(bundle.getString(KEY_FILE_PATH)).toPath()), "UTF-8"));
        } catch (Exception e) {
            textView.setText(e.toString());
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(textView);
        addView(scrollView);
    }

    public void onStop() {
        removeAllViews();
    }
}
