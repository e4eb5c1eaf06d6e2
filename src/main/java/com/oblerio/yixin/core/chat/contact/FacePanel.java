/*
 * Builds an emoji input panel inside views that already exist in the activity, or in a given
 * parent view, and reports picks through FaceListener. Each constructor must call loadFaces before
 * setup, because setup builds one 7-column grid per smiley page from faceGroups and then wires the
 * page indicator, the bottom bar and the ViewPager. loadFaceGroups can then fetch GIF face groups
 * from the server; on success the bottom bar lists a built-in entry followed by each group, and
 * choosing one rebuilds the pager with that content. A long press on a GIF opens a FacePopup
 * preview, which is closed again by page changes, taps and hide(). selectedMoreIndex is shared
 * between the bar's click handler and MoreBarAdapter, which uses it to highlight the current
 * entry.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.face.FaceGridAdapter;
import com.oblerio.yixin.core.chat.face.FaceItem;
import com.oblerio.yixin.core.chat.face.FacePopup;
import com.oblerio.yixin.core.chat.face.GifFaceAdapter;
import com.oblerio.yixin.core.chat.face.ViewPagerAdapter;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.SmileyHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 输入法表情面板
 */
public class FacePanel implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private View rootView;  // root view容器
    private ViewPager pager;  // viewPager容器
    private ScreenIndicator indicator;  // 指针
    /**
     * Reused list of page views; it is cleared and refilled each time the pager switches content,
     * and a fresh ViewPagerAdapter is built over it afterwards.
     */
    private ArrayList<View> pages;  // pager容器里面的子容器
    /**
     * Filled once in the constructor from the smiley table, with one inner list per pager page.
     */
    private List<List<FaceItem>> faceGroups = new ArrayList<>();  // 表情实体分组

    private Activity activity;
    private FaceListener listener;

    private GridView moreGrid;  // 下面功能菜单
    private MoreBarAdapter moreAdapter;
    /**
     * Bar position currently highlighted; 0 is the built-in smiley entry and p > 0 is sorted group
     * p - 1.
     */
    private int selectedMoreIndex;
    private FacePopup previewPopup;  // 长按动态表情后，预览此表情的popup
    private View parentView;

    /**
     * 输入法表情面板
     */
    public FacePanel(Context activity) {
        // The cast requires an Activity; findView falls back to activity.findViewById when no
        // parent view is given.
        this.activity = (Activity) activity;
        loadFaces();  // 加载表情
        setup();  // 根据表情加载面板
        loadFaceGroups();  //加载动态表情
    }

    /**
     * 输入法表情面板
     *
     * @param needLoadGif 是否加载动态表情
     */
    public FacePanel(Context activty, boolean needLoadGif) {
        this.activity = (Activity) activty;
        loadFaces();  // 加载表情
        setup();  // 根据表情加载面板
        if (needLoadGif) {
            loadFaceGroups();  //加载动态表情
        }
    }

    public FacePanel(Context activty, View parentView, boolean needLoadGif) {
        this.activity = (Activity) activty;
        this.parentView = parentView;
        loadFaces();  // 加载表情
        setup();  // 根据表情加载面板
        if (needLoadGif) {
            loadFaceGroups();  //加载动态表情
        }
    }

    /**
     * @param listener 表情选中动作接口
     */
    public void setOnFaceListener(FaceListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化面板
     */
    private void setup() {
        // findViews has to run first because every later step uses pager, indicator or moreGrid.
        findViews();  // 资源初始化
        buildFacePages();  // 构建表情页
        setupIndicator(pages.size());  // 设置指示器
        initMoreAdapter();  // 绑定排下面的功能菜单
        setupViewPager();  // 设置滑动界面
    }

    /**
     * 加载普通表情实体
     */
    private void loadFaces() {
        // One table row becomes one page. Names for which getSmiley returns null are skipped, so a
        // page can hold fewer items than its row.
        String[][] table = SmileyHelper.getSmileyTable();
        for (int i = 0; i < table.length; i++) {  // 分页
            // 页内项
            List<FaceItem> items = new ArrayList<>();
            for (int j = 0; j < table[i].length; j++) {
                FaceItem item = SmileyHelper.getSmiley(table[i][j]);
                if (item != null) {
                    items.add(item);
                }
            }
            // Each page gets a delete key as its last cell; onItemClick recognises it by its
            // drawable resource id, not by its position.
            FaceItem deleteItem = new FaceItem();  // 删除键
            deleteItem.setName("ic_face_del");
            items.add(deleteItem);
            faceGroups.add(items);
        }
    }

    /**
     * 绑定排下面的功能菜单
     */
    private void initMoreAdapter() {
        moreAdapter = new MoreBarAdapter(activity);
        moreGrid.setAdapter(moreAdapter);
    }

    // 根据ID查找 控件
    private View findView(int id) {
        // With a parent view, lookups stay inside that layout, so the panel can live in a
        // container other than the activity's own content.
        if (parentView != null) {
            return parentView.findViewById(id);
        } else {
            return activity.findViewById(id);
        }
    }

    /**
     * 查找 控件
     */
    private void findViews() {
        rootView = findView(R.id.activity_chat_window_face_layout_root);
        pager = (ViewPager) findView(R.id.activity_chat_window_face_layout_pager_container);
        // The pager settings turn off the overscroll glow, the fading edges and the scrollbars, so
        // that paging looks flat.
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.setFadingEdgeLength(0);
        pager.setVerticalScrollBarEnabled(false);
        pager.setHorizontalScrollBarEnabled(false);
        indicator = (ScreenIndicator) findView(R.id.activity_chat_window_face_layout_indicator);
        moreGrid = (GridView) findView(R.id.activity_chat_window_face_layout_more);
    }

    /**
     * 将超出一页的 面版 加入到 pages list中，
     * 通过 ViewPagerAdapter 将GridView 添加至ViewPager中
     */
    private void buildFacePages() {
        if (pages == null) {
            pages = new ArrayList<View>();
        }
        pages.clear();
        for (int i = 0; i < faceGroups.size(); i++) {
            GridView gridView = new GridView(activity);
            // Smiley grids only get a click listener. The long-press preview is wired only on GIF
            // grids, which is why onItemLongClick can assume a GifFaceAdapter.
            gridView.setAdapter(new FaceGridAdapter(activity, faceGroups.get(i)));
            gridView.setOnItemClickListener(this);
            gridView.setNumColumns(7);  // 列数
            pages.add(styleGrid(gridView));
        }
    }

    /**
     * 动态表情列表显示
     * 将超出一页的 面版 加入到 pages list中，
     * 通过 ViewPagerAdapter 将GridView 添加至ViewPager中
     */
    private void showFacePages(List<FaceGroup> groups) {
        if (pages == null) {
            pages = new ArrayList<>();
        }

        pages.clear();
        // A null or empty list leaves pages empty. This happens when the chosen group had no
        // itemList in the server response, and the pager is then rebuilt with no pages.
        if (groups == null || groups.isEmpty()) {
            return;
        }
        List<List<FaceGroup>> groupList = new ArrayList<>();
        // This is the ceiling of size / 8: for example, 19 items give 19 % 8 = 3, so count = 19 /
        // 8 + 1 = 3, and the sublists become [0,8), [8,16) and [16,19).
        int count = groups.size() % 8 == 0 ? groups.size() / 8 : groups.size() / 8 + 1;
        int i = 0;
        while (i < count) {
            int end = (i + 1) * 8;
            end = (end > groups.size()) ? groups.size() : end;
            // subList gives a view backed by groups rather than a copy, so each page adapter reads
            // from the group's own item list.
            List<FaceGroup> subList = groups.subList(i * 8, end);
            groupList.add(subList);
            i++;
        }

        for (i = 0; i < groupList.size(); i++) {  // 分页
            GridView gridView = new GridView(activity);
            gridView.setAdapter(new GifFaceAdapter(activity, groupList.get(i)));
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);
            // Four columns of eight items give two rows per GIF page.
            gridView.setNumColumns(4);  // 列数
            pages.add(styleGrid(gridView));
        }
    }

    /**
     * 设置 GridView 样式
     */
    private GridView styleGrid(GridView gridView) {
        // The dimensions are read from resources so spacing follows the density: the 4-unit value
        // serves as both column gap and side padding, the 8-unit value is the top padding and the
        // 10-unit value is the row gap.
        int horizontalMargin = activity.getResources().getDimensionPixelSize(R.dimen.common_size_4);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.common_size_8);
        int verticalMargin = activity.getResources().getDimensionPixelSize(R.dimen.common_size_10);

        gridView.setBackgroundColor(Color.TRANSPARENT);  // 背景颜色
        gridView.setHorizontalSpacing(horizontalMargin);  // 列间距
        gridView.setVerticalSpacing(verticalMargin);  // 行间距
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setCacheColorHint(0);
        gridView.setPadding(horizontalMargin, padding, horizontalMargin, 0);
        // A transparent selector and cache hint stop the default pressed highlight from drawing
        // behind face icons.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.setGravity(Gravity.CENTER);

        // 禁止滚动回弹效果
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setFadingEdgeLength(0);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);

        return gridView;
    }

    /**
     * 设置指示器
     */
    private void setupIndicator(int count) {
        indicator.setPointDrawables(R.drawable.ic_common_gray_point_8px_pressed, R.drawable.ic_common_gray_point_8px_normal);
        // The indicator starts on page 0 to match setCurrentItem(0) in setupViewPager; count is
        // the size of whatever pages currently holds.
        indicator.setPages(count, 0, null);
    }

    /**
     * 设置滑动界面
     */
    private void setupViewPager() {
        // A new adapter is created on every call, because the contents of pages have been replaced
        // and the old adapter would not reflect that.
        pager.setAdapter(new ViewPagerAdapter(pages));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPage(position);
                // The preview is anchored to a cell of the page being left, so it is closed
                // whenever another page is selected.
                dismissPreview();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    // 隐藏正在查看的 预览的 popup
    private void dismissPreview() {
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        }
    }

    // 每个表情图标的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismissPreview();

        GridView gridView = (GridView) parent;
        // The item type decides the branch: FaceItem comes from the smiley grids and FaceGroup
        // from the GIF grids.
        Object item = gridView.getAdapter().getItem(position);
        if (item instanceof FaceItem) {
            FaceItem faceItem = (FaceItem) item;
            int resId = SmileyHelper.getSmileyResourceId(activity, faceItem.getName());
            // The delete check and the label check below run independently, so an item that passes
            // both would trigger both callbacks.
            if (resId == R.drawable.ic_face_del) {  // 删除图标
                if (listener != null) {
                    listener.onDelete();
                }
            }
            String label = faceItem.getLabel();
            if (!TextUtils.isEmpty(label)) {  // 表情可以被输入
                if (listener != null) {
                    listener.onFaceSelected(faceItem);
                }
            }
        } else if (item instanceof FaceGroup) {  // 动态表情
            FaceGroup data = (FaceGroup) item;
            if (listener != null) {
                // The raw icon value goes to the listener as sent by the server, without the URL
                // resolution that getIconUrl applies.
                listener.onTextSelected(data.getRawIcon());  // 回调选中文字实现方法
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        GridView gridView = (GridView) parent;
        List<String> urlList = new ArrayList<>();
        GifFaceAdapter adapter = (GifFaceAdapter) gridView.getAdapter();
        // Collects the resolved URLs of every item on the pressed page, in order, so the popup
        // receives the whole page and the index of the pressed cell.
        for (int i = 0; i < adapter.getCount(); i++) {
            FaceGroup group = (FaceGroup) adapter.getItem(i);
            urlList.add(group.getIconUrl());
        }

        showPreview(view, urlList, position);
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /**
     * 展示预览效果
     */
    private void showPreview(View anchor, List<String> urlList, int position) {
        // Only one preview exists at a time; a visible one is closed before a new FacePopup
        // replaces the reference.
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        }

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        previewPopup = new FacePopup(activity);
        previewPopup.showFaces(position, urlList);
        previewPopup.showAt(anchor, position);
    }

    public boolean hide() {
        // Returns false only when the panel is already hidden and no preview is showing. Otherwise
        // it hides the panel, closes any preview and returns true, so the caller can tell whether
        // there was anything to close.
        if (!isVisible() && (previewPopup == null || previewPopup.isShowing() == false)) {
            return false;
        }
        rootView.setVisibility(View.GONE);
        if (previewPopup != null) {
            previewPopup.dismiss();
        }
        return true;
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Each show resets to the built-in smiley pages and bar entry 0, whichever group was open
     * before. notifyDataSetChanged then moves the highlight back to the first entry.
     */
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        selectedMoreIndex = 0;
        buildFacePages();  // 重新加载
        setupIndicator(pages.size());  // 设置指示器
        setupViewPager();
        moreAdapter.notifyDataSetChanged();
    }

    /**
     * 加载动态表情
     */
    private void loadFaceGroups() {
        // The callback may come after construction; until then the bar layout keeps whatever
        // visibility the layout file gives it.
        BusinessLogic.fetchEmojiGroups(new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                parseGroups((JSONObject) object);
            }

            public void parseGroups(JSONObject result) {
                List<FaceGroup> groups = new ArrayList<>();
                // optJSONArray returns null when the key is missing, so a response without
                // groupList produces an empty list and hides the bar.
                JSONArray json = result.optJSONArray("groupList");
                if (json != null && json.length() > 0) {
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.optJSONObject(i);
                        FaceGroup group = new FaceGroup();
                        group.setIcon(object.optString("icon"));
                        // The server key is "orders". optInt yields 0 when it is missing, so such
                        // groups sort before groups with positive orders.
                        group.setOrder(object.optInt("orders"));  // 顺序
                        JSONArray array = object.optJSONArray("itemList");
                        // A group with no items keeps items as null. Selecting that group later
                        // makes showFacePages return with no pages.
                        if (array != null && array.length() > 0) {
                            List<FaceGroup> groupItems = new ArrayList<>();
                            for (int j = 0; j < array.length(); j++) {
                                FaceGroup item = new FaceGroup();
                                JSONObject itemObject = array.optJSONObject(j);
                                item.setIcon(itemObject.optString("icon"));
                                item.setName(itemObject.optString("name"));
                                groupItems.add(item);
                            }
                            group.setItems(groupItems);
                        }
                        groups.add(group);
                    }
                }

                showMoreGroups(groups);
            }

            @Override
            public void onFail(int failType, String message) {
                // A failed request is handled like an empty result, and the group bar is hidden.
                showMoreGroups(null);
            }
        });
    }

    /**
     * 展示通用表情包列表
     */
    private void showMoreGroups(List<FaceGroup> moreGroups) {
        // The lookup is made in rootView rather than through findView, so it always searches
        // inside the panel's root.
        View moreLayout = rootView.findViewById(R.id.activity_chat_window_face_more_root);
        if (moreGroups == null || moreGroups.isEmpty()) {
            moreLayout.setVisibility(View.GONE);
            return;
        }

        moreLayout.setVisibility(View.VISIBLE);
        List<Uri> iconList = new ArrayList<>();
        // Icon 0 is always the built-in smiley entry, which offsets every group by one in the bar.
        iconList.add(FrescoImageLoader.resourceToUri(R.drawable.ic_activity_chat_window_bottom_bar_emotion));
        // Sorting by ascending order happens before the icons are collected, and the click handler
        // indexes the same sorted list, so bar icons and groups stay aligned; for example, orders
        // 3 and 1 become 1 and 3.
        Collections.sort(moreGroups, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                FaceGroup group1 = (FaceGroup) lhs;
                FaceGroup group2 = (FaceGroup) rhs;
                return group1.getOrder() - group2.getOrder();
            }
        });

        for (FaceGroup item : moreGroups) {
            iconList.add(Uri.parse(item.getIconUrl()));
        }
        moreAdapter.addAll(iconList);
        moreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (previewPopup != null && previewPopup.isShowing()) {
                    previewPopup.dismiss();
                }

                selectedMoreIndex = position;
                if (position == 0) {  // 普通表情
                    buildFacePages();  // 重新加载
                    setupIndicator(pages.size());  // 设置指示器
                    setupViewPager();
                } else {
                    // position - 1 skips the built-in entry: bar position 2 opens
                    // moreGroups.get(1).
                    List<FaceGroup> groupList = moreGroups.get(position - 1).getItems();
                    showFacePages(groupList);
                    setupIndicator(pages.size());  // 设置指示器
                    setupViewPager();
                }
                moreAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 动态表情的表情分组及信息
     */
    public class FaceGroup {
        private String icon;  // 表情分组缩略图链接
        private String name;  // 表情分组名
        private int order;  // 排序
        private List<FaceGroup> items;  // 表情分组信息列表

        /**
         * 获取表情分组缩略图
         *
         * @return 表情分组缩略图链接
         */
        public String getIconUrl() {
            return resolveUrl(icon);
        }

        /**
         * 设置表情分组缩略图
         *
         * @param icon 表情分组缩略图链接
         */
        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * 获取表情分组名
         *
         * @return 表情分组名
         */
        public String getName() {
            return name;
        }

        /**
         * 设置表情分组名
         *
         * @param name 表情分组名
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * 获取表情分组顺序
         *
         * @return 表情分组顺序
         */
        public int getOrder() {
            return order;
        }

        /**
         * 设置表情分组顺序
         *
         * @param order 表情分组顺序
         */
        public void setOrder(int order) {
            this.order = order;
        }

        /**
         * 获取表情分组信息列表
         *
         * @return 表情分组信息列表
         */
        public List<FaceGroup> getItems() {
            return items;
        }

        /**
         * 设置表情分组信息列表
         *
         * @param items 表情分组信息列表
         */
        public void setItems(List<FaceGroup> items) {
            this.items = items;
        }

        /**
         * 处理url地址
         */
        private String resolveUrl(String url) {
            // Only a non-empty value that does not begin with "http" goes through toFullImageUrl;
            // empty and absolute values come back unchanged.
            if (!TextUtils.isEmpty(url) && !icon.startsWith("http") && !icon.startsWith("https")) {
                return ChatMessageUtils.toFullImageUrl(url);
            }
            return url;
        }

        public String getRawIcon() {
            return icon;
        }
    }

    // 适配器，用于渲染排下面的功能菜单
    private class MoreBarAdapter extends ListDataAdapter<Uri> {

        public MoreBarAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call rather than reusing convertView, so the
            // background is always set from the current selectedMoreIndex.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_activity_chat_window_bottom_bar_more_item, null);
            SimpleDraweeView imageLayout = (SimpleDraweeView) convertView.findViewById(R.id.view_chat_window_bottom_bar_more_item_iv);
            Uri imageUrl = (Uri) getItem(position);
            imageLayout.setImageURI(imageUrl);
            if (position == selectedMoreIndex) {
                // The selected entry gets a flat light grey fill; every other entry uses the
                // normal list-item background.
                convertView.setBackgroundDrawable(new ColorDrawable(0xFFF0F0F0));
            } else {
                convertView.setBackgroundResource(R.drawable.common_list_item_normal);
            }
            return convertView;
        }
    }

    // 表情选中回调接口
    public interface FaceListener {
        /**
         * onDelete fires for the delete key, onFaceSelected for a smiley with a non-empty label,
         * and onTextSelected for a GIF item, which receives its raw icon string.
         */
        void onDelete();

        void onFaceSelected(FaceItem entity);

        void onTextSelected(String text);
    }
}
