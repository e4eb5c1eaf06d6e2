/*
 * Shows a paged news feed filtered by a horizontally scrolling row of tags, plus a popup that
 * lists all tags. onCreate builds the title bar and wires the views, fills the tag row from
 * locally stored tags, then fetches fresh tags and the first page of news. Tapping a tag in the
 * row or the popup sets tagId and reloads page one through loadNews. Reaching the list end appends
 * further pages through the list's onLoading callback. tagId, pageIndex and loadingMore are shared
 * by these paths. onRefreshTimer, called by the base class, checks for new items and may show a
 * hint popup that jumps to the first tag.
 */
package com.oblerio.yixin.yugenews;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.NetWorkSlowSolutionActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.component.NetworkTimeoutView;
import com.oblerio.yixin.core.component.TagAdapter;
import com.oblerio.yixin.core.component.YugeNewsTagsPopup;
import com.oblerio.yixin.core.model.YugeNews;
import com.oblerio.yixin.core.model.YugeNewsTag;

import java.util.List;

public class YugeNewsActivity extends AbsYugeNewsActivity {

    private TitleBar titleBar = null;

    private YugeNewsAdapter newsAdapter;
    /**
     * Never reassigned in this class, so loadNews always requests the first page at offset 0.
     */
    private int offset = 0;
    /**
     * Number of items per request, and also the step used to compute load-more offsets.
     */
    private int pageSize = 12;
    private RefreshableListView newsListView;
    /**
     * Blocks overlapping load-more requests. It is false while one request is in flight and is set
     * back to true when that request succeeds or fails.
     */
    private boolean loadingMore = true;
    /**
     * Stays -1 until a tag is chosen. loadNews passes it unchanged to the fetch, and for -1 it
     * also calls dismissPopup.
     */
    private int tagId = -1;
    private YugeNewsTagsPopup allTagsPopup;
    private List<YugeNewsTag> tags = null;
    private TagAdapter tagAdapter;
    private RelativeLayout tagsContainer = null;
    /**
     * Counts the pages appended after the first one; every loadNews resets it to 0.
     */
    private int pageIndex = 0;
    private NetworkTimeoutView errorView;
    private HorizontalScrollView tagScrollView;
    private LinearLayout openTagsLayout;
    private GridView tagGrid;
    private LoadingDialog loadingDialog;
    private YugeNews selectedNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuge_news);

        // Order matters. setupTagGrid, reached through stopRefreshTimer, uses tagGrid and
        // allTagsPopup, which initViews creates, so initViews must run first.
        startRefreshTimer();
        initViews();
        stopRefreshTimer();
        loadTagList();
        loadNews();
    }

    /**
     * Builds the title bar; its right search icon opens SearchYugeNewsActivity.
     */
    private void startRefreshTimer() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("渔歌资讯");
        titleBar.alignTitleLeft();
        titleBar.setRightIconVisible(true);
        titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_search));
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YugeNewsActivity.this.mActivity, SearchYugeNewsActivity.class);
                YugeNewsActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Shows the cached tags right away, before loadTagList's network reply replaces them. With no
     * cached tags, the grid stays unset until that fetch succeeds.
     */
    private void stopRefreshTimer() {
        tags = BusinessLogic.getYugeNewsTagsFromLocal();
        if (tags == null || tags.isEmpty()) {
            return;
        }
        setupTagGrid();
    }

    /**
     * Lays every tag out in a single row. The grid gets one column per tag and a width of tag
     * count times column width, so the surrounding HorizontalScrollView scrolls it. Column width
     * grows with the font size setting and falls back to common_size_80 when no setting matches.
     * For example, 6 tags at the default size give 6 columns, each common_size_80 wide.
     */
    private void setupTagGrid() {
        int columnWidth = getResources().getDimensionPixelOffset(R.dimen.common_size_80);
        if(FontSizeHelper.isDefaultFontSize()){
            columnWidth = getResources().getDimensionPixelOffset(R.dimen.common_size_80);
        } else if(FontSizeHelper.isMiddleFontSize()) {
            columnWidth = getResources().getDimensionPixelOffset(R.dimen.common_size_90);
        } else if(FontSizeHelper.isLargeFontSize()) {
            columnWidth = getResources().getDimensionPixelOffset(R.dimen.common_size_100);
        } else if(FontSizeHelper.isMoreLargeFontSize()) {
            columnWidth = getResources().getDimensionPixelOffset(R.dimen.common_size_110);
        } else if(FontSizeHelper.isHugeFontSize()) {
            columnWidth = getResources().getDimensionPixelOffset(R.dimen.common_size_120);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tags.size() * columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagGrid.setLayoutParams(params);
        tagGrid.setColumnWidth(columnWidth);
        tagGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        tagGrid.setNumColumns(tags.size());
        // A new adapter is built on every call, so a later loadTagList result replaces the cached
        // tags in both the row and the popup.
        tagAdapter = new TagAdapter(mActivity, tags);

        tagGrid.setAdapter(tagAdapter);
        allTagsPopup.setTags(tags);
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        tagGrid = (GridView) findViewById(R.id.gridView_all_tags);
        tagGrid.setOnItemClickListener(new TagGridItemClickListener());

        allTagsPopup = new YugeNewsTagsPopup(mActivity);
        allTagsPopup.setOnClosePopupWindowClickListener(new PopupCloseListener());
        allTagsPopup.setOnItemClickListener(new TagPopupItemClickListener());
        tagsContainer = (RelativeLayout) findViewById(R.id.rl_tags);
        // The tag bar height follows the same font size scale, from common_size_41 at the default
        // size to common_size_51 at the huge size.
        int height = getResources().getDimensionPixelOffset(R.dimen.common_size_41);
        if(FontSizeHelper.isDefaultFontSize()){
            height = getResources().getDimensionPixelOffset(R.dimen.common_size_41);
        } else if(FontSizeHelper.isMiddleFontSize()) {
            height = getResources().getDimensionPixelOffset(R.dimen.common_size_43);
        } else if(FontSizeHelper.isLargeFontSize()) {
            height = getResources().getDimensionPixelOffset(R.dimen.common_size_46);
        } else if(FontSizeHelper.isMoreLargeFontSize()) {
            height = getResources().getDimensionPixelOffset(R.dimen.common_size_48);
        } else if(FontSizeHelper.isHugeFontSize()) {
            height = getResources().getDimensionPixelOffset(R.dimen.common_size_51);
        }
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        tagsContainer.setLayoutParams(titleParam);
        tagScrollView = (HorizontalScrollView) findViewById(R.id.scroll_all_tags);
        openTagsLayout = (LinearLayout) findViewById(R.id.ll_open_all_tags);
        newsListView = (RefreshableListView) mActivity.findViewById(R.id.activity_yuge_news_list_view);

        newsAdapter = new YugeNewsAdapter(mActivity, newsListView, null);
        newsListView.setAdapter(newsAdapter);
        newsListView.setRefreshMode(1);
        newsListView.setLoadMoreThreshold(0);
        newsListView.setOnItemClickListener(new NewsItemClickListener());
        openTagsLayout.setOnClickListener(new TagPopupToggleListener());

        // Pull-to-refresh only closes the indicator and does not reload anything; paging is
        // handled in onLoading.
        newsListView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                newsListView.stopRefresh();
            }

            @Override
            public void onLoading() {
                if (loadingMore) {
                    newsListView.startLoading();
                    loadingMore = false;

                    // The offset skips everything already shown. With pageSize 12, pageIndex 0
                    // requests offset 12, and after that succeeds pageIndex 1 requests offset 24.
                    requestNews(tagId, (pageIndex + 1) * pageSize, new ResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            handleMoreNews((List<YugeNews>) object);
                        }

                        public void handleMoreNews(List<YugeNews> newses) {
                            pageIndex++;

                            // The footer is finished and the guard reopened before the result is
                            // checked, so both an empty page and a full one leave the list ready
                            // for the next scroll.
                            newsListView.finishLoading(true);
                            loadingMore = true;

                            if (newses == null || newses.isEmpty()) {
                                ToastUtils.showBottom(mActivity, "没有更多了");
                                return;
                            }

                            newsAdapter.addAll(newses);
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            newsListView.finishLoading(true);
                            loadingMore = true;
                            ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg) ? "暂无渔歌资讯" : errMsg);
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onRefreshTimer() {
        if (isFinishing()) {
            return;
        }

        BusinessLogic.fetchNewFlag(new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                handleUnreadCount((String) object);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                return;
            }

            public void handleUnreadCount(String unreadMsgCount) {
                // The reply can arrive after the activity is gone, and it is dropped in that case.
                if (!ActivityUtils.isActivityExist(mActivity)) {
                    return;
                }

                if (TextUtils.isEmpty(unreadMsgCount)) {
                    return;
                }

                int count = Integer.valueOf(unreadMsgCount).intValue();
                if (count > 0) {
                    showNewsHint();
                } else {
                    dismissPopup();
                }
            }
        });
    }

    private void showNewsHint() {
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }

        // The hint popup is created once and then reused. Its click selects the first tag, scrolls
        // the row back to it, sets tagId to that tag's id and reloads page one.
        if (tagPopup == null) {
            tagPopup = new NewsPopupWindow(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTag(0);
                    tagScrollView.scrollTo(tagGrid.getChildAt(0).getLeft(), 0);
                    tagId = tags.get(0).getTid();
                    loadNews();
                    tagPopup.dismiss();
                }
            });
        }
        // Centers the popup horizontally and places it 10 dp below the tag row. For example, a
        // 1080 px screen and a 600 px popup give an x offset of 240.
        tagPopup.showAsDropDown(tagScrollView, (DensityUtils.getScreenWidth(mActivity) - tagPopup.getWidth()) / 2, DensityUtils.dp2px(mActivity, 10.0F));
    }

    /**
     * Fetches the server's tag list. A failure keeps the tags already shown. An empty reply still
     * overwrites the tags field but leaves the grid as it was.
     */
    private void loadTagList() {
        BusinessLogic.fetchYugeNewsTags(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleTags((List<YugeNewsTag>) object);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
            }

            public void handleTags(List<YugeNewsTag> newsTags) {
                if (!ActivityUtils.isActivityExist(mActivity)){
                    return;
                }
                tags = newsTags;
                if (tags == null || tags.isEmpty()) {
                    return;
                }
                setupTagGrid();
            }
        });
    }

    private void dismissTagPopup() {
        // Dismisses the popup only when it is showing and the activity is not finishing.
        if (allTagsPopup != null && allTagsPopup.isShowing() && !mActivity.isFinishing()) {
            allTagsPopup.dismiss();
        }
    }

    /**
     * Clears the list returned by getData and then appends the new page, so the rows are replaced
     * rather than added to.
     */
    private void replaceNewsData(List<YugeNews> newses) {
        newsAdapter.getData().clear();
        newsAdapter.addAll(newses);
    }

    /**
     * Starts again from the first page for the current tagId: it shows the loading dialog, hides
     * any error view, resets pageIndex and fetches at offset. A reply with items shows the list,
     * fills it and moves it to position 1. An empty reply only shows a toast and keeps the old
     * rows. A failure swaps the list for the error view.
     */
    private void loadNews() {
        loadingDialog.show();
        if (errorView != null) {
            errorView.setLayoutVisibility(View.GONE);
        }
        if (tagId == -1) {
            dismissPopup();
        }
        resetPageIndex();
        requestNews(tagId, offset, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleNewsList((List<YugeNews>) obj);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                loadingDialog.dismiss();
                showLoadError();
            }

            public void handleNewsList(List<YugeNews> newses) {
                loadingDialog.dismiss();

                if (newses.isEmpty()) {
                    ToastUtils.showBottom(mActivity, "暂无渔歌资讯");
                    return;
                }

                newsListView.setVisibility(View.VISIBLE);
                replaceNewsData(newses);
                // Position 0 is the list header, so selecting position 1 brings the first news
                // item to the top.
                newsListView.setSelection(1);
            }
        });
    }

    /**
     * Every fetch, whether the first page or a later one, goes through here with the fixed
     * pageSize.
     */
    private void requestNews(int tagId, int offset, ResultCallback<List<YugeNews>> callback) {
        BusinessLogic.fetchYugeNews(tagId, offset, pageSize, true, callback);
    }

    /**
     * Marks only the tag at index as focused and clears all others, then redraws the row. It
     * scrolls so that the tag's cell starts at the left edge. index must lie within tags.
     */
    private void selectTag(int index) {
        for (int i = 0; i < tags.size(); i++) {
            if (i != index) {
                this.tags.get(i).setFocused(false);
            } else {
                this.tags.get(i).setFocused(true);
            }
        }
        tagAdapter.notifyDataSetChanged();
        tagScrollView.scrollTo(tagGrid.getChildAt(index).getLeft(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissTagPopup();
    }

    /**
     * Hides the list and shows the error view, which is created on first use. Its button listeners
     * are attached again on every error.
     */
    private void showLoadError() {
        newsListView.setVisibility(View.GONE);

        if (errorView == null) {
            errorView = new NetworkTimeoutView(mActivity);
        }

        errorView.setLayoutVisibility(View.VISIBLE);
        errorView.updateNetworkState();
        errorView.setRefreshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches tags again only when none have been loaded yet, then reloads page one.
                if (tagAdapter == null || tagAdapter.getData().isEmpty()) {
                    loadTagList();
                }
                loadNews();
            }
        });
        errorView.setCheckPhoneNetworkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtils.isActivityExist(mActivity)) {
                    return;
                }
                // With no connection, a popup offering to turn on the network appears; with a
                // connection, the slow-network help screen opens.
                if (!NetworkUtils.isAnyNetworkConnected(mActivity)) {
                    errorView.showOpenNetworkPopup();
                } else {
                    mActivity.startActivity(new Intent(mActivity, NetWorkSlowSolutionActivity.class));
                }
            }
        });
    }


    private void resetPageIndex() {
        this.pageIndex = 0;
    }

    class TagPopupToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            allTagsPopup.show(tagScrollView);
        }
    }

    class PopupCloseListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismissTagPopup();
        }
    }

    class TagGridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (tags == null || tags.isEmpty()) {
                return;
            }
            // Grid positions map directly to indexes in tags, because the grid adapter was built
            // from that list.
            selectTag(position);
            tagId = tags.get(position).getTid();
            loadNews();
        }
    }

    class TagPopupItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (tags == null || tags.isEmpty()) {
                return;
            }
            // Closes the popup first and then does what a tap in the row does; the scroll call
            // repeats the one inside selectTag.
            dismissTagPopup();
            selectTag(position);
            tagScrollView.scrollTo(tagGrid.getChildAt(position).getLeft(), 0);
            tagId = tags.get(position).getTid();
            loadNews();
        }
    }

    class NewsItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the list header
            if (newsAdapter.getData() == null || (position - 1) >= newsAdapter.getData().size()){
                return;
            }

            // Subtracts 1 for the header row to index the adapter data. The news id fills the
            // newsByIdUrl format for the web view.
            selectedNews = newsAdapter.getData().get(position - 1);
            Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
            intent.putExtra("webview_is_show_titlebar_always", true);
            intent.putExtra("webview_url", String.format(ApiEndpoints.newsByIdUrl, String.valueOf(selectedNews.getId())));
            mActivity.startActivity(intent);
        }
    }
}
