/*
 * Live-stream page of the search results, built like the doctor page. It requests live stream
 * records for the keyword and ids in its arguments, lists them with the shared LiveListAdapter and
 * opens the tapped stream in a web view. The base fragment owns paging, the loading dialog and the
 * empty state; this class supplies only the adapter, the request and the click target.
 */
package com.oblerio.yixin.live.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.mainpage.LiveListAdapter;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.LiveStreamInfo;

import java.util.ArrayList;
import java.util.List;

public class LiveSearchResultLiveFragment extends LiveSearchResultBaseFragment
{
    public static LiveSearchResultLiveFragment newInstance(String keyword, ArrayList<String> ids)
    {
        LiveSearchResultLiveFragment fragment = new LiveSearchResultLiveFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putStringArrayList("ids", ids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view)
    {
        super.initView(view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View itemView, int position, long id)
            {
                int questionHeader = listView.getHeaderViewsCount();
                // Subtracts the header count because list positions include header views, while
                // adapter indexes do not.
                LiveStreamInfo streamInfo = (LiveStreamInfo) (adapter.getItem(position - questionHeader));
                String streamId = streamInfo.getStreamName();
                // The stream name is appended to the dynamic IM base URL under the live path to
                // form the page that is opened.
                String liveUrl = URLConfig.Protocal.DYNAMIC.getHttpIMBaseUrl() + "/im/live/" + streamId;
                String title = "";
                ActivityUtils.startCustomWebView(context, title, liveUrl);
            }
        });
    }

    @Override
    protected AsyncListAdapter createAdapter()
    {
        return new LiveListAdapter(context, listView);
    }

    @Override
    protected void loadData(final boolean loadMore)
    {
        final String keyword = getArguments().getString("keyword");
        // An empty or missing keyword skips the request entirely, leaving the page number and the
        // dialog untouched.
        if (TextUtils.isEmpty(keyword))
            return;

        updatePageIndex(loadMore);

        // The page number goes out as text, and the same ids list from the arguments goes with
        // every page request.
        BusinessLogic.fetchLiveStreamInfos(ids, sinceId, lastKey, keyword, page + "", "", new ResultCallback()
        {
            @Override
            public void onSuccess(Object result)
            {
                handleResult((List<LiveStreamInfo>) result);
            }

            public void handleResult(final List<LiveStreamInfo> list)
            {
                onDataLoaded(loadMore, list);
            }

            @Override
            public void onFail(int step, String message)
            {
                // The dialog is closed here because onLoadFailed only resets the footer and the
                // paging state.
                loadingHelper.dismiss();
                onLoadFailed(loadMore);
            }
        });
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_live_search_result_live;
    }
}
