/*
 * Shared list logic for the search result pages: a refreshable list, a loading dialog, an
 * empty-result image and page bookkeeping. Subclasses supply the adapter and the actual request in
 * loadData(boolean). initView loads the first page, and reaching the list end triggers onLoading,
 * which fetches the next page. The subclass reports back through onDataLoaded or onLoadFailed.
 * canLoadMore blocks a second load-more while one is in flight and becomes true again when a
 * load-more's callback arrives.
 */
package com.oblerio.yixin.live.search;

import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.discover.feed.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveSearchResultBaseFragment extends BaseFragment
{
    protected LoadingDialog loadingHelper;
    protected RefreshableListView listView;
    protected AsyncListAdapter adapter;
    protected View emptyView;

    protected final String pageSize = "200";
    /**
     * The page number is 1-based: a first load resets it to 1 and each load-more increments it.
     */
    protected int page = 1;
    protected String lastKey = null;
    protected String sinceId = "-1";
    protected boolean canLoadMore = true;
    /**
     * Replaced in initView by the "ids" fragment argument, which is also what the request sends.
     */
    protected List<String> ids = new ArrayList<>();

    @Override
    protected void initView(View view)
    {
        loadingHelper = LoadingDialog.create(context);
        loadingHelper.setCancelable(true);
        listView = view.findViewById(R.id.list_view_live_stream);
        // createAdapter runs after listView is assigned, because subclass adapters take the list
        // view in their constructor.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setRefreshMode(1);
        listView.setLoadMoreThreshold(0);
        emptyView = view.findViewById(R.id.iv_no_result);

        listView.setOnRefreshListener(new RefreshableListView.RefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh only ends the refresh indicator; it does not reload data.
                listView.stopRefresh();
            }

            @Override
            public void onLoading()
            {
                if (!canLoadMore)
                    return;

                listView.startLoading();
                // Cleared before the request starts, so further end-of-list events are ignored
                // until onDataLoaded or onLoadFailed sets it back.
                canLoadMore = false;

                loadData(true);
            }

            @Override
            public void onCancel()
            {
            }
        });

        ids = getArguments().getStringArrayList("ids");

        loadData(false);
    }

    protected abstract AsyncListAdapter createAdapter();

    /**
     * The no-argument hook from BaseFragment does nothing here; all loading goes through
     * loadData(boolean).
     */
    @Override
    public void loadData()
    {
    }

    /**
     * Subclasses must call this before building a request. Example: after the first load, page is
     * 1; a load-more raises it to 2; if that load fails, onLoadFailed lowers it back to 1, so the
     * retry asks for 2 again.
     */
    protected void updatePageIndex(boolean loadMore)
    {
        if (loadMore)
        {
            page++;
        } else
        {
            // Only a first load shows the blocking dialog; a load-more relies on the list footer
            // instead.
            loadingHelper.show();
            page = 1;
        }
    }

    protected abstract void loadData(final boolean loadMore);

    /** Ends the footer's loading; a failed load-more may load again and asks for the same page. */
    protected void onLoadFailed(boolean loadMore)
    {
        listView.finishLoading(false);
        if (loadMore)
        {
            canLoadMore = true;
            page--;
        }
    }

    /**
     * Null or empty data on a first load clears the list and shows the empty image. On a
     * load-more, it keeps the existing rows, re-enables loading and shows a toast. Non-empty data
     * hides the empty image, then appends on a load-more or replaces the rows on a first load.
     */
    protected void onDataLoaded(boolean loadMore, List list)
    {
        loadingHelper.dismiss();
        listView.finishLoading(false);

        if (list == null || list.isEmpty())
        {
            if (loadMore)
            {
                canLoadMore = true;
                ToastUtils.showBottom(context, "");
            } else
            {
                adapter.clear();
                emptyView.setVisibility(View.VISIBLE);
            }

            return;
        }

        emptyView.setVisibility(View.GONE);
        if (loadMore)
        {
            canLoadMore = true;
            adapter.addAll(list);
        } else
        {
            adapter.clear();
            adapter.addAll(list);
        }
    }
}
