/*
 * A RecyclerView that watches its own downward scrolling and calls a load-more listener once the
 * last adapter item is visible. The loadingMore flag stays set after the call until
 * finishLoadMore, so only one load is requested at a time. setPullLoadEnable(false) and
 * setPullRefresh(true) also hold loading back.
 */
package com.oblerio.yixin.common.component.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 滑到底部时加载更多的 RecyclerView
 */
public class WRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private boolean pullLoadEnabled = true;
    private boolean pullRefresh;

    public WRecyclerView(Context context) {
        this(context, null);
    }

    public WRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only scrolls toward the end (dy > 0) count, so a list that fits on screen
                // without scrolling never triggers a load.
                if (loadMoreListener == null || loadingMore || !pullLoadEnabled || pullRefresh || dy <= 0) {
                    return;
                }
                LayoutManager manager = getLayoutManager();
                Adapter adapter = getAdapter();
                // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, are
                // checked; other layout managers never trigger. Example: with 20 items, the load
                // fires once position 19 is visible.
                if (manager instanceof LinearLayoutManager && adapter != null
                        && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    // Set before the callback so scroll events during the load do not call it
                    // again.
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setWRecyclerListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    public void setPullLoadEnable(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    /** 下拉刷新进行中时不触发加载更多 */
    public void setPullRefresh(boolean refreshing) {
        pullRefresh = refreshing;
    }
}
