/*
 * Builds and shows a list dialog of capture and selection choices, configured through chained
 * setters on a per-activity instance. show turns the current flags into item labels, and
 * onItemSelected maps the tapped label back to an activity started for a result. The labels in
 * both methods must therefore match. Settings stay on the instance between shows until changed,
 * because getInstance returns the same object for the same activity.
 */
package com.oblerio.yixin.discover.feed.recordvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.discover.feed.SelectMultiMediaForCreateFeedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄/选择媒体对话框. One instance per activity, so the result handler can dismiss it. Results:
 * shooting returns under 405, the album under 110, a frame taken from the video under 407.
 */
public class CaptureSelectDialog {

    /**
     * Held statically and replaced when a different activity asks, so it belongs to the last
     * activity that called getInstance.
     */
    private static CaptureSelectDialog instance;

    private final Activity activity;
    private AlertDialog dialog;
    /**
     * These defaults apply only to a fresh instance; a reused instance keeps the values from its
     * last setter calls.
     */
    private boolean mediaSelectEnabled = true;
    private boolean canCapturePic = true;
    private boolean canRecordVideo = true;
    private boolean canSelectGif = false;
    private boolean showVideoCapture = false;
    private String videoPath;
    /**
     * Passed to the album picker as its selection limit.
     */
    private int maxSelectCount = 1;

    private CaptureSelectDialog(Activity activity) {
        this.activity = activity;
    }

    public static CaptureSelectDialog getInstance(Activity activity) {
        // Activities are compared by identity, so a recreated activity gets a new instance with
        // default settings.
        if (instance == null || instance.activity != activity) {
            instance = new CaptureSelectDialog(activity);
        }
        return instance;
    }

    public CaptureSelectDialog setMediaSelectEnabled(boolean enabled) {
        this.mediaSelectEnabled = enabled;
        return this;
    }

    public CaptureSelectDialog setCanCapturePic(boolean canCapturePic) {
        this.canCapturePic = canCapturePic;
        return this;
    }

    public CaptureSelectDialog setCanRecordVideo(boolean canRecordVideo) {
        this.canRecordVideo = canRecordVideo;
        return this;
    }

    public CaptureSelectDialog setCanSelectGif(boolean canSelectGif) {
        this.canSelectGif = canSelectGif;
        return this;
    }

    /**
     * Offers taking a frame of the video set by setVideoPath.
     */
    public CaptureSelectDialog setShowVideoCapture(boolean showVideoCapture) {
        this.showVideoCapture = showVideoCapture;
        return this;
    }

    public CaptureSelectDialog setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public CaptureSelectDialog setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
        return this;
    }

    /**
     * Shows the choices that the settings allow, then 取消.
     */
    public void show() {
        final List<String> items = new ArrayList<>();
        if (canCapturePic || canRecordVideo) {
            // One camera item whose label follows the two flags: both set gives 拍摄, pictures only
            // gives 拍照, video only gives 录像.
            items.add(canCapturePic && canRecordVideo ? "拍摄" : (canCapturePic ? "拍照" : "录像"));
        }
        // Needs a non-empty videoPath as well as the flag.
        if (showVideoCapture && !TextUtils.isEmpty(videoPath)) {
            items.add("从视频中截取");
        }
        if (mediaSelectEnabled) {
            items.add("从相册选择");
        }
        // 取消 is always added last, so the list is never empty.
        items.add("取消");
        dialog = new AlertDialog.Builder(activity)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Choices are matched by label rather than index, because each choice's
                        // index shifts with the flags.
                        onItemSelected(items.get(which));
                    }
                }).create();
        dialog.show();
    }

    private void onItemSelected(String item) {
        if ("从视频中截取".equals(item)) {
            ActivityUtils.startVideoCoverSelectorActivityForResult(activity, videoPath);
        } else if ("从相册选择".equals(item)) {
            Intent intent = new Intent(activity, SelectMultiMediaForCreateFeedActivity.class);
            intent.putExtra("max_select_count", maxSelectCount);
            intent.putExtra("select_multimedia_send_btn", "确定");
            intent.putExtra("select_multimedia_can_select_gif", canSelectGif);
            activity.startActivityForResult(intent, 110);
        } else if (!"取消".equals(item)) {
            Intent intent = new Intent(activity, CaptureAndRecordVideoActivity.class);
            intent.putExtra("canCapturePic", canCapturePic);
            intent.putExtra("canRecordVideo", canRecordVideo);
            activity.startActivityForResult(intent, 405);
        }
        // The dialog is dismissed after every choice, 取消 included.
        dismiss();
    }

    public void dismiss() {
        // Does nothing when show was never called or the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
