/*
 * Shows a list of FamousDocMagazine items that can be filtered by a horizontal row of tags or by a
 * popup that lists the same tags. onCreate builds the title bar, fills the shared tags list, sizes
 * the tag grid and tag header to the font-size setting, wires the list and popups, then loads
 * magazines for the current tag id through BusinessLogic. Both tag pickers and the update
 * drop-down change selectedTagId, refocus the tags through selectTag and call loadData. loadData
 * either fills the adapter or shows a network error view with a retry button. A timer hook
 * compares the newest magazine id with a stored per-account id and, when it is newer, offers a
 * drop-down that resets the screen to the first tag.
 */
package com.oblerio.yixin.yugenews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.component.NetworkTimeoutView;
import com.oblerio.yixin.core.component.TagAdapter;
import com.oblerio.yixin.core.component.YugeNewsTagsPopup;
import com.oblerio.yixin.core.model.FamousDocMagazine;
import com.oblerio.yixin.core.model.YugeNewsTag;
import com.oblerio.yixin.core.persistence.CoreDataPref;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the scroll listener so it can record the first visible row while the first tag is
 * selected.
 */
public class FamousDocMagazineActivity extends AbsYugeNewsActivity implements AbsListView.OnScrollListener {

    private TitleBar titleBar = null;
    /**
     * Display names for the tags, index-aligned with tagIds; both arrays must keep the same length
     * because stopRefreshTimer reads tagNames[i] for every index of tagIds.
     */
    private static String[] tagNames = {"全部", "学术期刊", "杂文随笔", "医学科普", "临床助手"};
    /**
     * Tag id sent with each load; -1 is the id of the first tag, so a fresh screen loads with -1,
     * and onRefreshTimer also queries with -1.
     */
    private int selectedTagId = -1;
    /**
     * One list shared by the tag grid adapter and the all-tags popup, so a position in either view
     * indexes the same YugeNewsTag; after creation only selectTag changes the focus flags.
     */
    private List<YugeNewsTag> tags = null;
    private HorizontalScrollView tagScrollView;
    private GridView tagGrid;
    private TagAdapter tagAdapter;
    private LoadingDialog loading;
    private RelativeLayout tagsLayout = null;
    private LinearLayout openAllTagsLayout;
    private YugeNewsTagsPopup allTagsPopup;
    private RefreshableListView listView;
    private FamousDocMagazineAdapter magazineAdapter;
    private FamousDocMagazine selectedMagazine;
    // 当前第一个可见元素
    public static int firstVisibleItem = 1;

    /**
     * Ids for the tags in display order; the first entry, -1, is the one focused at start and
     * matches the default selectedTagId.
     */
    private int[] tagIds = {-1, 1, 2, 3, 4};
    /**
     * Created lazily by showError and reused afterwards; loadData hides it before each request.
     */
    private NetworkTimeoutView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_doc_magazine);
        // Order matters: stopRefreshTimer fills tags before initTagGrid and initListView read
        // tags.size() and hand the list to adapters, and initListView creates loading and
        // listView, which loadData uses at once.
        startRefreshTimer();
        stopRefreshTimer();
        initTagGrid();
        initListView();
        loadData();
    }

    /**
     * Builds the title bar with a left-aligned title and a right search icon that opens
     * SearchFamousDocMagazineActivity.
     */
    private void startRefreshTimer() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("名医主编");
        titleBar.alignTitleLeft();
        titleBar.setRightIconVisible(true);
        titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_search));
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //搜索名医主编
                Intent intent = new Intent(mActivity, SearchFamousDocMagazineActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds one YugeNewsTag per tagIds entry, pairing ids with names by index, with only the
     * first focused; e.g. index 0 gets tid -1 and focus, while index 3 gets tid 3 without focus.
     */
    private void stopRefreshTimer() {
        // init tags
        tags = new ArrayList<>();
        for (int i = 0; i < tagIds.length; i++) {
            YugeNewsTag tag = new YugeNewsTag();
            tag.setTid(tagIds[i]);
            tag.setName(tagNames[i]);
            if (i != 0) {
                // 未选择
                tag.setFocused(false);
            } else {
                tag.setFocused(true);
            }
            tags.add(tag);
        }
    }

    private void initTagGrid() {
        tagGrid = (GridView) findViewById(R.id.gridView_all_tags);

        // Column width grows with the font-size setting; if none of the checks match, the
        // default-size value read here stays.
        int tagWidth = this.getResources().getDimensionPixelOffset(R.dimen.common_size_80);
        if (FontSizeHelper.isDefaultFontSize()) {
            tagWidth = this.getResources().getDimensionPixelOffset(R.dimen.common_size_80);
        } else if (FontSizeHelper.isMiddleFontSize()) {
            tagWidth = this.getResources().getDimensionPixelOffset(R.dimen.common_size_90);
        } else if (FontSizeHelper.isLargeFontSize()) {
            tagWidth = this.getResources().getDimensionPixelOffset(R.dimen.common_size_100);
        } else if (FontSizeHelper.isMoreLargeFontSize()) {
            tagWidth = this.getResources().getDimensionPixelOffset(R.dimen.common_size_110);
        } else if (FontSizeHelper.isHugeFontSize()) {
            tagWidth = this.getResources().getDimensionPixelOffset(R.dimen.common_size_120);
        }
        // The grid is as wide as all its columns together, so it lays out in one row inside the
        // horizontal scroll view; e.g. 5 tags at 200 px each give a 1000 px grid with 5 columns.
        int gridWidth = tags.size() * tagWidth;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        tagGrid.setLayoutParams(params);
        tagGrid.setColumnWidth(tagWidth);
        tagGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        tagGrid.setNumColumns(tags.size());

        // The adapter holds the same tags list, so focus changes show once notifyDataSetChanged is
        // called.
        tagAdapter = new TagAdapter<YugeNewsTag>(mActivity, tags);
        tagGrid.setAdapter(tagAdapter);
        tagGrid.setOnItemClickListener(new TagGridItemClickListener());
    }

    private void initListView() {
        loading = LoadingDialog.create(mActivity);
        loading.setCancelable(true);

        // The popup gets the same tags list, so its item positions match the grid's.
        allTagsPopup = new YugeNewsTagsPopup(mActivity);
        allTagsPopup.setTags(tags);
        allTagsPopup.setOnClosePopupWindowClickListener(new ClosePopupClickListener());
        allTagsPopup.setOnItemClickListener(new TagPopupItemClickListener());

        tagsLayout = (RelativeLayout) findViewById(R.id.rl_tags);
        // Header height follows the same font-size ladder as the tag width, keeping this first
        // value when no check matches.
        int tagHeight = this.getResources().getDimensionPixelOffset(R.dimen.common_size_41);
        if (FontSizeHelper.isDefaultFontSize()) {
            tagHeight = this.getResources().getDimensionPixelOffset(R.dimen.common_size_41);
        } else if (FontSizeHelper.isMiddleFontSize()) {
            tagHeight = this.getResources().getDimensionPixelOffset(R.dimen.common_size_43);
        } else if (FontSizeHelper.isLargeFontSize()) {
            tagHeight = this.getResources().getDimensionPixelOffset(R.dimen.common_size_46);
        } else if (FontSizeHelper.isMoreLargeFontSize()) {
            tagHeight = this.getResources().getDimensionPixelOffset(R.dimen.common_size_48);
        } else if (FontSizeHelper.isHugeFontSize()) {
            tagHeight = this.getResources().getDimensionPixelOffset(R.dimen.common_size_51);
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tagHeight);
        tagsLayout.setLayoutParams(param);

        tagScrollView = (HorizontalScrollView) findViewById(R.id.scroll_all_tags);
        openAllTagsLayout = (LinearLayout) findViewById(R.id.ll_open_all_tags);

        listView = (RefreshableListView) mActivity.findViewById(R.id.activity_famous_doc_magazine_list_view);
        listView.setOnScrollListener(this);
        // The adapter starts without data; showMagazines fills it after each successful load.
        magazineAdapter = new FamousDocMagazineAdapter(mActivity, listView, null);
        listView.setAdapter(magazineAdapter);
        listView.setRefreshMode(3);
        int loadMoreThreshHold = 0;
        listView.setLoadMoreThreshold(loadMoreThreshHold);

        listView.setOnItemClickListener(new DocItemClickListener());

        // 点击弹出所有的TAG
        openAllTagsLayout.setOnClickListener(new PopupToggleClickListener());
    }

    /**
     * Passes needCache true, unlike onRefreshTimer, which passes false for its update check.
     */
    private void loadMagazines(final int tid, ResultCallback<List<FamousDocMagazine>> callback) {
        boolean needCache = true;
        BusinessLogic.loadMagazinePages(tid, needCache, callback);
    }

    /**
     * No-op unless the popup exists, is showing and the activity is not finishing.
     */
    private void dismissTagPopup() {
        if ((allTagsPopup != null) && (allTagsPopup.isShowing()) && (!mActivity.isFinishing())) {
            allTagsPopup.dismiss();
        }
    }

    /**
     * Replaces rather than appends: it clears the adapter's list before adding, so switching tags
     * never mixes results.
     */
    private void showMagazines(List<FamousDocMagazine> magazines) {
        magazineAdapter.getData().clear();
        magazineAdapter.addAll(magazines);
    }

    /**
     * Called on start, on every tag change, from the update drop-down and from the error view's
     * retry; it always loads for the current selectedTagId.
     */
    private void loadData() {
        loading.show();
        if (errorView != null) {
            errorView.setLayoutVisibility(View.GONE);
        }
        loadMagazines(selectedTagId, new ResultCallback<List<FamousDocMagazine>>() {
            @Override
            public void onSuccess(List<FamousDocMagazine> magazines) {
                loading.dismiss();
                // A null or empty result only shows a toast; the list keeps its previous items and
                // visibility, so after an error it stays hidden.
                if ((magazines != null) && (!magazines.isEmpty())) {
                    listView.setVisibility(View.VISIBLE);
                    showMagazines(magazines);
                    // Position 1 is the first magazine because the list counts a header at
                    // position 0, as DocItemClickListener also assumes.
                    listView.setSelection(1);
                } else {
                    ToastUtils.showBottom(mActivity, "暂无名医主编期刊");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                loading.dismiss();
                showError();
            }
        });
    }

    /**
     * Focuses exactly the tag at selectedTagPosition and clears every other flag, redraws the
     * grid, then scrolls the row so that tag's left edge sits at the view's left.
     */
    private void selectTag(int selectedTagPosition) {

        for (int i = 0; i < tags.size(); i++) {
            if (i != selectedTagPosition) {
                // 未选择
                tags.get(i).setFocused(false);
            } else {
                tags.get(i).setFocused(true);
            }
        }

        tagAdapter.notifyDataSetChanged();
        tagScrollView.scrollTo(tagGrid.getChildAt(selectedTagPosition).getLeft(), 0);
    }

    /**
     * Checks for new issues without touching the list: it always queries tid -1 with needCache
     * false, whatever tag is selected, and ignores failures.
     */
    @Override
    protected void onRefreshTimer() {
        if (isFinishing()) {
            return;
        }
        int tid = -1;
        boolean needCache = false;

        BusinessLogic.loadMagazinePages(tid, needCache, new ResultCallback<List<FamousDocMagazine>>() {
            @Override
            public void onSuccess(List<FamousDocMagazine> magazines) {
                // The last seen id is stored per account and is read again on each tick.
                int latestMagazineInstId = CoreDataPref.getInstance(mActivity).getFamousMagazineLatestId(SessionStore.getAccountId(mActivity));
                if ((magazines != null) && (!magazines.isEmpty())) {
                    //判断有无更新
                    if (magazines.get(0).getPageInstId() > latestMagazineInstId) {
                        showTagDropDown();
                    } else {
                        dismissPopup();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Creates the drop-down once and reuses it; its click resets to the first tag, whose id is -1,
     * closes the drop-down and reloads.
     */
    private void showTagDropDown() {
        if (tagPopup == null) {
            tagPopup = new NewsPopupWindow(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTag(0);
                    tagScrollView.scrollTo(tagGrid.getChildAt(0).getLeft(), 0);
                    selectedTagId = tags.get(0).getTid();
                    tagPopup.dismiss();
                    loadData();
                }
            });
        }

        // Centers the drop-down horizontally under the tag row and 10 dp below it; e.g. a 1080 px
        // screen and a 400 px popup give an x offset of 340.
        tagPopup.showAsDropDown(tagScrollView, (DensityUtils.getScreenWidth(mActivity) - tagPopup.getWidth()) / 2, DensityUtils.dp2px(mActivity, 10.0F));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissTagPopup();
    }

    /**
     * Hides the list and shows the timeout view, creating the view on first failure; both
     * listeners are set again on every call, replacing the earlier ones.
     */
    private void showError() {
        listView.setVisibility(View.GONE);

        if (errorView == null) {
            errorView = new NetworkTimeoutView(mActivity);
        }
        errorView.setLayoutVisibility(View.VISIBLE);
        // update network state.
        errorView.updateNetworkState();
        errorView.setRefreshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry goes through loadData, which hides this view again; the list only
                // reappears on a non-empty result.
                loadData();
            }
        });

        errorView.setCheckPhoneNetworkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ActivityUtils.isActivityExist(mActivity)) {
                    return;
                }
                if (!NetworkUtils.isAnyNetworkConnected(mActivity)) {
                    // 手机网络不可用时显示打开网络弹窗
                    errorView.showOpenNetworkPopup();
                } else {
                    mActivity.startActivity(new Intent(mActivity, NetWorkSlowSolutionActivity.class));
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 未选择TAG时才记录当前第一个可见元素
        if (selectedTagId == -1) {
            // The parameter shadows the static field, so this.firstVisibleItem writes the static
            // field shared by every instance; the value stops changing while any tag other than
            // the first is selected.
            this.firstVisibleItem = firstVisibleItem;
        }
    }

    /**
     * 按TAG位置取TAG名称，越界时返回空串
     *
     * @param tag
     * @return
     */
    public static String getTagName(int tag) {
        // Only indices 1 to tagNames.length - 1 return a name; e.g. getTagName(2) gives the third
        // name, while 0, negatives and 5 or more give the empty string.
        String tagName = "";

        if (tag > 0 && tag < tagNames.length) {
            tagName = tagNames[tag];
        }

        return tagName;
    }

    /**
     * Maps a tapped row to a magazine and opens its detail page in CustomWebViewActivity, with the
     * title bar always shown.
     */
    class DocItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (magazineAdapter.getData() == null) {
                return;
            }

            // position包含列表头部，需减1
            int realIndex = position - 1;
            // Header and footer rows fall outside 0..size-1 and are ignored; e.g. row 1 opens the
            // first magazine.
            if (realIndex >= 0 && realIndex < magazineAdapter.getData().size()) {
                selectedMagazine = magazineAdapter.getData().get(realIndex);
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                intent.putExtra("webview_is_show_titlebar_always", true);
                // The detail URL is ApiEndpoints.magazineDetailUrl with the page instance id
                // filled in.
                intent.putExtra("webview_url", String.format(ApiEndpoints.magazineDetailUrl, String.valueOf(selectedMagazine.getPageInstId())));
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Picks a tag from the all-tags popup: closes the popup, refocuses the grid, scrolls to the
     * tag and reloads for its id.
     */
    class TagPopupItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (tags == null || tags.isEmpty()) {
                return;
            }

            dismissTagPopup();
            selectTag(position);
            tagScrollView.scrollTo(tagGrid.getChildAt(position).getLeft(), 0);
            selectedTagId = tags.get(position).getTid();
            loadData();
        }
    }

    /**
     * Picks a tag directly in the grid; unlike the popup path, it does no scroll beyond the one
     * selectTag already makes.
     */
    class TagGridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (tags == null || tags.isEmpty()) {
                return;
            }

            selectTag(position);
            selectedTagId = tags.get(position).getTid();
            loadData();
        }
    }

    /**
     * Shows the all-tags popup anchored on the tag row.
     */
    class PopupToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            allTagsPopup.show(tagScrollView);
        }
    }

    class ClosePopupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismissTagPopup();
        }
    }
}
