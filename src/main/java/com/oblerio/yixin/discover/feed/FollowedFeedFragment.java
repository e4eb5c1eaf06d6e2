/*
 * Shows the feeds from followed accounts in a RecyclerView and loads them in pages of 10 through
 * BusinessLogic.loadFeedList, using the article id of the last shown feed as the cursor; an empty
 * first page shows the no-result image. initView builds the list and sets up item clicks that open
 * a detail screen or a web view, a pull-to-refresh that reloads the first page, and load-more for
 * the next page. Detail screens started with request code 403 report back in onActivityResult,
 * which removes a deleted feed or patches the counts, comments and vote map of the matching feed.
 * After each page loads, the distinct account ids of its feeds go to fetchUsers. initView calls
 * registerDownloadReceiver, and onDestroy unregisters downloadReceiver.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Activity;
import android.content.Intent;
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
 * Paged feed list for followed accounts, created through newInstance with a title argument.
 */
@SuppressWarnings("all")
public class FollowedFeedFragment extends BaseFeedFragment {
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Paging cursor. It stays null until a next-page request finds items in the adapter, and it
     * keeps its last value when the adapter is empty.
     */
    String lastFeedId = null;

    public static FollowedFeedFragment newInstance (String titleName){
        FollowedFeedFragment fragment=new FollowedFeedFragment();
        Bundle args=new Bundle();
        // The title is stored in the arguments under "titleName".
        args.putString("titleName", titleName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        getArguments();
        recyclerView = rootView.findViewById(R.id.recyclerView_followed_feed);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        emptyView = rootView.findViewById(R.id.iv_no_result);
        // Pull-to-refresh starts disabled and is switched on and off through setScrollState and
        // setRefreshEnabled.
        refreshLayout.setEnabled(false);

        layoutManager = new LinearLayoutManager(context);
        DividerItemDecoration decoration = new DividerItemDecoration(context, 1);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(getActivity(),recyclerView,2);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(-1);
        adapter.setOnItemClickListener(new FeedAdapter.OnFeedItemClickListener() {
            @Override
            public void onItemClick(FeedInfo feedInfo) {
                // For article type "4", the web view opens only when an H5 URL is present and both
                // the H5 title and the H5 image are empty. Any other combination, for example a
                // URL with a title, opens the detail screen.
                if (TextUtils.equals("4",feedInfo.getArticleType())){
                    if (TextUtils.isEmpty(feedInfo.getH5Url())|| !TextUtils.isEmpty(feedInfo.getH5Title())||
                            !TextUtils.isEmpty(feedInfo.getH5Img())){
                        // Request code 403 is the one onActivityResult checks to apply changes
                        // made on the detail screen.
                        ActivityUtils.startFeedDetailActivity(FollowedFeedFragment.this, null, feedInfo.getArticleId(), 403);
                    }else {
                        ActivityUtils.startCustomWebView(context,feedInfo.getH5Title(),feedInfo.getH5Url());
                    }
                }else {
                    ActivityUtils.startFeedDetailActivity(FollowedFeedFragment.this, null, feedInfo.getArticleId(), 403);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, and the first page is then reloaded from
                // scratch.
                refreshLayout.setRefreshing(false);
                loadData();
            }
        });
        registerDownloadReceiver();
        initLoadMore();
    }

    private void initLoadMore() {
        recyclerView.setWRecyclerListener(new WRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestNextPage();
            }
        });
    }

    /**
     * Stops both loading indicators and turns off pull refresh on the list, after a next page
     * succeeds or fails.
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

    /**
     * 设置滚动状态
     */
    public void setScrollState(boolean isScrolling) {
        // While scrolling, refresh is disabled and the list jumps to the top without animation;
        // when scrolling stops, refresh is enabled again.
        if (isScrolling) {
            setRefreshEnabled(false);
            scrollToTop(false);
        } else {
            setRefreshEnabled(true);
        }
    }


    public void scrollToTop(boolean animation) {
        // The list is null before initView has run, so a call at that point does nothing.
        if (recyclerView == null) {
            return;
        }
        if (animation) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setRefreshEnabled(boolean enable) {
        if (refreshLayout!=null){
            refreshLayout.setEnabled(enable);
        }
    }

    /**
     * 请求首页数据
     */
    @Override
    public void loadData() {
        requestFirstPage();
    }

    private void requestFirstPage() {
        // The first page is requested with a null cursor and a page size of "10".
        BusinessLogic.loadFeedList(null,"10",new ResultCallback<List<FeedInfo>>() {
            @Override
            public void onSuccess(List<FeedInfo> object) {
                onFeedsLoaded(object);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ToastUtils.showBottom(getActivity(), TextUtils.isEmpty(errorMsg) ? "获取失败，请稍后再试" : errorMsg);
            }

            public void onFeedsLoaded(List<FeedInfo> feeds) {
                // A non-empty page replaces the whole list, while a null or empty page clears it
                // and shows the no-result image.
                if (feeds != null  && !feeds.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    if(adapter!=null){
                        adapter.clearFeeds();
                        adapter.setFeedList(feeds);
                    }

                    fetchUsers(feeds);
                } else {
                    adapter.clearFeeds();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }


        });
    }

    private void requestNextPage() {
        // The cursor is the article id of the last item, so with 10 items it comes from index 9.
        if (adapter.getItemCount() > 0) {
            lastFeedId = adapter.getFeedList().get(adapter.getItemCount() - 1).getArticleId();
        }
        BusinessLogic.loadFeedList(lastFeedId, "10", new ResultCallback<List<FeedInfo>>() {
            @Override
            public void onSuccess(List<FeedInfo> object) {
                onFeedsLoaded((List<FeedInfo>) object);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                finishRefresh();
                ToastUtils.showBottom(getActivity(), TextUtils.isEmpty(errorMsg) ? "获取失败，请稍后再试" : errorMsg);
            }
            public void onFeedsLoaded( List<FeedInfo> feeds) {
                finishRefresh();

                // A page is appended when it is null or empty or when its first item is not the
                // cursor feed. A page that starts with the cursor id is dropped as a repeat.
                if (feeds == null || feeds.isEmpty() || !feeds.get(0).getArticleId().equals(lastFeedId)) {
                    adapter.appendFeeds(feeds);
                    fetchUsers(feeds);
                }
            }

        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the 403 detail request that carry data are applied.
        if (requestCode == 403 && resultCode == Activity.RESULT_OK && data != null) {
            String feedDeleteId = data.getStringExtra("deletedFeedId");
            if (!TextUtils.isEmpty(feedDeleteId)) {//如果是删除逻辑刷新Feed
                // Removes the first feed whose id matches, then redraws the whole list even if
                // none matched.
                for (int index = 0; index < adapter.getFeedList().size(); index++) {
                    if (feedDeleteId.equals(adapter.getFeedList().get(index).getArticleId())) {
                        adapter.getFeedList().remove(adapter.getFeedList().get(index));
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                String feedId = data.getStringExtra("feedId");
                String commentNum = data.getStringExtra("commentCount");
                String likeNum = data.getStringExtra("likeCount");
                boolean isLike=data.getBooleanExtra("isLike",false);
                List cachedComments = (List) data.getSerializableExtra("feedCommentInfo");
                Map voteContentMap= (Map) data.getSerializableExtra("voteContentMap");
                // When neither count came back, nothing is changed, including comments and the
                // vote map.
                if (TextUtils.isEmpty(commentNum) && TextUtils.isEmpty(likeNum)) {
                    return;
                }
                for (int index = 0; index < adapter.getFeedList().size(); index++) {
                    FeedInfo feedInfo = adapter.getFeedList().get(index);
                    // Comments and the vote map are replaced first. A missing count falls back to
                    // the current one, and the counts and like flag are written only if a count
                    // differs. For example, if commentCount comes back as "5", likeCount is
                    // missing and the current values are "4" and "3", the feed becomes 5 comments
                    // and 3 likes.
                    if (feedInfo.getArticleId().equals(feedId)) {
                        feedInfo.setCommentList(cachedComments);
                        feedInfo.setContentMap(voteContentMap);
                        if (TextUtils.isEmpty(commentNum)) commentNum = feedInfo.getCommentCount();
                        if (TextUtils.isEmpty(likeNum)) likeNum = feedInfo.getLikeCount();
                        if (TextUtils.equals(commentNum, feedInfo.getCommentCount()) && TextUtils.equals(likeNum, feedInfo.getLikeCount())) {
                            adapter.notifyDataSetChanged();
                            break;
                        }

                        feedInfo.setLikeCount(likeNum);
                        feedInfo.setCommentCount(commentNum);
                        feedInfo.setLike(isLike);
                        adapter.notifyDataSetChanged();
                        break;
                    }

                }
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
        // Pairs with registerDownloadReceiver in initView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
    }

    private void fetchUsers(List<FeedInfo> feeds) {
        if (feeds == null || feeds.isEmpty()) {
            return;
        }

        // The ids are deduplicated in first-seen order, so feeds from A, B and A give ["A", "B"].
        List<String> accounts = new ArrayList<>();
        for (FeedInfo feed : feeds) {
            if (!accounts.contains(feed.getAccountId())) {
                accounts.add(feed.getAccountId());
            }
        }

        BusinessLogic.fetchUserInfos(accounts.toArray(new String[0]), new ResultCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> object) {
                onUsersLoaded(object);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
            public void onUsersLoaded(List<UserInfo> users) {
            }
        });
    }

    /**
     * 用于页面滑动后出来更新数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is still null if this is called before initView, hence the check.
        if (isVisibleToUser) {
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_followed_feed;
    }
}
