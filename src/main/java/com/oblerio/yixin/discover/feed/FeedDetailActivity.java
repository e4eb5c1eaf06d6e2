/*
 * Shows one feed post's detail together with its comments. onCreate reads feedId from the
 * launching intent and builds the views. loadDetail then fetches the post with a first page of
 * twenty comments, and showFeedDetail builds a header view and a comment adapter from it.
 * loadComments fetches further pages, both when the list asks for more and once automatically when
 * the stated count exceeds the first page. A local broadcast receiver tracks video download
 * progress, completion and failure, and on back the header's result intent plus the current
 * comments go back to the caller with RESULT_OK.
 */
package com.oblerio.yixin.discover.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.BottomBarListeners;
import com.oblerio.yixin.core.model.FeedComment;
import com.oblerio.yixin.core.model.FeedDetailInfo;
import com.oblerio.yixin.discover.feed.ninegridiview.NineGridView;

import java.io.Serializable;
import java.util.List;

/**
 * 朋友圈详情页
 */
public class FeedDetailActivity extends SlideAnimActivity {

    /**
     * Order matters: loadDetail shows loadingDialog, and its failure path uses noResultView and
     * keyboardWatcher, all of which initViews creates, so initViews must run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_detail);
        setupTitleBar();
        // The image loader is set through a static setter on NineGridView, before any header grid
        // is built.
        NineGridView.setImageLoader(new FeedImageLoader());


        if (getIntent() != null) {
            // feedId stays null when there is no intent. It is used for the detail request, for
            // matching download broadcasts and by the comment adapter.
            feedId = getIntent().getStringExtra("feedId");
        }

        initViews();
        loadDetail(feedId);
        registerDownloadReceiver();
    }


    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("动态详情");
        titleBar.alignTitleLeft();
        // Back goes through onBackPressed, so the result intent is set there.
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        noResultView = findViewById(R.id.view_no_result);
        keyboardWatcher = new BottomBarListeners(mActivity);
        keyboardWatcher.setBottomBarVisibility(View.VISIBLE);
        keyboardWatcher.setTopFunVisibility(View.GONE);
        keyboardWatcher.setOnKeyBoardHeightChangeListener(new BottomBarListeners.KeyBoardHeightChangeListener() {
            @Override
            public void onKeyboardHeightChanged(boolean keyBoardState, boolean isBottowFunShow, int topFunViewState, String outContent) {

            }

            @Override
            public void onKeyboardClosed() {
                // Closing the keyboard resets the comment input bar.
                if (keyboardWatcher != null) {
                    keyboardWatcher.resetInput();
                }
            }
        });

        commentListView = findViewById(R.id.activity_feed_detail_comment_list_view);
        commentListView.setRefreshMode(1);
        commentListView.setLoadMoreThreshold(0);
        // Pull refresh only stops its indicator; only the load-more gesture fetches data, and it
        // does so with the loading dialog shown.
        commentListView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                commentListView.stopRefresh();
            }

            @Override
            public void onLoading() {
                commentListView.startLoading();
                loadComments(true);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private LoadingDialog loadingDialog;
    private FeedDetailHeaderView header;
    private FeedCommentAdapter commentAdapter;
    private BottomBarListeners keyboardWatcher;

    private RefreshableListView commentListView;
    private View noResultView;
    private String feedId;
    private BroadcastReceiver downloadReceiver;
    /**
     * Page size sent with both the detail request and each comment page.
     */
    private int pageSize = 20;

    private void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Progress applies only to this post and only when no ad video position is
                    // given; the progress value is -1 when its extra is absent.
                    if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_progress")) {
                        String articleId = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        int progress = intent.getIntExtra("com.oblerio.yixin.feed_info_download_video_progress", -1);
                        String adVideoPosition = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");

                        if (header != null && articleId != null && articleId.equals(feedId)) {
                            if (TextUtils.isEmpty(adVideoPosition)) {
                                header.showVideoProgress(progress);
                            }
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_finished")) {
                        String articleId = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        intent.getStringExtra("com.oblerio.yixin.feed_info_video_file_name");
                        String localPath = intent.getStringExtra("com.oblerio.yixin.feed_info_download_video_local_path");
                        String adVideoPosition = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
                        // isSaveToPhone defaults to true when the extra is missing, so a finished
                        // download without it is saved rather than played.
                        boolean isSaveToPhone = intent.getBooleanExtra("com.oblerio.yixin.feed_info_download_video_save_to_phone", true);

                        // For this post without an ad position, the header gets onVideoLoadError;
                        // after that, onVideoLoadFailed is called on the header for any article
                        // whenever a header exists.
                        if (header != null && articleId != null && articleId.equals(feedId)) {
                            if (TextUtils.isEmpty(adVideoPosition)) {
                                header.onVideoLoadError(localPath);
                            }
                        }
                        // 视频加载终止
                        if (header != null) {
                            header.onVideoLoadFailed(localPath);
                        }
                        // Without a local path there is nothing to play or save.
                        if (TextUtils.isEmpty(localPath)) {
                            return;
                        }
                        // A download meant for playback is played at once and reported as an
                        // article click.
                        if (!isSaveToPhone) {       // 播放视频
                            ChatMessageUtils.playVideo(mActivity, localPath);
                            DataReportManager.getInstance().reportArticleClick(articleId);
                            return;
                        }

                        // 保存到手机
                        if (ChatMessageUtils.hasMarkFile(articleId)) {
                            ToastUtils.showBottom(mActivity, "已保存");
                        } else {
                            FeedActionHelper.saveVideoToPhone(mActivity, localPath, articleId);
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_failed")) {
                        // The failure toast shows for any article; progress is hidden only for
                        // this post without an ad position.
                        ToastUtils.showBottom(mActivity, "加载失败，请稍后再试");
                        String articleId = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        String adVideoPosition = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
                        if (header != null && articleId != null && articleId.equals(feedId)) {
                            if (TextUtils.isEmpty(adVideoPosition)) {
                                header.hideVideoProgress();
                            }
                        }
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblerio.yixin.feed_info_download_video_progress");
        intentFilter.addAction("com.oblerio.yixin.feed_info_download_video_finished");
        intentFilter.addAction("com.oblerio.yixin.feed_info_download_video_failed");

        // Registered with the activity's LocalBroadcastManager; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(downloadReceiver, intentFilter);
    }


    private void loadDetail(String feedId) {
        // The dialog is dismissed in onFail or, on success, inside showFeedDetail's posted task.
        loadingDialog.show();
        BusinessLogic.loadFeedDetail(feedId, String.valueOf(pageSize), "3", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleDetail((FeedDetailInfo) obj);
            }

            private void handleDetail(FeedDetailInfo feedDetailInfo) {
                showFeedDetail(feedDetailInfo);
            }

            @Override
            public void onFail(int resultCode, final String message) {
                loadingDialog.dismiss();
                // A -1 result whose message contains 删除 (deleted) is treated as a removed post:
                // the empty view is shown and the comment bar is hidden, with no toast.
                if (resultCode == -1 && !TextUtils.isEmpty(message) && message.contains("删除")) {
                    noResultView.setVisibility(View.VISIBLE);
                    keyboardWatcher.setBottomBarVisibility(View.GONE);
                    return;
                }

                String msg = "获取详情失败，请稍后再试";
                if (!TextUtils.isEmpty(message)) {
                    msg = message;
                }
                ToastUtils.showBottom(mActivity, msg);
            }
        });
    }

    private void showFeedDetail(final FeedDetailInfo feedDetailInfo) {
        // Posting to the list view runs the work on the UI thread, where the header and adapter
        // can be built.
        commentListView.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                if (feedDetailInfo == null) {
                    noResultView.setVisibility(View.VISIBLE);
                    return;
                }
                header = new FeedDetailHeaderView(mActivity, feedDetailInfo);
                commentListView.addHeaderView(header.getHeaderView());

                commentAdapter = new FeedCommentAdapter(mActivity, null, feedId, keyboardWatcher, header);
                commentAdapter.setDetailInfo(feedDetailInfo);

                commentListView.setAdapter(commentAdapter);
                // Without comments the header section stays visible, the list switches to refresh
                // mode 3 and shows its no-more-data footer.
                if (feedDetailInfo.getCommentList() == null || feedDetailInfo.getCommentList().isEmpty()) {
                    header.setHeaderVisibility(View.VISIBLE);
                    commentListView.setRefreshMode(3);
                    commentListView.showNoMoreData();
                } else {
                    header.updateCommentCount(true, feedDetailInfo.getCommentCount());
                    header.setHeaderVisibility(View.GONE);
                    commentAdapter.addAll(feedDetailInfo.getCommentList());
                    // If the stated count exceeds what arrived, the next page is fetched quietly;
                    // for example, count "45" with 20 comments loaded gives 45 > 20 and one more
                    // request. The count must be numeric text here, because Integer.parseInt
                    // throws otherwise.
                    if (!TextUtils.isEmpty(feedDetailInfo.getCommentCount())
                            && feedDetailInfo.getCommentList() != null
                            && Integer.parseInt(feedDetailInfo.getCommentCount()) > feedDetailInfo.getCommentList().size()) {
                        loadComments(false);
                    }
                }
            }
        });
    }


    private void loadComments(final boolean showLoading) {
        // The cursor is the ID of the last comment the adapter holds, or null when it holds none.
        // After 20 comments, the twentieth comment's ID is sent. commentAdapter must already
        // exist, so this relies on showFeedDetail having run.
        String commentId = (commentAdapter.getData() != null && !commentAdapter.getData().isEmpty())
                ? commentAdapter.getData().get(commentAdapter.getCount() - 1).getCommentId() : null;
        if (showLoading) {
            loadingDialog.show();
        }
        BusinessLogic.getTopFeedComments(feedId, "3", commentId,
                String.valueOf(pageSize), new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleComments((List<FeedComment>) obj);
                    }

                    private void handleComments(List<FeedComment> comments) {
                        loadingDialog.dismiss();
                        commentListView.finishLoading(false);
                        // An empty page means the end; the toast appears only for user-triggered
                        // loads, so the automatic fetch stays silent.
                        if (comments == null || comments.isEmpty()) {
                            if (showLoading) {
                                ToastUtils.showBottom(mActivity, "没有更多评论了");
                            }
                            return;
                        }
                        // New comments are appended after those already shown.
                        commentAdapter.addAll(comments);
                    }

                    @Override
                    public void onFail(int resultCode, final String message) {
                        // Failure also releases the dialog and the loading footer before the
                        // message is shown.
                        loadingDialog.dismiss();
                        commentListView.finishLoading(false);

                        String msg = "获取评论失败，请稍后再试";
                        if (!TextUtils.isEmpty(message)) {
                            msg = message;
                        }
                        ToastUtils.showBottom(mActivity, msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard is cleared and the download receiver removed as the activity goes away.
        keyboardWatcher.clearSoftKeyboard();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onBackPressed() {
        if (header != null) {
            CommonUtils.hideKeyboard(header.getHeaderView());
        }
        // A result is set only once the detail has loaded and a header exists. The comment list is
        // added so the caller's onActivityResult can copy it into its own item. Without a header,
        // the activity closes with no result set.
        if (getHeader() != null) {
            Intent intent = getHeader().buildResultIntent();
            if (commentAdapter != null) {
                intent.putExtra("feedCommentInfo", (Serializable) commentAdapter.getData());
            }
            mActivity.setResult(RESULT_OK, intent);
            mActivity.finish();
        }
        // super.onBackPressed still runs, including after finish() in the branch above.
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is passed to the header and the comment adapter before normal dispatch, so
        // they also see touches that child views consume.
        if (header != null) {
            header.recordTouchPosition(ev);
        }
        if (commentAdapter != null) {
            commentAdapter.recordTouch(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    public FeedDetailHeaderView getHeader() {
        return header;
    }


    /**
     * Bridges NineGridView's image loading to FrescoImageLoader by URL.
     */
    private class FeedImageLoader implements NineGridView.ImageLoader {

        @Override
        public void load(Context context, SimpleDraweeView imageView, String picUrl) {
            FrescoImageLoader.loadUrl(picUrl, imageView);
        }
    }
}
