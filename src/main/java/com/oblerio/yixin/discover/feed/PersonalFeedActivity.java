/*
 * Lists the feeds posted by one account, or by the signed-in user when no targetAccountId is
 * given, in a load-more RecyclerView. loadFeeds pages through BusinessLogic with the last shown
 * article id as the cursor, picking the Eka-only endpoint when the isOnlyEka extra is set, and
 * onFeedsLoaded or onFeedsLoadFailed update the list and loading state. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, mirrors video download progress
 * onto the matching row. Results from the detail screen, opened with request code 403, remove a
 * deleted feed or refresh its counts.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.component.recyclerview.WRecyclerView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.core.model.FeedViewType;
import com.oblerio.yixin.discover.feed.ninegridiview.NineGridView;

import java.util.List;
import java.util.Map;

public class PersonalFeedActivity extends SlideAnimActivity {

    private FeedAdapter feedAdapter;

    private WRecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;

    private LoadingDialog loadingDialog;

    private View emptyView;

    /**
     * Null or empty means the signed-in user's own feeds; it is passed as is to both feed
     * endpoints.
     */
    private String targetAccountId;

    private BroadcastReceiver downloadReceiver;

    /**
     * Page size sent with every request; the first load and each load-more ask for this many
     * feeds.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_feed);
        // Installs a static image loader for NineGridView that loads each grid image URL with
        // FrescoImageLoader.
        NineGridView.setImageLoader(new DraweeImageLoader());
        targetAccountId = getIntent().getStringExtra("targetAccountId");
        initTitle();
        initViews();
        // loadFeeds needs feedAdapter and loadingDialog, so initViews must run before this first
        // page request.
        loadFeeds(false);
        registerDownloadReceiver();
    }

    private void initTitle() {
        TitleBar titleBar = new TitleBar(this);
        // The own-feeds title is used when no target is given or the target is the signed-in
        // account; other accounts get one of two titles depending on isOnlyEka mode.
        if (TextUtils.isEmpty(targetAccountId) || SessionStore.getAccountId(mActivity).equals(targetAccountId)) {
            titleBar.setTitle("我发布的动态");
        }else {
            if (isOnlyEkaMode()){
                titleBar.setTitle("Ta发布的医咖视频");
            }else {
                titleBar.setTitle("Ta发布的动态");
            }
        }
        titleBar.alignTitleLeft();
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        emptyView = findViewById(R.id.view_no_result);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Swipe-to-refresh is turned off; the list only grows through the load-more listener set
        // in initListeners.
        refreshLayout.setEnabled(false);
        layoutManager = new LinearLayoutManager(mActivity);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, 1);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        feedAdapter = new FeedAdapter(mActivity, recyclerView);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.setItemViewCacheSize(-1);
        // Detail is opened for result with request code 403, which onActivityResult matches to
        // apply deletes and count changes.
        feedAdapter.setOnItemClickListener(new FeedAdapter.OnFeedItemClickListener() {
            @Override
            public void onItemClick(FeedInfo feed) {
                ActivityUtils.startFeedDetailActivity(null, mActivity, feed.getArticleId(), 403);
            }
        });
        initListeners();
    }

    private void initListeners() {
        recyclerView.setWRecyclerListener(new WRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadFeeds(true);
            }
        });
    }

    /**
     * Called after a load-more response, success or failure, to end any refresh or load-more
     * spinner and keep pull-to-refresh off.
     */
    private void resetRefreshState(){
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (recyclerView.isLoadingMore()) {
            recyclerView.finishLoadMore();
        }
        recyclerView.setPullRefresh(false);
    }

    private void registerDownloadReceiver(){
        // The receiver is created only once, but the registration below runs on every call.
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_progress")) {
                        String feedId = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        String position = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
                        int videoLoadProgress = intent.getIntExtra("com.oblerio.yixin.feed_info_download_video_progress", -1);
                        // The position extra is parsed with Integer.valueOf, so a non-numeric
                        // value throws NumberFormatException; rows that are not on screen are
                        // skipped.
                        if (feedAdapter != null && !TextUtils.isEmpty(position)) {
                            FeedAdapter.VideoViewHolder holder = findFeedViewHolder(recyclerView, Integer.valueOf(position));
                            if (holder != null) {
                                // A progress of -1 is the default when the extra is absent, and
                                // then the row is left unchanged.
                                if (videoLoadProgress != -1) {
                                    holder.playIcon.setVisibility(View.INVISIBLE);
                                    holder.uploadProgress.setVisibility(View.VISIBLE);
                                    holder.uploadProgress.setProgress(videoLoadProgress);
                                }
                            }
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_finished")) {
                        String feedId = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        String fileName = intent.getStringExtra("com.oblerio.yixin.feed_info_video_file_name");
                        String localPath = intent.getStringExtra("com.oblerio.yixin.feed_info_download_video_local_path");
                        String position = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
                        // Without this extra the download is treated as a save to the phone rather
                        // than a play request.
                        boolean isSaveVideoToPhone = intent.getBooleanExtra("com.oblerio.yixin.feed_info_download_video_save_to_phone", true);
                        if (feedAdapter != null && !TextUtils.isEmpty(position)) {
                            FeedAdapter.VideoViewHolder holder = findFeedViewHolder(recyclerView, Integer.valueOf(position));
                            if (holder != null) {
                                holder.uploadProgress.setVisibility(View.GONE);
                                holder.playIcon.setVisibility(View.VISIBLE);
                            }
                            // The row's progress bar is reset even when no local path arrived;
                            // only the play or save step is skipped.
                            if (TextUtils.isEmpty(localPath)) {
                                return;
                            }
                            if (!isSaveVideoToPhone) {
                                ChatMessageUtils.playVideo(mActivity, localPath);
                            } else {
                                // When ChatMessageUtils already has a mark file for this feed id,
                                // only a saved toast is shown and the video is not saved again.
                                if (ChatMessageUtils.hasMarkFile(feedId)) {
                                    ToastUtils.showBottom(mActivity, "已保存");
                                } else {
                                    FeedActionHelper.saveVideoToPhone(mActivity, localPath, feedId);
                                }
                            }
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_failed")) {
                        // The failure toast is shown for every failed broadcast, even when no
                        // matching row is found.
                        ToastUtils.showBottom(mActivity, "加载失败，请稍后再试");
                        String feedId = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        String position = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
                        if (feedAdapter != null && !TextUtils.isEmpty(position)) {
                            FeedAdapter.VideoViewHolder holder = findFeedViewHolder(recyclerView, Integer.valueOf(position));
                            if (holder != null) {
                                holder.uploadProgress.setVisibility(View.GONE);
                                holder.playIcon.setVisibility(View.VISIBLE);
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
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Returns the video row holder only when the position is inside the adapter's range and
     * RecyclerView has a holder for it; otherwise null.
     */
    private FeedAdapter.VideoViewHolder findFeedViewHolder(RecyclerView recyclerView, int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            return null;
        }
        // Valid positions run from 0 to itemCount - 1; with 10 items, position 10 or -1 returns
        // null.
        if (position < 0 || position > recyclerView.getAdapter().getItemCount() - 1) {
            return null;
        }
        // The cast assumes the row at this position is a video row; a holder of another type
        // throws ClassCastException.
        FeedAdapter.VideoViewHolder holder = (FeedAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // Holder is not on screen; empty the recycled view pool
            RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
            RecyclerView.ViewHolder viewHolder = pool.getRecycledView(FeedViewType.FEED_TYPE_WORD_VIDEO.ordinal());
            try {
                pool.putRecycledView(viewHolder);
            } catch (Exception e) {
            }
            pool.clear();
        }
        return holder;
    }

    private void loadFeeds(final boolean isLoadMore){
        // The blocking loading dialog is shown only for the first page; load-more shows no dialog.
        if (!isLoadMore) {
            loadingDialog.show();
        }
        // The cursor is the article id of the last feed in the adapter, or null for the first
        // page; after a first page of 10 feeds, the next request sends the tenth feed's id.
        String offset = null;
        if (feedAdapter.getItemCount() > 0) {
            offset = feedAdapter.getFeedList().get(feedAdapter.getItemCount() - 1).getArticleId();
        }
        // Both endpoints take the same offset, page size and account arguments and report through
        // the same two handlers; isOnlyEka picks which one is called.
        if (!isOnlyEkaMode()){
            BusinessLogic.loadFeedListPage(offset, String.valueOf(pageSize), targetAccountId, new ResultCallback<List<FeedInfo>>() {

                @Override
                public void onSuccess(List<FeedInfo> data) {
                    handleFeeds(data);
                }

                private void handleFeeds(List<FeedInfo> feeds) {
                    onFeedsLoaded(feeds, isLoadMore);
                }

                @Override
                public void onFail(int code, String message) {
                    onFeedsLoadFailed(message, isLoadMore);
                }

            });
        }else {
            BusinessLogic.getFeedInfoList(offset, String.valueOf(pageSize), targetAccountId, new ResultCallback<List<FeedInfo>>() {

                @Override
                public void onSuccess(List<FeedInfo> data) {
                    handleFeeds(data);
                }

                private void handleFeeds(List<FeedInfo> feeds) {
                    onFeedsLoaded(feeds, isLoadMore);
                }

                @Override
                public void onFail(int code, String message) {
                    onFeedsLoadFailed(message, isLoadMore);
                }

            });
        }
    }

    /**
     * Read from the launching intent on every call, defaulting to false when the extra is missing.
     */
    private boolean isOnlyEkaMode(){
        if (getIntent() == null){
            return false;
        }
        return getIntent().getBooleanExtra("isOnlyEka",false);
    }

    private void onFeedsLoaded(List<FeedInfo> feeds,boolean isLoadMore) {
        loadingDialog.dismiss();
        // An empty or null first page shows the empty view, disables load-more and appends
        // nothing.
        if (feeds == null || feeds.isEmpty()) {
            if (!isLoadMore) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setPullLoadEnable(false);
                return;
            }
        }
        if (isLoadMore) {
            resetRefreshState();
        }
        feedAdapter.appendFeeds(feeds);
        // When the first page holds exactly one feed, the decoration at index 0, the divider added
        // in initViews, is removed.
        if (!isLoadMore && feeds.size() == 1) {
            recyclerView.removeItemDecorationAt(0);
        }

    }

    /**
     * The server message is shown when present, otherwise a generic retry text.
     */
    private void onFeedsLoadFailed(String msg,boolean isLoadMore) {
        loadingDialog.dismiss();
        if (isLoadMore) {
            resetRefreshState();
        }
        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "获取失败，请稍后再试" : msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 403) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String deleteFeedId = data.getStringExtra("deletedFeedId");
                if (!TextUtils.isEmpty(deleteFeedId)) {
                    // Only the first feed with the deleted id is removed; the list is redrawn even
                    // when none matched.
                    for (int i = 0; i < feedAdapter.getFeedList().size(); i++) {
                        if (deleteFeedId.equals(feedAdapter.getFeedList().get(i).getArticleId())) {
                            feedAdapter.getFeedList().remove(feedAdapter.getFeedList().get(i));
                            break;
                        }
                    }
                    feedAdapter.notifyDataSetChanged();
                } else {
                    String feedId = data.getStringExtra("feedId");
                    String commentCount = data.getStringExtra("commentCount");
                    String likeCount = data.getStringExtra("likeCount");
                    boolean isLike = data.getBooleanExtra("isLike", false);
                    Map voteContentMap = (Map) data.getSerializableExtra("voteContentMap");
                    // A result with neither count leaves the list untouched.
                    if (TextUtils.isEmpty(commentCount) && TextUtils.isEmpty(likeCount)) {
                        return;
                    }
                    for (int i = 0; i < feedAdapter.getFeedList().size(); i++) {
                        FeedInfo feedInfo = feedAdapter.getFeedList().get(i);
                        if (feedInfo.getArticleId().equals(feedId)) {
                            // When both counts equal the stored ones and no vote map came back,
                            // nothing changes; for example commentCount 3 and likeCount 5 matching
                            // the row with a null map returns here without a redraw.
                            if (TextUtils.equals(commentCount, feedInfo.getCommentCount()) && TextUtils.equals(likeCount, feedInfo.getLikeCount())){
                                if (voteContentMap == null){
                                    return;
                                }
                            }
                            // Otherwise all four fields are overwritten from the result, so the
                            // vote map is replaced even when the result carried none.
                            feedInfo.setLikeCount(likeCount);
                            feedInfo.setCommentCount(commentCount);
                            feedInfo.setLike(isLike);
                            feedInfo.setContentMap(voteContentMap);
                            feedAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; downloadReceiver is non-null by then because
        // registerDownloadReceiver always creates it first.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(downloadReceiver);
    }

    /**
     * Bridges NineGridView's image loader to Fresco; the context argument is not used.
     */
    private class DraweeImageLoader implements NineGridView.ImageLoader {

        @Override
        public void load(Context context, SimpleDraweeView imageView, String url) {
            FrescoImageLoader.loadUrl(url, imageView);
        }
    }

}
