/*
 * Plays the video whose path arrives in the `video_path` extra inside an `AliyunVodPlayerView`.
 * `onCreate` wires the close and rotate buttons, configures the player, then calls `loadVideo`.
 * `loadVideo` runs `LibDynamicLoader` first, and only its success callback stores the path in the
 * static `PlayerConfig.playUrl` and builds a local source from it. Player callbacks reach the
 * activity through static listener classes holding weak references, so the player does not keep a
 * finished activity reachable. Lifecycle methods resume, stop and destroy the player. Back press
 * asks for confirmation before destroying it and finishing.
 */
package com.oblerio.yixin.discover;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.live.LiveHallFragment;
import com.oblerio.yixin.live.videoplayer.AliyunVodPlayerView;
import com.oblerio.yixin.live.videoplayer.PlayerConfig;

import java.io.File;
import java.lang.ref.WeakReference;

public class CustomVideoPlayerActivity extends SlideAnimActivity {

    private static final String TAG = "CustomVideoPlayerActivity";

    private AliyunVodPlayerView playerView;
    /**
     * Loading dialog created cancelable in `onCreate`.
     */
    private LoadingDialog statusBarHelper;
    private String videoPath;
    private ImageView closeButton;
    private ImageView rotateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_video_player);
        statusBarHelper = LoadingDialog.create(mActivity);
        statusBarHelper.setCancelable(true);
        // May be null or empty; `loadVideo` checks this before loading anything.
        videoPath = getIntent().getStringExtra("video_path");
        initButtons();
        // The player is configured before `loadVideo`, so its listeners and autoplay are in place
        // before a source can be set.
        initPlayer();
        loadVideo();
    }

    private void initPlayer() {
        playerView = findViewById(R.id.ali_video_player_view);
        playerView.setPlayingCache(true, StoragePaths.videoPlayerCacheDir, 300, 1024L);
        playerView.setKeepScreenOn(true);
        // 设置自动播放
        playerView.setAutoPlay(true);

        // Each listener forwards to the activity only while the weak reference still resolves.
        playerView.setOnPreparedListener(new PreparedListener(this));
        playerView.setOnCompletionListener(new CompletionListener(this));
        playerView.setOnPlayStateBtnClickListener(new PlayStateListener(this));
    }

    private void initButtons() {
        closeButton = (ImageView) findViewById(R.id.ali_video_player_close);
        rotateButton = (ImageView) findViewById(R.id.ali_video_player_rotate_camera);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads `playerView` at click time, so it sees the instance set in `initPlayer`.
                playerView.rotateScreen();
            }
        });
    }

    private void loadVideo() {
        // A null or empty path shows a toast and skips loading, so no source is ever set.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.showBottom(mActivity, "视频地址异常，无法播放");
            return;
        }
        // Only `onSuccess` leads to playback. `onFail` just shows the loader's message, and
        // progress updates are ignored.
        new LibDynamicLoader(mActivity, LiveHallFragment.LIVE_CACHE_NAME, true).load(mActivity, new DownloadCallback() {
            @Override
            public void onSuccess(String url, File file) {
                // `setupSource` reads the URL back from `PlayerConfig`, so this assignment must
                // come first. `PlayerConfig` is static, so other readers also see this value.
                PlayerConfig.playUrl = videoPath;
                setupSource();
            }

            @Override
            public void onProgressChanged(String url, long percentage, long progress) {
                return;
            }

            @Override
            public void onFail(String url, String errorMessage) {
                ToastUtils.showBottom(mActivity, errorMessage);
            }
        });
    }

    private void pauseVideo() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * Both branches are empty, so state changes are only logged.
     */
    private void onPlayerStateChanged(IAliyunVodPlayer.PlayerState playerState) {
        Logger.logDebug(TAG, "playerState= " + playerState);
        if (playerState == IAliyunVodPlayer.PlayerState.Started) {
        } else if (playerState == IAliyunVodPlayer.PlayerState.Paused) {
        }
    }

    /**
     * 播放完成
     */
    private void onPlaybackCompleted() {
        Logger.logDebug(TAG, "onCompletion");
    }

    /**
     * 根据资源类型设置播放资源
     */
    private void setupSource() {
        // Setting the static `sourceType` right before the check means this method always builds
        // an `AliyunLocalSource` from `PlayerConfig.playUrl`. It also leaves `localSource` in
        // `PlayerConfig` for other readers.
        PlayerConfig.sourceType = "localSource";
        if ("localSource".equals(PlayerConfig.sourceType)) {
            AliyunLocalSource.AliyunLocalSourceBuilder sourceBuilder = new AliyunLocalSource.AliyunLocalSourceBuilder();
            sourceBuilder.setSource(PlayerConfig.playUrl);
            String scheme = Uri.parse(PlayerConfig.playUrl).getScheme();
            // Only sources with an `rtmp` scheme get an explicit empty title.
            if ("rtmp".equals(scheme)) {
                sourceBuilder.setTitle("");
            }
            AliyunLocalSource localSource = sourceBuilder.build();
            // `onDestroy` nulls `playerView`, so a loader callback arriving after destruction sets
            // no source.
            if (playerView != null) {
                playerView.setLocalSource(localSource);
            }
        } else if ("vidsts".equals(PlayerConfig.sourceType)) {

        }
    }

    private static class PreparedListener implements IAliyunVodPlayer.OnPreparedListener {
        private WeakReference<CustomVideoPlayerActivity> activityRef;

        public PreparedListener(CustomVideoPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPrepared() {
            // Pauses as soon as the source is prepared, so the autoplay set in `initPlayer` is
            // followed at once by a pause.
            CustomVideoPlayerActivity activity = activityRef.get();
            if (activity != null) {
                activity.pauseVideo();
            }
        }
    }

    private static class PlayStateListener implements AliyunVodPlayerView.PlayStateCallback {
        WeakReference<CustomVideoPlayerActivity> activityRef;

        PlayStateListener(CustomVideoPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPlayStateChanged(IAliyunVodPlayer.PlayerState playerState) {
            CustomVideoPlayerActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPlayerStateChanged(playerState);
            }
        }
    }

    private static class CompletionListener implements IAliyunVodPlayer.OnCompletionListener {
        private WeakReference<CustomVideoPlayerActivity> activityRef;

        public CompletionListener(CustomVideoPlayerActivity activity) {
            this.activityRef = new WeakReference<CustomVideoPlayerActivity>(activity);
        }

        @Override
        public void onCompletion() {
            CustomVideoPlayerActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPlaybackCompleted();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after `destroy` makes the null checks in `pauseVideo`, `setupSource`,
        // `onResume` and `onStop` skip a destroyed player.
        if (playerView != null) {
            playerView.destroy();
            playerView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.resume();
        }
    }

    @Override
    protected void onStop() {
        // Stops playback whenever the activity is no longer visible; `onResume` calls `resume` on
        // return.
        super.onStop();
        if (playerView != null) {
            playerView.stop();
        }
    }

    // 退出播放前弹出确认框
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. Confirming destroys the player and finishes, and
        // the cancel handler does nothing, so the activity stays open.
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "是否退出播放？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerView.destroy();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
