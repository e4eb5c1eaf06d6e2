/*
 * Full-screen screen that plays one feed video and offers like, comment, share and download
 * actions for it. onCreate reads the FeedInfo and start position from the launching Intent and
 * binds the views and the comment bar. It then asks LibDynamicLoader to load its resource, and
 * only on success configures playback and seeks to that position. Finally it registers a single
 * local receiver, which drives the download progress bar, the saving of finished downloads and the
 * refresh of the share count. Like and comment results update the bar's counters in place, and
 * leaving returns the current play position as the activity result.
 */
package com.oblerio.yixin.discover.feed.pagervideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TransmitActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.component.BottomBarListeners;
import com.oblerio.yixin.core.component.CustomProgressView;
import com.oblerio.yixin.core.model.FeedComment;
import com.oblerio.yixin.core.model.FeedDetailInfo;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SharedContentType;
import com.oblerio.yixin.discover.feed.FeedActionHelper;
import com.oblerio.yixin.discover.feed.ShareBottomMenu;
import com.oblerio.yixin.live.LiveHallFragment;
import com.oblerio.yixin.live.videoplayer.AliyunVodPlayerView;
import com.oblerio.yixin.live.videoplayer.PlayerConfig;
import com.oblerio.yixin.share.ShareHelper;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 横屏播放视频的界面
 */
public class LandscapeFeedVideoActivity extends SlideAnimActivity {
    // 播放进度
    private int videoPosition;
    // 视频播放控件
    private AliyunVodPlayerView videoPlayerView;
    // 返回按钮
    private ImageView backButton;
    // 下载按钮
    private ImageView downloadButton;
    // 评论输入布局
    private CommentBottomBar commentInputBar;
    // Feed信息
    private FeedInfo feedInfo;
    /**
     * Created on the first share tap and reused afterwards; a tap while it is showing only
     * dismisses it.
     */
    private ShareBottomMenu shareMenu;
    // 分享的文章id
    private String shareArticleId = null;
    /**
     * Overlay whose margins follow the keyboard: they are zeroed when input starts and set back to
     * the 12 and 35 dimens when the keyboard closes.
     */
    private LinearLayout infoLayout;
    /**
     * Made visible and updated by download progress broadcasts, and hidden on finish or failure.
     */
    private CustomProgressView progressView;
    /**
     * One receiver for the download progress, finish, failure and share-refresh actions; it is
     * created once and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_landscape_feed_video);

        // The Intent must carry a serializable FeedInfo under "feedInfo", because initViews and
        // bindFeedInfo dereference it at once. videoPosition defaults to 0, which means play from
        // the start.
        feedInfo = (FeedInfo) getIntent().getSerializableExtra("feedInfo");
        videoPosition = getIntent().getIntExtra("videoPosition", 0);

        // Views must be bound before downloadVideo, since the load callback checks videoPlayerView
        // and playVideo uses it.
        initViews();
        downloadVideo();

        registerReceivers();
    }

    /**
     * Playback starts only from onSuccess. Progress updates are ignored, and a failure only shows
     * the error message, leaving the player idle.
     */
    private void downloadVideo(){
        LibDynamicLoader libDynamicLoader =
                new LibDynamicLoader(mActivity, LiveHallFragment.LIVE_CACHE_NAME, true);
        libDynamicLoader.load(mActivity, new DownloadCallback() {
            @Override
            public void onProgressChanged(String uniqueKey, long countLength, long currentProgress) {

            }

            @Override
            public void onSuccess(String uniqueKey, File resourceFile) {
                // onDestroy nulls videoPlayerView, so a load that finishes after destruction is
                // dropped here.
                if (videoPlayerView == null) {
                    return;
                }
                playVideo(feedInfo);
            }

            @Override
            public void onFail(String uniqueKey, String errorMsg) {
                ToastUtils.showBottom(mActivity, errorMsg);
            }
        });
    }

    /**
     * Configures caching, keep-screen-on, auto-play and looping. It then builds a local source
     * from the absolute form of the feed's video URL with its cover image, and seeks to the saved
     * position.
     */
    private void playVideo(FeedInfo info){
        videoPlayerView.setPlayingCache(true, StoragePaths.videoPlayerCacheDir, 300, 1024L);
        videoPlayerView.setKeepScreenOn(true);
        videoPlayerView.setAutoPlay(true);
        videoPlayerView.setCirclePlay(true);
        AliyunLocalSource.AliyunLocalSourceBuilder sourceBuilder = new AliyunLocalSource.AliyunLocalSourceBuilder();
        sourceBuilder.setSource(ChatMessageUtils.toAbsoluteUrl(info.getVideoUrl()));
        sourceBuilder.setTitle("");
        sourceBuilder.setCoverPath(info.getCoverImgUrl());
        AliyunLocalSource localSource = sourceBuilder.build();
        // A static field, so the value stays set for any later reader of PlayerConfig; it is
        // assigned before setLocalSource.
        PlayerConfig.sourceType = "localSource";
        videoPlayerView.setLocalSource(localSource);
        // A position of 0 skips seeking, which is the case for a launch without the extra.
        if(videoPosition>0){
            videoPlayerView.seekTo(videoPosition);
        }
    }

    private void initViews() {
        videoPlayerView = findViewById(R.id.ali_video_player_view_landscape_feed_video);
        backButton = findViewById(R.id.iv_landscape_feed_video_back);
        downloadButton = findViewById(R.id.iv_landscape_feed_video_download);
        // The comment bar is built in code from the activity, not looked up in the layout.
        commentInputBar = new CommentBottomBar(mActivity);
        infoLayout = findViewById(R.id.ll_landscape_feed_infos);
        progressView = findViewById(R.id.view_landscape_feed_video_progress);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitVideo();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen shows no progress of its own; progressView is updated only by the
                // download broadcasts handled in registerReceivers.
                FeedActionHelper.downloadVideo(mActivity, feedInfo.getVideoUrl(), feedInfo.getArticleId()
                        , feedInfo.getExt01(), "");
            }
        });

        bindFeedInfo(feedInfo);
    }

    /**
     * Prepares the comment bar for one feed: it hides the comment counter, fills the like and
     * share counts, and wires the share, send, like, keyboard and input-start listeners, which all
     * capture the same info object.
     */
    private void bindFeedInfo(final FeedInfo info){
        final String likeCountStr = info.getLikeCount();

        commentInputBar.setBarVisibility(View.VISIBLE);
        commentInputBar.setTopFunVisibility(View.VISIBLE);
        commentInputBar.getCommentCountView().setVisibility(View.GONE);
        commentInputBar.setOnKeyBoardHeightChangeListener(new BottomBarListeners.KeyBoardHeightChangeListener() {
            @Override
            public void onKeyboardClosed() {
                if(commentInputBar!=null){
                    commentInputBar.hideInput();
                }
                // Sets the overlay back to left 12 and bottom 35 dimens; onStartInput zeroes these
                // margins, so the two listeners work as a pair.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
                layoutParams.setMargins(mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_12)
                        , 0, 0, mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_35));
                infoLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onKeyboardHeightChanged(boolean z, boolean z1, int i, String s) {

            }
        });

        commentInputBar.getLikedCountView().setText(likeCountStr);
        // The share count is shown only when hotStatus equals "2"; any other value, including
        // null, hides it and clears its text.
        if(TextUtils.equals("2", info.getHotStatus())){
            commentInputBar.getShareCountView().setVisibility(View.VISIBLE);
            commentInputBar.getShareCountView().setText(info.getShareCount());
        }else{
            commentInputBar.getShareCountView().setVisibility(View.GONE);
            commentInputBar.getShareCountView().setText("");
        }

        // 获取当前的点赞状态
        final boolean liked = info.isLike();
        // 更新点赞按钮的图标和文字颜色
        updateLikeState(commentInputBar.getLikedCountView(), liked);

        // 分享
        commentInputBar.setShareViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu(info);
            }

        });
        // 评论
        commentInputBar.setSendViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment shows a prompt toast instead of sending a request.
                String commentStr = commentInputBar.takeComment();
                if(!TextUtils.isEmpty(commentStr)){
                    sendComment(info.getArticleId(), commentStr);
                }else{
                    ToastUtils.showBottom(mActivity, "请输入评论内容");
                }
            }
        });
        // 点赞
        commentInputBar.setLikeViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleLike reads the like state from info at click time, so each tap starts from
                // the state left by the last successful toggle.
                toggleLike(info);
            }
        });
        commentInputBar.setOnStartInputStateListener(new BottomBarListeners.StartInputStateListener() {
            @Override
            public void onStartInput() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                infoLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Works as a toggle. An existing menu that is showing is only dismissed; otherwise the menu is
     * created once if needed and shown at the bottom of the decor view.
     */
    private void showShareMenu(final FeedInfo info){
        if(shareMenu!=null){
            if(shareMenu.isShowing()){
                shareMenu.dismiss();
                return;
            }
        }else{
            shareMenu = new ShareBottomMenu(mActivity);
            shareMenu.setFocusable(true);
        }
        View contentView = mActivity.getWindow().getDecorView();
        shareMenu.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // The click listener is set again on every show, so it captures the info passed this time.
        shareMenu.setOnBottomMenuClickListener(new ShareBottomMenu.OnShareMenuClickListener() {
            @Override
            public void onShareTypeSelected(int type) {
                // Kept in a field because the shared shareListener reports the share for the
                // article picked most recently.
                shareArticleId = info.getArticleId();
                // Types 0 to 2 send the same webpage content through different ShareHelper
                // methods, and results go to shareListener. Type 3 forwards an HTML chat message
                // and the article id to TransmitActivity. Any other type does nothing.
                if (type == 0) {
                    SharedContent content = new SharedContent(SharedContentType.WEBPAGE, "示例内容", info.getContent(),
                            info.getShareUrl(), info.getCoverImgUrl());
                    ShareHelper.shareToWechat(mActivity, content, shareListener);
                } else if (type == 1) {
                    SharedContent content = new SharedContent(SharedContentType.WEBPAGE, "示例内容", info.getContent(),
                            info.getShareUrl(), info.getCoverImgUrl());
                    ShareHelper.shareToWechatMoments(mActivity, content, shareListener);
                } else if (type == 2) {
                    SharedContent content = new SharedContent(SharedContentType.WEBPAGE, "示例内容", info.getContent(),
                            info.getShareUrl(), info.getCoverImgUrl());
                    ShareHelper.shareToSinaWeibo(mActivity, content, shareListener);
                } else if (type == 3) {
                    Intent intent = new Intent(mActivity, TransmitActivity.class);
                    intent.putExtra("chatMessage", JSON.toJSONString(
                            ChatMessageFactory.createHtmlMessage(mActivity, "",
                            info.getShareUrl(), "示例内容", info.getContent(), info.getCoverImgUrl())));
                    intent.putExtra("articleId", info.getArticleId());
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows a cancelable loading dialog and posts the comment. On success it adds one to the
     * counter; on failure it toasts the server message, or a default text when that message is
     * empty.
     */
    private void sendComment(String articleId, String content){
        final LoadingDialog loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        BusinessLogic.createFeedComment(content, articleId, null, null, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                FeedComment comment = (FeedComment) o;
                onCommentSent(comment);
            }

            /**
             * 评论发送成功
             * @param comment
             */
            public void onCommentSent(FeedComment comment) {
                loadingDialog.dismiss();
                // 更新评论数
                updateCommentCount(true, "1");
            }

            @Override
            public void onFail(int statusCode, String message) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message)?"评论失败":message);
            }
        });
    }

    // 按给定数值增加或减少评论数
    public void updateCommentCount(boolean isAddPlus, String commentCountStr) {
        int mCommentCountNum = 0;

        try {
            mCommentCountNum = Integer.valueOf(commentInputBar.getCommentCountView().getText().toString());
            if (isAddPlus) {
                mCommentCountNum = mCommentCountNum + Integer.valueOf(commentCountStr);
            } else {
                mCommentCountNum = mCommentCountNum - Integer.valueOf(commentCountStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        commentInputBar.getCommentCountView().setText(mCommentCountNum + "");
    }

    // 点赞与取消点赞操作
    private void toggleLike(final FeedInfo feedInfo){
        final boolean liked = feedInfo.isLike();
        final String likeCountStr = feedInfo.getLikeCount();

        BusinessLogic.fetchSimpleJson(feedInfo.getArticleId(), new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                JSONObject jsonObject = (JSONObject) o;
                onLikeResult(jsonObject);
            }

            // The response content is not read; the new count is derived locally. For example,
            // liked with "10" gives "9", not liked with "7" gives "8", and not liked with an empty
            // count gives "1".
            public void onLikeResult(JSONObject jsonObject) {
                if (liked) {
                    int likeCount = Integer.valueOf(likeCountStr) - 1;
                    if (likeCount == 0) {
                        commentInputBar.getLikedCountView().setText("0");
                    } else {
                        commentInputBar.getLikedCountView().setText("" + likeCount);
                    }
                } else {
                    if (TextUtils.isEmpty(likeCountStr)) {
                        commentInputBar.getLikedCountView().setText("1");
                    } else {
                        int likeCount = Integer.valueOf(likeCountStr) + 1;
                        commentInputBar.getLikedCountView().setText("" + likeCount);
                    }
                }
                feedInfo.setLike(!liked);
                // The model keeps the displayed text, so the next toggle starts from it.
                feedInfo.setLikeCount(commentInputBar.getLikedCountView().getText().toString());

                updateLikeState(commentInputBar.getLikedCountView(), feedInfo.isLike());
            }

            @Override
            public void onFail(int statusCode, String message) {
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message)?"操作失败，请稍后再试":message);
            }
        });
    }

    /**
     * Chooses the blue or white icon by like state and gives it its minimum size as bounds, which
     * setCompoundDrawables needs because it uses the bounds as they are set. The text is white in
     * both cases.
     */
    private void updateLikeState(TextView likeView, boolean isLiked) {
        if (isLiked) {
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_feed_liked_it_blue);
            drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())); //设置边界
            likeView.setCompoundDrawables(null, drawable, null, null);
            likeView.setTextColor(mActivity.getResources().getColor(R.color.common_white));
        } else {
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_feed_like_it_white);
            drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())); //设置边界
            likeView.setCompoundDrawables(null, drawable, null, null);
            likeView.setTextColor(mActivity.getResources().getColor(R.color.common_white));
        }
    }

    /**
     * One callback for the share types 0 to 2. On completion it reports the share for
     * shareArticleId, and a successful report sends the refresh broadcast that this activity's own
     * receiver answers by reloading the share count.
     */
    PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int arg1, Throwable arg2) {
            Logger.logDebug("FeedAdapter", "onError, platform = " + platform + ", arg1 = " + arg1);
            ToastUtils.showBottom(mActivity, "分享失败");
        }

        @Override
        public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
            // 上报分享后发送刷新广播
            BusinessLogic.reportShare(shareArticleId, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    JSONObject jsonObject = (JSONObject) o;
                    sendRefreshBroadcast(jsonObject);
                }

                @Override
                public void onFail(int statusCode, String message) {

                }

                // The response JSON is not used; the broadcast carries no extras and only signals
                // a refresh.
                public void sendRefreshBroadcast(JSONObject jsonObject){
                    Intent intent = new Intent("com.oblerio.yixin.feed_refresh_eka_list");
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int arg1) {
            ToastUtils.showBottom(mActivity, "分享取消");
        }
    };

    /**
     * 退出视频播放
     */
    private void exitVideo(){
        Intent intent = new Intent();
        intent.putExtra("videoPosition", videoPlayerView.getCurrentPosition());
        setResult(Activity.RESULT_OK, intent);

        if (videoPlayerView != null) {
            videoPlayerView.pause();
        }
        mActivity.finish();
    }

    @Override
    public void onBackPressed() {
        exitVideo();
    }

    @Override
    protected void onDestroy() {
        // Destroys the player and nulls the field that the load callback checks, then unregisters
        // the receiver if one was created.
        super.onDestroy();
        if(videoPlayerView!=null){
            videoPlayerView.destroy();
            videoPlayerView = null;
        }
        if(downloadReceiver!=null){
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Creates the receiver only once and registers it with LocalBroadcastManager for four actions,
     * so only broadcasts sent within this app process arrive.
     */
    protected void registerReceivers() {
        if(downloadReceiver==null){
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_progress")) {
                        final String articleId = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        final String position = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
                        int progress = intent.getIntExtra("com.oblerio.yixin.feed_info_download_video_progress", -1);
                        // A progress broadcast without a position extra is ignored, and one
                        // without a progress value (default -1) leaves the bar unchanged. Progress
                        // is shown whatever article id it carries.
                        if (TextUtils.isEmpty(position)) {
                            return;
                        }
                        if (progress != -1) {
                            progressView.setVisibility(View.VISIBLE);
                            progressView.setProgress(progress);
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_finished")) {
                        String articleId = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        String fileName = intent.getStringExtra("com.oblerio.yixin.feed_info_video_file_name");
                        String localFilePath = intent.getStringExtra("com.oblerio.yixin.feed_info_download_video_local_path");
                        String position = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
                        boolean bSaveToPhone = intent.getBooleanExtra("com.oblerio.yixin.feed_info_download_video_save_to_phone", true);
                        progressView.setVisibility(View.GONE);
                        // When a mark file exists for the article, the video counts as already
                        // saved and only a toast appears; otherwise FeedActionHelper saves the
                        // local file.
                        if(ChatMessageUtils.hasMarkFile(articleId)){
                            ToastUtils.showBottom(mActivity, "已保存");
                            return;
                        }
                        FeedActionHelper.saveVideoToPhone(mActivity, localFilePath, articleId);
                    } else if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_failed")) {
                        ToastUtils.showBottom(mActivity, "下载失败，请稍后再试");
                        progressView.setVisibility(View.GONE);
                    } else if (intent.getAction().equals("com.oblerio.yixin.feed_refresh_eka_list")) {
                        // Reloads the feed detail on each refresh broadcast and shows its share
                        // count, or "0" when that count is empty.
                        BusinessLogic.loadFeedDetail(feedInfo.getArticleId(), "10", "3", new ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                FeedDetailInfo info = (FeedDetailInfo) o;
                                updateShareCount(info);
                            }

                            @Override
                            public void onFail(int statusCode, String message) {

                            }

                            public void updateShareCount(FeedDetailInfo info) {
                                if(TextUtils.isEmpty(info.getShareCount())){
                                    commentInputBar.getShareCountView().setText("0");
                                }else{
                                    commentInputBar.getShareCountView().setText(info.getShareCount());
                                }
                            }
                        });
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblerio.yixin.feed_info_download_video_progress");
        intentFilter.addAction("com.oblerio.yixin.feed_info_download_video_finished");
        intentFilter.addAction("com.oblerio.yixin.feed_info_download_video_failed");
        intentFilter.addAction("com.oblerio.yixin.feed_refresh_eka_list");

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback on return, pairing with onStop, which stops the player.
        if (videoPlayerView != null) {
            videoPlayerView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayerView != null) {
            videoPlayerView.stop();
        }
    }
}
