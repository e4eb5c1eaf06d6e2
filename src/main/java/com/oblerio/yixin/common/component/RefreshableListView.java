/*
 * A ListView with a pull-down refresh header and a load-more footer, both TextViews added as
 * non-selectable rows and hidden at start. The list registers itself as its own scroll listener,
 * forwards scroll events to any listener the caller sets, and fires onLoading when the last rows
 * come within the threshold. Touch handling measures a downward drag that began with the first row
 * visible, and it calls startRefresh once the drag passes 60dp. The loading and refreshing flags
 * block repeat callbacks until the caller ends them with finishLoading, setLoading(false),
 * showNoMoreData or stopRefresh.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.utils.DensityUtils;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。
 * 第 0 行是下拉刷新的头部，所以 Adapter 的第 i 项在列表中的位置是 i + 1。
 * refreshMode 按位：1 为加载更多，2 为下拉刷新。
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshListener {
        void onRefresh();

        default void onLoading() {
        }

        default void onCancel() {
        }
    }

    public static final int MODE_LOAD_MORE = 1;
    public static final int MODE_REFRESH = 2;

    private final TextView headerView;
    private final TextView footerView;
    private RefreshListener refreshListener;
    private OnScrollListener userScrollListener;
    /**
     * Bit flags made from MODE_LOAD_MORE and MODE_REFRESH. The default enables only load more, so
     * pull to refresh needs MODE_REFRESH or MODE_LOAD_MORE | MODE_REFRESH (3).
     */
    private int refreshMode = MODE_LOAD_MORE;
    private int loadMoreThreshold;
    private boolean loadMoreEnabled = true;
    private boolean loading;
    private boolean refreshing;
    /**
     * Y of the ACTION_DOWN that may start a pull, or -1 when the gesture began with the list
     * scrolled away from the top.
     */
    private float downY = -1;
    /**
     * Minimum downward travel in pixels, from down to up, that counts as a pull.
     */
    private final int pullDistance;

    public RefreshableListView(Context context) {
        this(context, null);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = DensityUtils.dp2px(context, 60);
        headerView = createTipView(context, R.string.refreshable_list_pull_to_refresh);
        footerView = createTipView(context, R.string.refreshable_list_loading);
        // Passing false makes these rows non-selectable. They still count in totalItemCount, which
        // onScroll subtracts back out.
        addHeaderView(headerView, null, false);
        addFooterView(footerView, null, false);
        setHeaderVisible(false);
        footerView.setVisibility(GONE);
        // Calls the super setter because the override below only stores the caller's listener. The
        // list itself stays the one listener the framework calls.
        super.setOnScrollListener(this);
    }

    private TextView createTipView(Context context, int textResId) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(textResId);
        int padding = DensityUtils.dp2px(context, 12);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    private void setHeaderVisible(boolean visible) {
        headerView.setVisibility(visible ? VISIBLE : GONE);
        // The layout params are replaced on every call, so showing the header again restores its
        // natural height.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                visible ? AbsListView.LayoutParams.WRAP_CONTENT : 1));
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshMode(int mode) {
        refreshMode = mode;
    }

    /** 距离底部还剩几行时开始加载更多 */
    public void setLoadMoreThreshold(int threshold) {
        loadMoreThreshold = threshold;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored rather than installed, so scroll events reach this list first; both scroll
        // callbacks pass them on.
        userScrollListener = listener;
    }

    public void setFootLoadingText(String text) {
        footerView.setText(text);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Counts only the rows that come from the adapter. Example: 20 adapter rows plus the
        // header and footer give totalItemCount 22 and dataCount 20.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // Fires only when the list does not fit on screen and the last visible row is within
        // loadMoreThreshold of the end. Example: total 22, threshold 2 and 8 visible rows;
        // firstVisibleItem 12 gives 20 >= 20 and triggers.
        if ((refreshMode & MODE_LOAD_MORE) != 0 && loadMoreEnabled && !loading && !refreshing
                && refreshListener != null && dataCount > 0 && visibleItemCount < totalItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount - loadMoreThreshold) {
            // Set before the callback so further scroll events during the same load do not call
            // onLoading again.
            loading = true;
            refreshListener.onLoading();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ((refreshMode & MODE_REFRESH) != 0 && refreshListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull only counts when the list is at its top at touch down; otherwise -1
                    // disables the check on release.
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: with pullDistance 180 px, a down at y 100 and an up at y 300 is a
                    // 200 px pull and starts a refresh. A refresh already running is not
                    // restarted.
                    if (downY >= 0 && !refreshing && ev.getY() - downY > pullDistance) {
                        startRefresh();
                    }
                    downY = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    // Cancel clears any pending pull and notifies the listener even when no pull
                    // had begun.
                    refreshListener.onCancel();
                    break;
                default:
                    break;
            }
        }
        // The event always reaches ListView, so normal scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }

    /** 显示刷新头部并通知刷新 */
    public void startRefresh() {
        // Can also be called directly to show the header without a gesture. The refreshing flag
        // also blocks load more until stopRefresh.
        refreshing = true;
        headerView.setText(R.string.refreshable_list_refreshing);
        setHeaderVisible(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setText(R.string.refreshable_list_pull_to_refresh);
        setHeaderVisible(false);
    }

    /** 显示“加载中”的底部 */
    public void startLoading() {
        loading = true;
        footerView.setText(R.string.refreshable_list_loading);
        footerView.setVisibility(VISIBLE);
    }

    /**
     * 结束加载，隐藏底部；hideFooter 为 false 时底部留作“加载更多”的提示
     */
    public void finishLoading(boolean hideFooter) {
        // Clearing the flag lets onScroll trigger the next load.
        loading = false;
        if (hideFooter) {
            footerView.setVisibility(GONE);
        } else {
            footerView.setText(R.string.refreshable_list_load_more);
        }
    }

    /** loading 为 true 显示加载中，否则结束加载 */
    public void setLoading(boolean loading) {
        if (loading) {
            startLoading();
        } else {
            finishLoading(true);
        }
    }

    /** 底部显示“没有更多了”，不再加载更多 */
    public void showNoMoreData() {
        loading = false;
        // Load more stays off after this until setLoadMoreEnabled(true).
        loadMoreEnabled = false;
        footerView.setText(R.string.refreshable_list_no_more);
        footerView.setVisibility(VISIBLE);
    }
}
