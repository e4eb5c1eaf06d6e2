/*
 * Plays back a recorded live stream, named by the intent's stream name, as one or more segments.
 * On create it fills in the author header, sets up the player view and then fetches the segment
 * URLs. The account owner gets a delete button; other viewers get the follow state. Once a player
 * library has loaded, the first segment plays and, when there are several, a numbered picker
 * appears. Each chosen URL passes through the static PlayerConfig.playUrl into
 * playSelectedSegment, which gives the player a local source. Player callbacks reach the activity
 * through weakly held listeners, and the start and end of viewing are reported to the server.
 */
package com.oblerio.yixin.live.videoplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.live.LiveHallFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直播选择段落播放页
 */

public class LiveVideoPlayerActivity extends SlideAnimActivity {

    /**
     * Set to null in onDestroy; the lifecycle methods check for null before using it.
     */
    private AliyunVodPlayerView playerView;
    /**
     * Holds one inflated numbered button per segment and is shown only when there are two or more
     * segments.
     */
    private LinearLayout segmentContainer; // 分段容器
    private SimpleDraweeView headImage; // 头像
    private TextView doctorName; // 作者名
    private TextView followButton; // 关注按钮
    private TextView followedLabel; // 已关注
    private TextView deleteRecordButton; // 删除视频录像
    private TextView segmentTips;
    private ImageView closeButton; // 关闭按钮
    private ImageView rotateCameraButton; // 视频旋转
    /**
     * Read from the intent and compared with the session account to choose between owner and
     * viewer controls.
     */
    private String accountId; // 视频作者id
    /**
     * Identifies the recording in every server call here: segment fetch, view record, play-state
     * reports and deletion.
     */
    private String streamName; // 直播名
    private String appName;
    /**
     * Cancelable, so the user can close it while segments load; the fetch dismisses it on both
     * success and failure.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_player);
        // The extras must be read first, because loadAccountState and loadSegments read these
        // fields.
        accountId = getIntent().getStringExtra("accountId");
        appName = getIntent().getStringExtra("appName");
        streamName = getIntent().getStringExtra("streamName");
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        bindViews();
        loadAccountState();
        // The player view must exist before loadSegments, whose callbacks give it sources; while
        // playerView is null, playSelectedSegment skips playback.
        initPlayer();
        loadSegments();
        // The view is recorded only for a non-empty stream name, and the null callback means its
        // outcome is not handled.
        if (!TextUtils.isEmpty(streamName)) {
            BusinessLogic.recordStreamView(streamName, null);
        }
    }

    private void initPlayer() {
        playerView = (AliyunVodPlayerView) findViewById(R.id.ali_video_player_view);
        playerView.setKeepScreenOn(true);
        // With auto play on and onPrepared also calling start, a newly set source begins without a
        // tap.
        playerView.setAutoPlay(true);
        playerView.setOnPreparedListener(new PreparedListener(this));
        playerView.setOnCompletionListener(new CompletionListener(this));
        playerView.setOnPlayStateBtnClickListener(new PlayStateListener(this));
    }

    private void bindViews() {
        segmentTips = (TextView) findViewById(R.id.live_player_select_segment_tips);
        segmentContainer = (LinearLayout) findViewById(R.id.live_player_segment_container);
        headImage = (SimpleDraweeView) findViewById(R.id.ali_video_player_top_head_image);
        doctorName = (TextView) findViewById(R.id.ali_video_player_top_doctor_name);
        followButton = (TextView) findViewById(R.id.ali_video_player_top_follow_it);
        followedLabel = (TextView) findViewById(R.id.ali_video_player_top_has_followed);
        deleteRecordButton = (TextView) findViewById(R.id.ali_video_player_del_record);
        closeButton = (ImageView) findViewById(R.id.ali_video_player_close);
        rotateCameraButton = (ImageView) findViewById(R.id.ali_video_player_rotate_camera);


        // Close goes through the same exit confirmation as the back key.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Deleting needs confirmation; the negative button dismisses every open custom dialog.
        deleteRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.showConfirmDialog(mActivity, "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteRecord();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.dismissAll();
                    }
                });
            }
        });

        // Rotation is left to the player view; choosing another segment resets it to ROTATE_0.
        rotateCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerView.rotateVideo();
            }
        });
    }

    private void loadAccountState() {
        // TextUtils.equals also counts two null ids as equal, which takes the owner branch.
        if (TextUtils.equals(SessionStore.getAccountId(mActivity), accountId)) {
            followButton.setVisibility(View.GONE);
            followedLabel.setVisibility(View.GONE);
            // The owner's name and avatar come from user info held locally, with no request made.
            UserInfo userInfos = BusinessLogic.getUserInfo(SessionStore.getAccountId(mActivity));
            headImage.setImageURI(ChatMessageUtils.getMediumImageUrl(userInfos.getAccountImage()));
            doctorName.setText(userInfos.getAccountName());
            deleteRecordButton.setVisibility(View.VISIBLE);
        } else {
            deleteRecordButton.setVisibility(View.GONE);
            String accountId = getIntent().getStringExtra("accountId");
            // 检查是否关注状态 并展示
            BusinessLogic.checkMyFollow(accountId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The result is cast to Boolean: true shows the followed label and false shows
                    // the follow button.
                    handleFollowState((Boolean) result);
                }

                private void handleFollowState(Boolean result) {
                    if (result) {
                        followButton.setVisibility(View.GONE);
                        followedLabel.setVisibility(View.VISIBLE);
                    } else {
                        followButton.setVisibility(View.VISIBLE);
                        followedLabel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // A failed check falls back to showing the follow button.
                    followButton.setVisibility(View.VISIBLE);
                    followedLabel.setVisibility(View.GONE);
                }
            });
            // Runs apart from the follow check and updates only the avatar and name.
            BusinessLogic.fetchUserInfos(new String[]{accountId}, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleUserList((List<UserInfo>) result);
                }

                private void handleUserList(List<UserInfo> result) {
                    // Only the first user in the reply is used; a null or empty list leaves the
                    // header unchanged, and a failure is ignored.
                    if (null != result && !result.isEmpty()) {
                        UserInfo userInfo = result.get(0);
                        headImage.setImageURI(ChatMessageUtils.getMediumImageUrl(userInfo.getAccountImage()));
                        doctorName.setText(userInfo.getAccountName());
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            });
        }
    }

    /**
     * 1.请求分段数据，
     * 2.加载播放库后播放视频
     */
    private void loadSegments() {
        loadingDialog.show();
        BusinessLogic.fetchRecordUrls(streamName, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSegments((List<String>) result);
            }

            private void handleSegments(final List<String> result) {
                loadingDialog.dismiss();
                // An empty or null list means the replay link is not ready yet; the dialog's
                // button closes the activity.
                if (null == result || result.isEmpty()) {
                    CustomAlertDialog.showMessageDialog(mActivity, "", "直播回放的链接正在生成中，请稍后再来查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    // Start is reported as soon as the segment list is known, before the player
                    // library finishes loading.
                    reportPlayState("start");

                    // Playback waits for this loader's success callback; on failure only the error
                    // message is shown and nothing plays.
                    LibDynamicLoader loader = new LibDynamicLoader(mActivity, LiveHallFragment.LIVE_CACHE_NAME, true);
                    loader.load(mActivity, new DownloadCallback() {
                        @Override
                        public void onSuccess(String fileName, File oldFile) {
                            // A single segment plays at once with the tips and picker hidden.
                            if (result.size() == 1) {
                                segmentTips.setVisibility(View.GONE);
                                segmentContainer.setVisibility(View.GONE);
                                PlayerConfig.playUrl = result.get(0);
                                playSelectedSegment();
                            } else {
                                segmentTips.setVisibility(View.VISIBLE);
                                segmentContainer.setVisibility(View.VISIBLE);
                                // Labels count from 1 while tags keep the 0-based index: with
                                // three URLs the labels are 1, 2 and 3, and tapping 2 plays
                                // result.get(1).
                                for (int i = 0; i < result.size(); i++) {
                                    final View segmentView = LayoutInflater.from(mActivity).inflate(R.layout.view_item_live_play_back_segment_name, null);
                                    TextView tv = (TextView) segmentView.findViewById(R.id.tv_single_item);
                                    tv.setText("" + (i + 1));
                                    segmentView.setTag(i);
                                    segmentContainer.addView(segmentView);
                                    segmentView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Clears any rotation left from the previous segment
                                            // before the new one loads.
                                            playerView.videoRotate = IAliyunVodPlayer.VideoRotate.ROTATE_0;
                                            PlayerConfig.playUrl = result.get((Integer) segmentView.getTag());
                                            playSelectedSegment();
                                        }
                                    });
                                }
                                // After the picker is built, the first segment starts on its own.
                                PlayerConfig.playUrl = result.get(0);
                                playSelectedSegment();
                            }
                        }

                        @Override
                        public void onProgressChanged(String fileName, long currentSize, long totalSize) {

                        }

                        @Override
                        public void onFail(String fileName, String errorMessage) {
                            ToastUtils.showBottom(mActivity, errorMessage);
                        }
                    });
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // A failed fetch leaves the activity open with nothing loaded into the player.
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
            }
        });
    }

    /**
     * Holds the activity only weakly, so a pending player callback does not keep a finished
     * activity alive; once the reference is cleared the callback does nothing.
     */
    private static class PreparedListener implements IAliyunVodPlayer.OnPreparedListener {
        private WeakReference<LiveVideoPlayerActivity> activityWeakReference;

        public PreparedListener(LiveVideoPlayerActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onPrepared() {
            LiveVideoPlayerActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.startPlayback();
            }
        }

    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Runs when the player reports it is prepared; it is skipped once onDestroy has cleared
        // the view.
        if (playerView != null) {
            playerView.start();
        }
    }

    /**
     * 播放器状态监听
     */
    private static class PlayStateListener implements AliyunVodPlayerView.PlayStateCallback {
        /**
         * Forwards player view state changes while the activity can still be reached.
         */
        WeakReference<LiveVideoPlayerActivity> weak;

        PlayStateListener(LiveVideoPlayerActivity aliyunVodPlayerView) {
            this.weak = new WeakReference<>(aliyunVodPlayerView);
        }

        @Override
        public void onPlayStateChanged(IAliyunVodPlayer.PlayerState playerStatus) {
            LiveVideoPlayerActivity player = weak.get();
            if (player != null) {
                player.onPlayerStateChanged(playerStatus);
            }
        }
    }

    private void onPlayerStateChanged(IAliyunVodPlayer.PlayerState playerState) {
        if (playerState == IAliyunVodPlayer.PlayerState.Started) {
        } else if (playerState == IAliyunVodPlayer.PlayerState.Paused) {
            // 播放器暂停
        }
    }

    /**
     * Forwards playback completion under the same weak-reference rule as PreparedListener.
     */
    private static class CompletionListener implements IAliyunVodPlayer.OnCompletionListener {
        private WeakReference<LiveVideoPlayerActivity> activityWeakReference;

        public CompletionListener(LiveVideoPlayerActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onCompletion() {
            LiveVideoPlayerActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPlaybackCompleted();
            }
        }
    }

    private void onPlaybackCompleted() {
    }

    /**
     * Reads the URL from PlayerConfig.playUrl, so callers must set it first, and always builds a
     * local source from it for the player view.
     */
    private void playSelectedSegment() {
        PlayerConfig.sourceType = "localSource";
        if ("localSource".equals(PlayerConfig.sourceType)) {
            AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
            asb.setSource(PlayerConfig.playUrl);
            Uri uri = Uri.parse(PlayerConfig.playUrl);
            String scheme = uri.getScheme();
            if ("".equals(scheme)) {
                asb.setTitle("");
            }
            AliyunLocalSource localSource = asb.build();
            if (playerView != null) {
                playerView.setLocalSource(localSource);
            }
        } else if ("vidsts".equals(PlayerConfig.sourceType)) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and clears the field, so later null checks skip it.
        if (playerView != null) {
            playerView.destroy();
            playerView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the stop in onStop, so playback picks up again when the activity returns.
        if (playerView != null) {
            playerView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // Exit needs confirmation: yes destroys the player, reports "end" and finishes, while no
        // leaves playback running.
        CustomAlertDialog.showConfirmDialog(mActivity, "", "是否退出播放？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerView.destroy();
                reportPlayState("end");
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    // 向服务器上报播放状态
    private void reportPlayState(final String param) {
        // Sends the stream name with a state string, "start" or "end" in this class; the reply is
        // not used.
        BusinessLogic.fetchResultJson(streamName, param, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            private void handleResult(JSONObject result) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    // 删除录像
    private void deleteRecord() {
        // Identifies the recording to delete by its app name and stream name.
        Map<String, String> attrMap = new HashMap<>();
        attrMap.put("appName", appName);
        attrMap.put("streamName", streamName);
        attrMap.put("", "0");
        BusinessLogic.requestWithParams(attrMap, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            private void handleResult(JSONObject result) {
                // On success the player is released, and the stream name goes back to the caller
                // with RESULT_OK.
                playerView.destroy();
                Intent intent = new Intent();
                intent.putExtra("streamName", streamName);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // On failure the activity stays open and the server's message, if any, is shown.
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
            }
        });
    }

}
