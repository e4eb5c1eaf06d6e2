/*
 * Shows the newest feed articles in a RecyclerView with endless paging, opens an article on tap,
 * and applies the changes the detail screen reports back. loadData fetches the first page of 10
 * with no cursor and replaces the adapter's list. The load-more listener asks for the next 10
 * after the last shown article id and appends them. Both paths then request user info for the
 * distinct authors of the page received. Detail screens are started with request code 403, and
 * onActivityResult uses that code to either remove a deleted article or copy updated counts,
 * comment list, vote map and like state into the matching item.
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

public class LatestFeedFragment extends BaseFeedFragment {
  private SwipeRefreshLayout refreshLayout;

  /**
   * The name is stored in the fragment arguments under "titleName", which the framework keeps when
   * it re-creates the fragment.
   */
  public static LatestFeedFragment newInstance(String fragmentName) {
    LatestFeedFragment fragment = new LatestFeedFragment();
    Bundle bundle = new Bundle();
    bundle.putString("titleName", fragmentName);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_latest_feed;
  }

  @Override protected void initView(View contentView) {
    Bundle bundle = getArguments();
    recyclerView = contentView.findViewById(R.id.recyclerView_latest_feed);
    refreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
    // Swipe refresh starts disabled; setTabSelected later switches it off when the tab is selected
    // and on when it is not.
    refreshLayout.setEnabled(false);
    layoutManager = new LinearLayoutManager(context);
    DividerItemDecoration decoration =
      new DividerItemDecoration(context, 1);
    recyclerView.addItemDecoration(decoration);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new FeedAdapter(getActivity(), recyclerView, 1);
    recyclerView.setAdapter(adapter);
    recyclerView.setItemViewCacheSize(-1);
    adapter.setOnItemClickListener(new FeedAdapter.OnFeedItemClickListener() {
      @Override public void onItemClick(FeedInfo feed) {
        // Articles of type "4" open a custom web view only when an H5 URL is present and both the
        // H5 title and image are empty. Every other case opens the feed detail screen with request
        // code 403, which onActivityResult matches.
        if (TextUtils.equals(feed.getArticleType(), "4")) {
          if (!TextUtils.isEmpty(feed.getH5Url())
            && TextUtils.isEmpty(feed.getH5Title()) && TextUtils.isEmpty(feed.getH5Img())) {
            ActivityUtils.startCustomWebView(context, feed.getH5Title(), feed.getH5Url());
          } else {
            ActivityUtils.startFeedDetailActivity(LatestFeedFragment.this, null, feed.getArticleId(), 403);
          }
        } else {
          ActivityUtils.startFeedDetailActivity(LatestFeedFragment.this, null, feed.getArticleId(), 403);
        }
      }
    });
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // The spinner is stopped at once rather than when loading ends, since the success path of
        // getLatestFeed never touches the refresh layout.
        refreshLayout.setRefreshing(false);
        loadData();
      }
    });
    registerDownloadReceiver();
    setup();
  }

  private void setup() {
    recyclerView.setWRecyclerListener(new WRecyclerView.LoadMoreListener() {
      @Override public void onLoadMore() {
        getMoreFeed();
      }
    });
  }

  /**
   * Called on every load-more outcome: it stops the swipe spinner and the list's load-more state,
   * and it also turns off the list's own pull refresh.
   */
  private void finishLoadingMore() {
    if (refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
    if (recyclerView.isLoadingMore()) {
      recyclerView.finishLoadMore();
    }
    recyclerView.setPullRefresh(false);
  }

  /**
   * Selecting the tab disables swipe refresh and jumps to the top without animation; leaving it
   * re-enables swipe refresh.
   */
  public void setTabSelected(boolean selected) {
    if (selected) {
      setRefreshEnabled(false);
      scrollToTop(false);
    } else {
      setRefreshEnabled(true);
    }
  }

  /**
   * Returns quietly when called before initView has set up the list.
   */
  public void scrollToTop(boolean smooth) {
    if (recyclerView == null) { return; }
    if (smooth) {
      recyclerView.smoothScrollToPosition(0);
    } else {
      recyclerView.scrollToPosition(0);
    }
  }

  /**
   * The null check lets this be called before the view exists.
   */
  public void setRefreshEnabled(boolean enable) {
    if (refreshLayout != null) {
      refreshLayout.setEnabled(enable);
    }
  }

  @Override public void loadData() {
    getLatestFeed();
  }

  private void getLatestFeed() {
    BusinessLogic.getFeedInfos(null, "10", new ResultCallback() {
      @Override public void onSuccess(Object obj) {
        handleLoadFeeds((List<FeedInfo>) obj);
      }

      @Override public void onFail(int code, String msg) {
        ToastUtils.showBottom(getActivity(), TextUtils.isEmpty(msg) ? "获取失败，请稍后再试" : msg);
      }
    });
  }

  /**
   * The last shown article id is the paging cursor; with an empty list it stays null, which is the
   * same request getLatestFeed sends. Example: with 10 items shown, the cursor is the article id
   * at index 9.
   */
  private void getMoreFeed() {
    String id = null;
    if (adapter.getItemCount() > 0) {
      id = adapter.getFeedList().get(adapter.getItemCount() - 1).getArticleId();
    }
    BusinessLogic.getFeedInfos(id, "10", new ResultCallback() {
      @Override public void onSuccess(Object obj) {
        handleLoadMoreFinished((List<FeedInfo>) obj);
      }

      @Override public void onFail(int code, String msg) {
        // The load-more state is ended on failure as well as on success.
        finishLoadingMore();
        ToastUtils.showBottom(getActivity(), TextUtils.isEmpty(msg) ? "获取失败，请稍后再试" : msg);
      }
    });
  }

  /**
   * A first page replaces whatever is shown; with a null adapter only the author prefetch runs.
   */
  private void handleLoadFeeds(List<FeedInfo> feedInfos) {
    if (adapter != null) {
      adapter.clearFeeds();
      adapter.setFeedList(feedInfos);
    }
    prefetchUserInfos(feedInfos);
  }

  /**
   * Unlike the first page, the new items are appended after the current ones.
   */
  private void handleLoadMoreFinished(List<FeedInfo> feedInfos) {
    finishLoadingMore();
    adapter.appendFeeds(feedInfos);
    prefetchUserInfos(feedInfos);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 403 && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        String deletedId = data.getStringExtra("deletedFeedId");
        if (!TextUtils.isEmpty(deletedId)) {
          // Only the first item with the deleted id is removed, then the loop stops and the whole
          // list is redrawn.
          for (int i = 0; i < adapter.getFeedList().size(); i++) {
            FeedInfo feed = adapter.getFeedList().get(i);
            if (deletedId.equals(feed.getArticleId())) {
              adapter.getFeedList().remove(adapter.getFeedList().get(i));
              break;
            }
          }
          adapter.notifyDataSetChanged();
        } else {
          String feedId = data.getStringExtra("feedId");
          String commentCount = data.getStringExtra("commentCount");
          String likeCount = data.getStringExtra("likeCount");
          boolean isLike = data.getBooleanExtra("isLike", false);
          List list =
            (List) data.getSerializableExtra("feedCommentInfo");
          Map map =
            (Map) data.getSerializableExtra("voteContentMap");
          // Updates are applied only when at least one count came back non-empty, and only to the
          // item whose article id equals feedId.
          if (!TextUtils.isEmpty(commentCount)
            || !TextUtils.isEmpty(likeCount)) {
            for (int i = 0; i < adapter.getFeedList().size(); i++) {
              FeedInfo feed = adapter.getFeedList().get(i);
              if (feed.getArticleId().equals(feedId)) {
                // The comment list and vote map are replaced even when the counts are unchanged.
                feed.setCommentList(list);
                feed.setContentMap(map);
                // When both counts match the stored ones, the like flag is left as is and only the
                // redraw happens. Example: stored "5"/"12" and returned "5"/"12" leave isLike
                // unapplied, while returned "5"/"13" set both counts and isLike.
                if (TextUtils.equals(commentCount, feed.getCommentCount())
                  && TextUtils.equals(likeCount, feed.getLikeCount())) {
                  adapter.notifyDataSetChanged();
                  break;
                }
                feed.setLikeCount(likeCount);
                feed.setCommentCount(commentCount);
                feed.setLike(isLike);
                adapter.notifyDataSetChanged();
                break;
              }
            }
          }
        }
      }
    }
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Undoes the registerDownloadReceiver call made in initView.
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
  }

  /**
   * Author ids are deduplicated in first-appearance order, so feeds by A, B, A request ["A", "B"];
   * a null or empty page sends no request.
   */
  private void prefetchUserInfos(List<FeedInfo> list) {
    if (list == null || list.isEmpty()) { return; }
    List<String> ids = new ArrayList<>();
    for (FeedInfo info : list) {
      if (!ids.contains(info.getAccountId())) {
        ids.add(info.getAccountId());
      }
    }
    BusinessLogic.fetchUserInfos(ids.toArray(new String[]{}), new ResultCallback() {
      @Override public void onSuccess(Object obj) {
        handleFetchedUserInfoList((List<UserInfo>) obj);
      }

      @Override public void onFail(int code, String msg) {

      }
    });
  }

  private void handleFetchedUserInfoList(List<UserInfo> list) {

  }
}
