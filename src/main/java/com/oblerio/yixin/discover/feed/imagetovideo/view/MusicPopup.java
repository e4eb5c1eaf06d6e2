/*
 * Shows a bottom popup listing background music tracks fetched from system configuration. The user
 * previews a track by tapping it, and the chosen track's local path is reported when done is
 * pressed. The constructor builds the views and then starts the asynchronous list fetch, whose
 * result fills the container with one checkbox per config, each tagged with its SystemConfig.
 * Tapping a checkbox selects it exclusively and calls playMusic, which downloads into the music
 * directory and plays through the shared AudioPlayer. Closing the popup releases that player.
 */
package com.oblerio.yixin.discover.feed.imagetovideo.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.okhttp.DownloadDialogCallback;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.media.AudioPlayer;
import com.oblerio.yixin.core.model.SystemConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐选择列表弹窗
 */
public class MusicPopup {

    private PopupWindow popupWindow;
    protected Activity activity;
    protected View rootView;
    private LayoutInflater inflater;
    private MusicListener listener;
    private LinearLayout contentContainer;
    /**
     * Holds one checkbox per listed config, in list order; each checkbox's tag holds its
     * SystemConfig.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();
    DownloadDialogCallback downloader;

    public MusicPopup(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        downloader = new DownloadDialogCallback(activity, false);
        initViews();
        // The fetch is asynchronous, so the list may still be empty right after construction or
        // show().
        loadMusicList();
    }

    public void loadMusicList() {
        BusinessLogic.getSystemConfigs(new ResultCallback<List<SystemConfig>>() {
            @Override
            public void onSuccess(List<SystemConfig> list) {
                populateList(list);
            }

            // Errors are ignored; the list stays empty, and done then reports null.
            @Override
            public void onFail(int errorType, String errorMsg) {
            }
        });
    }

    private String getMusicDir(){
        return StoragePaths.musicDownloadDir;
    }

    private String getMusicFileName(SystemConfig config){
        // Builds the local name from the config's name and id; for example, name "Rain" with id 7
        // gives "Rain_7.mp3".
        return String.format("%s_%s.mp3", config.getName(), config.getId());
    }

    public void playMusic(final SystemConfig config) {
        File musicFile = new File(getMusicDir(), getMusicFileName(config));
        // Checked before the download call, so the loading dialog appears only when the file is
        // not yet on disk. It is dismissed under the same condition in both callbacks.
        final boolean fileMissing = !musicFile.exists();
        final LoadingDialog loadingDialog = LoadingDialog.create(activity, "正在加载音乐...");
        loadingDialog.setCancelable(true);
        if (fileMissing){
            loadingDialog.show();
        }

        downloader.download(activity, config.getValue(), getMusicDir(), getMusicFileName(config), new DownloadCallback() {
            @Override
            public void onSuccess(String url, File f) {
                if (fileMissing){
                    loadingDialog.dismiss();
                }
                AudioPlayer player = AudioPlayer.getInstance();
                // Stops whatever is playing before starting this track, so only one preview plays
                // at a time.
                if (player.isPlaying()){
                    player.stop();
                }
                AudioPlayer.getInstance().play(config.getId(), f.getAbsolutePath());
            }

            @Override
            public void onFail(String url, String errmsg) {
                if (fileMissing){
                    loadingDialog.dismiss();
                }
                // Shows the URL and error message directly in the toast.
                ToastUtils.showBottom(activity, "url = "+ url +", errmsg = " + errmsg);
            }

            @Override
            public void onProgressChanged(String url, long fileSize, long downloaded) {
            }
        });
    }

    /**
     * 添加音乐列表项
     */
    private void populateList(List<SystemConfig> list) {
        checkBoxes.clear();
        for (SystemConfig config: list) {
            View itemView = inflater.inflate(R.layout.view_image_to_video_music_item, null, false);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.music_checkbox);
            checkBox.setText(config.getDescription());
            checkBox.setTag(config);
            contentContainer.addView(itemView);
            checkBoxes.add(checkBox);
        }
        // The first track is preselected but not played.
        if (!checkBoxes.isEmpty()) {
            CheckBox checkBox = checkBoxes.get(0);
            checkBox.setChecked(true);
        }
        for (final CheckBox checkBox : checkBoxes) {
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Works as a radio group: the tap has already toggled the box, so it is forced
                    // back to checked and every other box is cleared. Only then does the tagged
                    // config start previewing.
                    checkBox.setChecked(true);
                    for (CheckBox box : checkBoxes) {
                        if (box != checkBox) {
                            box.setChecked(false);
                        }
                    }
                    SystemConfig config = (SystemConfig) checkBox.getTag();
                    playMusic(config);
                }
            });
        }
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    public void setMusicListener(MusicListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the path built from the first checked box's config, or null when the list is empty
     * or nothing is checked.
     */
    private String getSelectedMusicPath() {
        for (int i = 0; i < checkBoxes.size(); i++) {
            CheckBox checkBox = checkBoxes.get(i);
            if (checkBox.isChecked()) {
                SystemConfig config = (SystemConfig) checkBox.getTag();
                return getMusicDir() + getMusicFileName(config);
            }
        }
        return null;
    }


    private void initViews() {
        rootView = inflater.inflate(R.layout.view_image_to_video_music_popup, null, false);
        contentContainer = (LinearLayout) findView(R.id.content_container);
        ImageView close = (ImageView) findView(R.id.image_to_video_music_popup_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView done = (ImageView) findView(R.id.image_to_video_music_popup_done);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener, which releases the player before the
                // caller receives the path.
                dismiss();
                if (listener != null) {
                    listener.onMusicSelected(getSelectedMusicPath());
                }
            }
        });

        // The window is full width, 140dp tall and focusable.
        popupWindow = new PopupWindow(rootView, -1, DensityUtils.dp2px(activity, 140.0F), true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, so the preview stops however the popup is closed.
                AudioPlayer.getInstance().release();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Outside touches stay off, so each event is dispatched to the content view by hand and
        // then consumed, keeping it from reaching the activity underneath.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 把触摸事件转发给内容视图，弹窗获得焦点时拦截外部触摸
                if (!popupWindow.isOutsideTouchable()) {
                    View contentView = popupWindow.getContentView();
                    if (contentView!=null) {
                        contentView.dispatchTouchEvent(event);
                    }
                }
                return popupWindow.isFocusable() && !popupWindow.isOutsideTouchable();
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        final View contentView = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        // A y offset equal to the screen height places the popup as low as the screen allows.
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, DensityUtils.getScreenHeight(activity));
    }

    public interface MusicListener {
        /**
         * 点击完成回调
         * @param musicPath 选中音乐的本地路径
         */
        void onMusicSelected(String musicPath);
    }
}
