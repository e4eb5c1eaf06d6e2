/*
 * Shows doctor articles page by page, filtered either by one category id or by one article-type
 * tag id. loadTagList fetches the tags, fills a one-row, horizontally scrolling grid and hands the
 * categories and types to a filter popup. Every tag choice updates focus flags through
 * setFocusedTag and selectTag, sets categoryId and tagId, then calls loadArticles, which reloads
 * from page 1. Scrolling to the end requests the next page and appends it. The inherited timer
 * tick fetches the single newest article and compares its ID with the last one stored for the
 * account, showing or hiding a banner that jumps back to the unfiltered list.
 */
package com.oblerio.yixin.yugenews;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.NetWorkSlowSolutionActivity;
import com.oblerio.yixin.common.SessionStore;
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
import com.oblerio.yixin.core.component.DocArticleTagPopup;
import com.oblerio.yixin.core.component.NetworkTimeoutView;
import com.oblerio.yixin.core.component.TagAdapter;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DocArticleInfo;
import com.oblerio.yixin.core.model.DocArticleTagList;
import com.oblerio.yixin.core.model.DocArticleType;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.util.List;

@SuppressWarnings("unchecked")
public class DocArticleActivity extends AbsYugeNewsActivity {
    /**
     * Id of the "all" entry in the tag list, and the value categoryId holds when no category
     * filter applies, for example while filtering by article type.
     */
    private final int TAG_ALL = -1;

    private TitleBar titleBar = null;

    private RefreshableListView articleListView;
    private DocArticleAdapter articleAdapter;
    private LoadingDialog loadingView;
    private NetworkTimeoutView errorView;

    private int pageOffset = 0;
    /**
     * Sent as the page size on every list request; the timer check asks for 1 instead.
     */
    private int pageSize = 12;
    // 是否可以继续加载下一页
    private boolean canLoadMore = true;
    private int categoryId = TAG_ALL;
    /**
     * Null while filtering by category; otherwise the article-type id in string form.
     */
    private String tagId = null;
    /**
     * One-based index of the last page requested. loadArticles resets it to 1, load-more
     * increments it, and a failed load-more rolls it back.
     */
    private int pageIndex = 1;

    private DocArticleTagList tagList = null;
    private TagAdapter allTagsAdapter;
    private GridView allTagsGrid;

    private HorizontalScrollView tagScrollView;
    private LinearLayout openTagsLayout;

    private DocArticleInfo selectedArticle;
    private FrameLayout articleContainer;
    private RelativeLayout tagsContainer = null;
    private View noResultView;
    private ImageView writeArticleButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before both requests, because their callbacks use the grid, the
        // filter popup, the loading dialog and the list. The two requests run independently and
        // may finish in either order.
        setContentView(R.layout.activity_doctor_article);
        initTitleBar();
        initViews();
        loadTagList();
        loadArticles();
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("");
        titleBar.alignTitleLeft();
        titleBar.setRightIconVisible(true);
        titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_search));
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                Intent intent = new Intent(mActivity, SearchDocArticleActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Needs tagList and its all-tags list to be non-null, which loadTagList checks before calling.
     * The column width follows the font-size setting. The grid is as wide as width times the tag
     * count, so every tag sits in one row inside the scroll view. For example, a 200 px column and
     * 8 tags give a 1600 px grid with 8 columns.
     */
    private void setupAllTagsGrid() {
        // The default width is assigned first, so a font size that matches none of the checks
        // below keeps it.
        int width = getResources().getDimensionPixelOffset(R.dimen.common_size_84);
        if(FontSizeHelper.isDefaultFontSize()){
            width = getResources().getDimensionPixelOffset(R.dimen.common_size_84);
        } else if(FontSizeHelper.isMiddleFontSize()){
            width = getResources().getDimensionPixelOffset(R.dimen.common_size_94);
        } else if(FontSizeHelper.isLargeFontSize()){
            width = getResources().getDimensionPixelOffset(R.dimen.common_size_104);
        } else if(FontSizeHelper.isMoreLargeFontSize()){
            width = getResources().getDimensionPixelOffset(R.dimen.common_size_113);
        } else if(FontSizeHelper.isHugeFontSize()){
            width = getResources().getDimensionPixelOffset(R.dimen.common_size_125);
        }
        
        // 动态计算宽度，使其可以支持水平滚动
        int gridviewWidth = width * tagList.getAllTags().size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        allTagsGrid.setLayoutParams(params);
        allTagsGrid.setColumnWidth(width);
        allTagsGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        allTagsGrid.setNumColumns(tagList.getAllTags().size());
        // Runs before the adapter is created, so the first render already shows the "all" entry
        // highlighted.
        markAllTagFocused();

        allTagsAdapter = new TagAdapter(mActivity, tagList.getAllTags());
        allTagsGrid.setAdapter(allTagsAdapter);
        filterPopup.setCategories(tagList.getArticleCategory());
        filterPopup.setLabels(tagList.getArticleType());

    }

    /**
     * Only sets the focus flag on entries whose id equals TAG_ALL; other entries keep whatever
     * flag they had.
     */
    private void markAllTagFocused(){
        if(tagList.getAllTags() != null){
            for (DocArticleType type : tagList.getAllTags()) {
                if(type.getId() == TAG_ALL) {
                    type.setFocused(true);
                }
            }
        }
    }

    private DocArticleTagPopup filterPopup;

    private void initViews() {
        loadingView = LoadingDialog.create(mActivity);
        loadingView.setCancelable(true);
        allTagsGrid = (GridView) findViewById(R.id.gridView_all_tags);
        allTagsGrid.setOnItemClickListener(new TagItemClickListener());
        filterPopup = new DocArticleTagPopup(mActivity);
        filterPopup.setOnClosePopupWindowClickListener(new ClosePopupClickListener());
        filterPopup.setGridViewFilterByCategoryOnItemClickListener(new CategoryItemClickListener());
        filterPopup.setGridViewFilterByLabelOnItemClickListener(new ArticleTypeItemClickListener());
        filterPopup.setOnAllTagNameViewOnClickListener(new AllTagsClickListener());

        tagsContainer = (RelativeLayout) findViewById(R.id.rl_tags);
        noResultView = findViewById(R.id.iv_no_result);
        articleContainer = (FrameLayout) findViewById(R.id.fl_doc_article_view);
        writeArticleButton = (ImageView) findViewById(R.id.iv_write_article);

        // 动态设置缩放
        int height = getResources().getDimensionPixelOffset(R.dimen.common_size_41);
        if(FontSizeHelper.isDefaultFontSize()){
            height = getResources().getDimensionPixelOffset(R.dimen.common_size_41);
        } else if(FontSizeHelper.isMiddleFontSize()){
            height = getResources().getDimensionPixelOffset(R.dimen.common_size_43);
        } else if(FontSizeHelper.isLargeFontSize()){
            height = getResources().getDimensionPixelOffset(R.dimen.common_size_46);
        } else if(FontSizeHelper.isMoreLargeFontSize()){
            height = getResources().getDimensionPixelOffset(R.dimen.common_size_48);
        } else if(FontSizeHelper.isHugeFontSize()){
            height = getResources().getDimensionPixelOffset(R.dimen.common_size_51);
        }
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        tagsContainer.setLayoutParams(params);

        tagScrollView = (HorizontalScrollView) findViewById(R.id.scroll_all_tags);
        openTagsLayout = (LinearLayout) findViewById(R.id.ll_open_all_tags);
        articleListView = (RefreshableListView) mActivity.findViewById(R.id.activity_doc_article_list_view);
        articleAdapter = new DocArticleAdapter(mActivity, articleListView, null);
        articleListView.setAdapter(articleAdapter);

        articleListView.setRefreshMode(1);
        articleListView.setLoadMoreThreshold(0);
        articleListView.setOnItemClickListener(new ArticleItemClickListener());
        openTagsLayout.setOnClickListener(new TagsToggleClickListener());
        
        articleListView.setOnRefreshListener(new RefreshableListView.RefreshListener(){

            // Pull-to-refresh stops at once without reloading anything; new content comes from tag
            // changes or the new-article banner.
            @Override
            public void onRefresh() {
                articleListView.stopRefresh();
            }

            @Override
            public void onLoading() {
                // canLoadMore is cleared before the request and set again in both callbacks, so
                // scrolling again while a page is in flight starts no second request.
                if (canLoadMore) {
                    articleListView.startLoading();
                    // Increments before the call, so the request asks for the next page: with page
                    // 1 shown it requests page 2, using the current categoryId and tagId.
                    pageIndex += 1;
                    canLoadMore = false;
                    DocArticleActivity.this.requestArticles(pageIndex, String.valueOf(categoryId),
                            tagId, new ResultCallback<List<DocArticleInfo>>() {
                                @Override public void onSuccess(List<DocArticleInfo> data) {
                                    articleListView.finishLoading(true);
                                    articleListView.setLoadMoreEnabled(true);
                                    canLoadMore = true;
                                    // A null or empty page appends nothing, but pageIndex keeps
                                    // its incremented value, so the next scroll asks for the page
                                    // after it.
                                    if (data != null && !data.isEmpty()) {
                                        articleAdapter.addAll(data);
                                    } else {
                                        ToastUtils.showBottom(mActivity, "");
                                    }
                                }

                                @Override public void onFail(int errorCode, String errorInfo) {
                                    articleListView.finishLoading(true);
                                    // Rolls back the increment, so the next scroll retries the
                                    // same page.
                                    pageIndex -= 1;
                                    articleListView.setLoadMoreEnabled(true);
                                    canLoadMore = true;
                                    // Falls back to a fixed message when the server gives no error
                                    // text.
                                    ToastUtils.showBottom(mActivity,
                                            TextUtils.isEmpty(errorInfo) ? "暂无医生文章" : errorInfo);
                                }
                            });
                }
                
            }

            @Override
            public void onCancel() {
                
            }             
        });

        // Visibility is decided once here, from the account type at creation time.
        updateWriteButton();
        writeArticleButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ActivityUtils.startWriteArticleActivityForResult(mActivity, null);
            }
        });
    }

    private void loadTagList() {
        // Runs once at startup, and again from the retry button when the grid has no tags.
        BusinessLogic.fetchDocArticleTags(new ResultCallback<DocArticleTagList>() {
            @Override
            public void onSuccess(DocArticleTagList data) {
                // Stops when the activity no longer exists, so a late response touches no views.
                if(!ActivityUtils.isActivityExist(mActivity)) {
                    return;
                }

                // Assigned even when the all-tags list is null. The tag click listeners check for
                // that and return, while the all-tags click and the new-article banner read the
                // first tag directly.
                tagList = data;
                if(null != tagList && null != tagList.getAllTags()) {
                    // If the tag request fails, nothing is built: tagList stays null and the grid
                    // stays empty.
                    setupAllTagsGrid();
                }
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {
                // DO NOTHING
            }
        });
    }

    /**
     * Across both the category and the type lists, the entry whose id matches is focused and every
     * other entry is unfocused. Passing TAG_ALL clears every flag unless an entry carries id -1.
     */
    private void setFocusedTag(int id){
        for (int i = 0; i < tagList.getArticleCategory().size(); i++) {
            if(id == tagList.getArticleCategory().get(i).getId()) {
                tagList.getArticleCategory().get(i).setFocused(true);
            } else {
                tagList.getArticleCategory().get(i).setFocused(false);
            }
        }

        for (int i = 0; i < tagList.getArticleType().size(); i++) {
            if(id == tagList.getArticleType().get(i).getId()) {
                tagList.getArticleType().get(i).setFocused(true);
            } else {
                tagList.getArticleType().get(i).setFocused(false);
            }
        }
    }

    private void dismissFilterPopup() {
        if (filterPopup == null) {
            return;
        }
        // Nothing happens when the popup is closed or the activity is already finishing.
        if (filterPopup.isShowing() && !mActivity.isFinishing()) {
            filterPopup.dismissPopup();
        }
    }

    /**
     * Always restarts at page 1 with the current filter and replaces the whole list. Load-more is
     * disabled until the response arrives, so onLoading cannot request a page from the old filter
     * while the reload is in flight.
     */
    private void loadArticles() {
        loadingView.show();
        articleListView.setLoadMoreEnabled(false);
        if(errorView != null) {
            errorView.setLayoutVisibility(View.GONE);
        }

        pageIndex = 1;
        DocArticleActivity.this.requestArticles(pageIndex, String.valueOf(categoryId), tagId,
                new ResultCallback<List<DocArticleInfo>>() {
                    @Override public void onSuccess(List<DocArticleInfo> data) {
                        loadingView.dismiss();
                        articleListView.setLoadMoreEnabled(true);
                        articleContainer.setVisibility(View.VISIBLE);
                        // Old rows are cleared on every successful reload, so switching filters
                        // never mixes articles.
                        articleAdapter.getData().clear();
                        articleAdapter.notifyDataSetChanged();
                        // 如果返回的结果没有数据，显示空界面
                        if(data.isEmpty()){
                            noResultView.setVisibility(View.VISIBLE);
                            articleListView.setVisibility(View.GONE);
                        } else {
                            articleListView.setVisibility(View.VISIBLE);
                            noResultView.setVisibility(View.GONE);
                            articleAdapter.addAll(data);
                            // Position 0 does not map to an article, as the position - 1 lookup on
                            // item clicks shows, so selecting 1 puts the first article at the top.
                            articleListView.setSelection(1);
                        }
                    }

                    @Override public void onFail(int errorCode, String errorInfo) {
                        loadingView.dismiss();
                        // Any first-page failure swaps the article area for the error view; the
                        // tag strip stays as it was.
                        showNetworkError();
                    }
                });
    }

    /**
     * 请求指定页的文章列表
     */
    private void requestArticles(int page, String category, String tag,
            ResultCallback<List<DocArticleInfo>> resultCallback) {
        // Page and page size travel as strings. List requests pass true as the fifth argument,
        // where the timer check passes false.
        BusinessLogic.fetchDocArticles(String.valueOf(page), String.valueOf(pageSize), category, tag, true,
                resultCallback);
    }

    /**
     * Focuses the matching entry in the all-tags grid, unfocuses the rest, redraws, and scrolls
     * the strip to the left edge of that cell. For example, a match at index 2 scrolls to the
     * third cell. If no entry matches, selectedIndex stays 0 and the strip scrolls back to its
     * start.
     */
    private void selectTag(int selectedTagId){
        int selectedIndex = 0;
        for(int i = 0; i < tagList.getAllTags().size(); i++){
        	if(tagList.getAllTags().get(i).getId() == selectedTagId){
        		tagList.getAllTags().get(i).setFocused(true);
        		selectedIndex = i;
        	} else {
        		tagList.getAllTags().get(i).setFocused(false);
        	}
        }
        allTagsAdapter.notifyDataSetChanged();
        tagScrollView.scrollTo(allTagsGrid.getChildAt(selectedIndex).getLeft(), 0);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, which has already cancelled the refresh timer.
        dismissFilterPopup();
    }

    /**
     * The error view is created on the first failure and reused afterwards. Its listeners are set
     * again on each call, replacing the previous ones.
     */
    private void showNetworkError(){
        articleContainer.setVisibility(View.GONE);
        if(errorView == null){
            errorView = new NetworkTimeoutView(mActivity);
        }
        errorView.setLayoutVisibility(View.VISIBLE);
        errorView.updateNetworkState();

        errorView.setRefreshBtnOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Allow retry
                if(allTagsAdapter == null || allTagsAdapter.getData().isEmpty()) {
                    loadTagList();
                }
                loadArticles();
            }
        });

        errorView.setCheckPhoneNetworkOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(!ActivityUtils.isActivityExist(mActivity)) {
                    return;
                }

                // With no connection at all it offers to open network settings; with a connection
                // it opens the slow-network help screen.
                if(!NetworkUtils.isAnyNetworkConnected(mActivity)){
                    errorView.showOpenNetworkPopup();
                } else {
                    mActivity.startActivity(new Intent(mActivity, NetWorkSlowSolutionActivity.class));
                }
            }
        });
    }

    /**
     * Called on each tick of the inherited timer. It asks for page 1 with one item, an empty
     * category and no tag, which gives the newest article overall whatever filter is active.
     */
    @Override protected void onRefreshTimer() {
        //页面正在关闭时不再检查新文章
        if(isFinishing()){
            return;
        }
        BusinessLogic.fetchDocArticles(String.valueOf(1), String.valueOf(1), "", null, false, new ResultCallback<List<DocArticleInfo>>() {
            @Override
            public void onSuccess(List<DocArticleInfo> docArticleInfos) {
                // The last seen article id is stored per account. For example, with a stored id of
                // 500, a newest id of 503 shows the banner and 500 hides it.
                int localDocArticleId = CoreDataPref.getInstance(mActivity).getDodArticleLatestId(SessionStore.getAccountId(mActivity));
                // A null or empty result leaves the banner as it is. A failure is ignored, and the
                // next tick tries again.
                if( docArticleInfos != null && !docArticleInfos.isEmpty()){
                    if(docArticleInfos.get(0).getID() > localDocArticleId){
                        showTagPopup();
                    } else {
                        dismissPopup();
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {
                //Do nothing;
            }
        });
    }


    /**
     * The banner is created on the first call and reused. Its click resets every filter to "all",
     * closes the banner and reloads page 1.
     */
    private void showTagPopup(){
        if(tagPopup == null){
            tagPopup = new NewsPopupWindow(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击 新文章提示栏，回到全部的顶部，并显示最新的一页
                    setFocusedTag(TAG_ALL);
                    selectTag(TAG_ALL);
                    // Takes the id of the first entry in the all-tags list rather than the TAG_ALL
                    // constant, so the order of that list decides the category sent.
                    categoryId = tagList.getAllTags().get(0).getId();
                    tagId = null;
                    tagPopup.dismiss();
                    loadArticles();
                }
            });
        }

        // Centres the banner horizontally under the tag strip, 10 dp below it. For example, a 1080
        // px screen and a 600 px banner give an x offset of 240.
        tagPopup.showAsDropDown(tagScrollView, (DensityUtils.getScreenWidth(mActivity) - tagPopup.getWidth()) / 2,
                DensityUtils.dp2px(mActivity, 10.0F));

    }

    /**
     * Handles taps on the tag strip, where position indexes the all-tags list directly. The tapped
     * id is matched first against TAG_ALL, then against the categories, which sets a category
     * filter, then against the types, which sets a tag filter. An id in none of these updates the
     * focus but loads nothing.
     */
    class TagItemClickListener implements AdapterView.OnItemClickListener {

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (tagList == null || tagList.getAllTags() == null || tagList.getAllTags().isEmpty())
                return;
            // This local shadows the tagId field, which is why the field is written through
            // DocArticleActivity.this.
            int tagId = tagList.getAllTags().get(position).getId();
            DocArticleActivity.this.setFocusedTag(tagId);
            DocArticleActivity.this.selectTag(tagId);
            if (tagId == TAG_ALL) {
            	categoryId = tagList.getAllTags().get(0).getId();
                DocArticleActivity.this.tagId = null;
                loadArticles();
            } else {
                for (int i = 0; i < tagList.getArticleCategory().size(); i++) {
                    if (tagId == tagList.getArticleCategory().get(i).getId()) {
                        categoryId = tagId;
                        DocArticleActivity.this.tagId = null;
                        loadArticles();
                        return;
                    }
                }
                for (int i = 0; i < tagList.getArticleType().size(); i++) {
                    if (tagId == tagList.getArticleType().get(i).getId()) {
                        categoryId = TAG_ALL;
                        // A type filter sends category -1 with the type id as the tag: tapping
                        // type 7 requests category "-1" and tag "7".
                        DocArticleActivity.this.tagId = "" + tagId;
                        loadArticles();
                        return;
                    }
                }
            }
        }
    }

    class TagsToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the category and type popup anchored to the tag strip.
            filterPopup.showAt(tagScrollView);
        }
    }

    class ClosePopupClickListener implements View.OnClickListener {

        @Override public void onClick(View v) {
            dismissFilterPopup();
        }
    }

    /**
     * Picks a category from the filter popup. It closes the popup, moves the focus flags and the
     * strip, clears any tag filter and reloads page 1.
     */
    class CategoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (tagList == null || tagList.getArticleCategory() == null || tagList.getArticleCategory().isEmpty())
                return;
            dismissFilterPopup();
            int selectedId = tagList.getArticleCategory().get(position).getId();
            DocArticleActivity.this.setFocusedTag(selectedId);
            DocArticleActivity.this.selectTag(selectedId);
            categoryId = selectedId;
            DocArticleActivity.this.tagId = null;
            loadArticles();
        }
    }

    /**
     * Picks an article type from the filter popup. It sends TAG_ALL as the category and the type
     * id as the tag, then reloads page 1.
     */
    class ArticleTypeItemClickListener implements AdapterView.OnItemClickListener {

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (tagList == null || tagList.getArticleType() == null || tagList.getArticleType().isEmpty())
                return;
            dismissFilterPopup();
            int selectedId = tagList.getArticleType().get(position).getId();
            DocArticleActivity.this.setFocusedTag(selectedId);
            DocArticleActivity.this.selectTag(selectedId);
            categoryId = TAG_ALL;
            DocArticleActivity.this.tagId = "" + selectedId;
            loadArticles();
        }
    }

    class ArticleItemClickListener implements AdapterView.OnItemClickListener {

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts 1 because list position 0 is not an article row; the bound check uses the
            // same offset.
            if (articleAdapter.getData() != null && position - 1 < articleAdapter.getData().size()) {
                selectedArticle = articleAdapter.getData().get(position - 1);
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                intent.putExtra("webview_is_show_titlebar_always", true);
                // The detail address is ApiEndpoints.articleDetailUrl formatted with the article
                // ID and its tag, both as strings. The extra flag keeps the web view's title bar
                // shown.
                intent.putExtra("webview_url",
                        String.format(ApiEndpoints.articleDetailUrl,
                        		String.valueOf(selectedArticle.getID()),
                        		String.valueOf(selectedArticle.getTag())));
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Handles the "all" entry in the filter popup. It resets the filters the same way the
     * new-article banner does, so it needs tagList to have been loaded.
     */
    class AllTagsClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            dismissFilterPopup();
            DocArticleActivity.this.setFocusedTag(TAG_ALL);
            DocArticleActivity.this.selectTag(TAG_ALL);
            categoryId = tagList.getAllTags().get(0).getId();
            DocArticleActivity.this.tagId = null;
            loadArticles();
        }
    }

    /**
     * 根据账号类型设置写文章按钮的可见性
     */
    private void updateWriteButton() {
        if(AccountType.isDoctor()){
            writeArticleButton.setVisibility(View.VISIBLE);
        } else {
            writeArticleButton.setVisibility(View.GONE);
        }
    }
}
