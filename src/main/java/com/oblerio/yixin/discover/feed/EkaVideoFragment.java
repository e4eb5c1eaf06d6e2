/*
 * Shows a list of video feed items in a RecyclerView. The first page of ten comes from
 * BusinessLogic.fetchFeedList, and further pages of ten are appended when the list's load-more
 * listener fires, each request keyed by the article ID of the last item shown. After each page,
 * the distinct account IDs of its items go to fetchUsers. Tapping an item opens the detail screen
 * with request code 403, and onActivityResult uses that code to patch or remove the matching item
 * from what the detail screen returns. A local broadcast reloads the list, and applyFollowChanges
 * copies follow states into the items already shown.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.recyclerview.WRecyclerView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseFeedFragment, which supplies the recyclerView, layoutManager, adapter and context
 * fields that this class assigns and reads.
 */
public class EkaVideoFragment extends BaseFeedFragment {


    private SwipeRefreshLayout refreshLayout;

    /**
     * Cursor for load-more: the article ID of the last item shown. It keeps its previous value
     * when the adapter is empty, and starts as null, the same value loadFeeds sends for the first
     * page.
     */
    String lastArticleId = null;

    private View noResultView;

    /**
     * Built once by registerRefreshReceiver and unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver;



    /**
     * 创建
     */
    public static EkaVideoFragment newInstance(String titleName) {
        // The title goes into the arguments bundle under "titleName", so it survives re-creation
        // of the fragment.
        EkaVideoFragment fragment = new EkaVideoFragment();
        Bundle args = new Bundle();
        args.putString("titleName", titleName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        getArguments();

        recyclerView = rootView.findViewById(R.id.recyclerView_eka_video_feed);
        noResultView = rootView.findViewById(R.id.iv_no_result);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh starts disabled; setUserVisible and setRefreshEnabled switch it later.
        refreshLayout.setEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, 1);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(getActivity(), recyclerView, 0);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(-1);
        // Opens the detail screen with request code 403; onActivityResult only applies results
        // that carry that same code.
        adapter.setOnItemClickListener(new FeedAdapter.OnFeedItemClickListener() {
            @Override
            public void onItemClick(FeedInfo feedInfo) {
                ActivityUtils.startFeedDetailActivity(EkaVideoFragment.this, null, feedInfo.getArticleId(), 403);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is dismissed at once and the first page is reloaded, because
                // loadFeeds' result handler never touches refreshLayout.
                refreshLayout.setRefreshing(false);
                loadData();
            }
        });

        // Registration happens when the view is built; the refresh receiver is removed again in
        // onDestroyView.
        registerDownloadReceiver();
        registerRefreshReceiver();
        bindLoadMoreListener();
    }

    private void bindLoadMoreListener() {
        recyclerView.setWRecyclerListener(new WRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreFeeds();
            }
        });
    }

    /**
     * Both load-more callbacks call this to stop the spinner and the load-more footer and to turn
     * off pull refresh on the list, so the footer does not stay up after a page arrives or fails.
     */
    private void finishRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (recyclerView.isLoadingMore()) {
            recyclerView.finishLoadMore();
        }
        recyclerView.setPullRefresh(false);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eka_video;
    }

    /**
     * 设置是用户可见
     *
     * @param isUserVisible
     */
    public void setUserVisible(boolean isUserVisible) {
        // When shown, pull-to-refresh is disabled and the list jumps to the top without animation;
        // when hidden, pull-to-refresh is enabled again.
        if (isUserVisible) {
            setRefreshEnabled(false);
            scrollToTop(false);
        } else {
            setRefreshEnabled(true);
        }
    }

    /**
     * 滑动到顶部
     *
     * @param isSmooth
     */
    public void scrollToTop(boolean isSmooth) {
        // recyclerView is null until initView has run, so an early call does nothing.
        if (recyclerView == null) {
            return;
        }
        if (isSmooth) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setRefreshEnabled(boolean enable) {
        // Null-checked for the same reason: the host may call this before initView.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enable);
        }
    }


    @Override
    public void loadData() {
        loadFeeds();
    }


    private void loadFeeds() {
        // First page: null cursor and page size "10".
        BusinessLogic.fetchFeedList(null, "10", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleFeeds((List<FeedInfo>) obj);
            }

            private void handleFeeds(List<FeedInfo> feedInfos) {
                // A null or empty result clears the list and shows the no-result view; fetchUsers
                // is not called.
                if (feedInfos == null || feedInfos.isEmpty()) {
                    adapter.clearFeeds();
                    noResultView.setVisibility(View.VISIBLE);
                    return;
                }

                noResultView.setVisibility(View.GONE);
                if (adapter != null) {
                    // Clearing before setFeedList makes a reload replace the list instead of
                    // adding to it.
                    adapter.clearFeeds();
                    adapter.setFeedList(feedInfos);
                }

                fetchUsers(feedInfos);
            }

            @Override
            public void onFail(int resultCode, final String message) {
                // The server's message is shown when it is not empty; otherwise a fixed retry
                // message is used.
                String msg = "获取失败，请稍后再试";
                if (!TextUtils.isEmpty(message)) {
                    msg = message;
                }

                ToastUtils.showBottom(getActivity(), msg);
            }
        });
    }

    private void loadMoreFeeds() {
        // The cursor is the last item the adapter holds. For example, with 10 items the article ID
        // at index 9 is sent. With no items, lastArticleId keeps its earlier value.
        if (adapter.getItemCount() > 0) {
            FeedInfo feedInfo = adapter.getFeedList().get(adapter.getItemCount() - 1);
            lastArticleId = feedInfo.getArticleId();
        }
        //加载更多
        BusinessLogic.fetchFeedList(lastArticleId, "10", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleFeeds((List<FeedInfo>) obj);
            }

            private void handleFeeds(List<FeedInfo> feedInfos) {
                finishRefresh();
                // If the first returned item is the cursor article itself, the page counts as
                // nothing new and is dropped. A null or empty page passes this check and reaches
                // appendFeeds, while fetchUsers returns at once for it.
                if (feedInfos != null && !feedInfos.isEmpty() && feedInfos.get(0).getArticleId().equals(lastArticleId)) {   // 没有新数据
                    return;
                }
                adapter.appendFeeds(feedInfos);
                fetchUsers(feedInfos);            }

            @Override
            public void onFail(int resultCode, final String message) {

                // finishRefresh also runs on failure, so the load-more footer is released.
                finishRefresh();

                String msg = "获取失败，请稍后再试";
                if (!TextUtils.isEmpty(message)) {
                    msg = message;
                }
                ToastUtils.showBottom(getActivity(), msg);

            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only results from the detail screen opened by an item click (request 403) that
        // finished with RESULT_OK and carry data.
        if (requestCode != 403 || resultCode != Activity.RESULT_OK
                || data == null) {
            return;
        }
        String deletedFeedId = data.getStringExtra("deletedFeedId");
        // A deletion result removes the first item with that article ID and returns without
        // reading the other extras.
        if (!TextUtils.isEmpty(deletedFeedId)) {
            for (int i = 0; i < adapter.getFeedList().size(); i++) {
                FeedInfo feedInfo = adapter.getFeedList().get(i);
                if (deletedFeedId.equals(feedInfo.getArticleId())) {
                    adapter.getFeedList().remove(adapter.getFeedList().get(i));
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            return;
        }
        String feedId = data.getStringExtra("feedId");
        String commentCount = data.getStringExtra("commentCount");
        String likeCount = data.getStringExtra("likeCount");
        String followState = data.getStringExtra("isFollow");
        boolean isLike = data.getBooleanExtra("isLike", false);
        List feedCommentInfo = (List) data.getSerializableExtra("feedCommentInfo");
        Map voteContentMap = (Map) data.getSerializableExtra("voteContentMap");

        // With neither count present, nothing is applied, not even follow state or comments.
        if (TextUtils.isEmpty(commentCount) && TextUtils.isEmpty(likeCount)) {
            return;
        }
        for (int i = 0; i < adapter.getFeedList().size(); i++) {
            FeedInfo feedInfo = adapter.getFeedList().get(i);
            // Comments, vote map and follow state are copied to the matching item even when the
            // counts are unchanged.
            if (feedInfo.getArticleId().equals(feedId)) {
                feedInfo.setCommentList(feedCommentInfo);
                feedInfo.setContentMap(voteContentMap);
                feedInfo.setFollow(followState);

                // Counts and the like flag are written only when a non-empty count differs from
                // the stored one; an empty count keeps the stored value. Example: stored comments
                // "4" and likes "7", result commentCount "5" and likeCount "" give comments "5",
                // likes "7", and like set from isLike.
                if ((!TextUtils.isEmpty(commentCount) && !commentCount.equals(feedInfo.getCommentCount()))
                        || (!TextUtils.isEmpty(likeCount) && !likeCount.equals(feedInfo.getLikeCount()))) {
                    feedInfo.setLikeCount(TextUtils.isEmpty(likeCount) ? feedInfo.getLikeCount() : likeCount);
                    feedInfo.setCommentCount(TextUtils.isEmpty(commentCount) ? feedInfo.getCommentCount() : commentCount);
                    feedInfo.setLike(isLike);

                    // Both branches redraw the list because comments and follow state were already
                    // changed above.
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download receiver is removed here in onDestroy, while the refresh receiver is
        // removed in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
    }

    /**
     * Collects each account ID once, in first-seen order (items by a, b, a give [a, b]), and
     * requests their user records in a single call.
     */
    private void fetchUsers(List<FeedInfo> feedInfos) {
        if (feedInfos == null || feedInfos.isEmpty()) {
            return;
        }
        List<String> accountIds = new ArrayList<>();
        for (FeedInfo feedInfo : feedInfos) {
            if (accountIds.contains(feedInfo.getAccountId())) {
                continue;
            }
            accountIds.add(feedInfo.getAccountId());
        }
        BusinessLogic.fetchUserInfos(accountIds.toArray(new String[0]), new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleUsers((List<UserInfo>) obj);
            }

            private void handleUsers(List<UserInfo> userInfos) {
            }

            @Override
            public void onFail(int resultCode, final String message) {
            }
        });
    }


    private void registerRefreshReceiver() {
        //注册广播
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any broadcast with this action reloads the first page.
                    if (intent.getAction().equals("com.oblerio.yixin.feed_refresh_eka_list")) {        //刷新Feed列表
                        loadData();
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblerio.yixin.feed_refresh_eka_list");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * The host passes an intent carrying "changedFeedInfos". For each changed item, every shown
     * item with the same article ID takes its follow state, and the list is redrawn once at the
     * end.
     */
    public void applyFollowChanges(Intent data) {
        if (data == null) {
            return;
        }
        List<FeedInfo> changedFeedInfos = (List<FeedInfo>) data.getSerializableExtra("changedFeedInfos");
        if (changedFeedInfos == null) {
            return;
        }
        for (FeedInfo tempFeedInfo : changedFeedInfos) {
            for (FeedInfo adapterFeedInfo : adapter.getFeedList()) {
                if (tempFeedInfo.getArticleId().equals(adapterFeedInfo.getArticleId())) {
                    adapterFeedInfo.setFollow(tempFeedInfo.getFollow());
                }
            }
        }
        adapter.notifyDataSetChanged();

    }

}
