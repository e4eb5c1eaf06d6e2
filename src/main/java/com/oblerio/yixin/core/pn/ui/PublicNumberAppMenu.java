/*
 * Builds a menu bar of a public number's top-level menus and a ViewPager with one grid page of
 * sub-menus per top-level menu. The two stay in step: tapping a bar item turns the pager, and
 * turning the pager highlights the matching item. Menus first come from the PublicNumber in the
 * launching Intent. A freshly fetched copy then replaces them, and a stored menu name is
 * reselected. Sub-menu icons load through a BitmapLoader that the owner stops with
 * releaseImageLoader, and a tapped sub-menu cell reaches the MenuActionCallback inside an Intent.
 */
package com.oblerio.yixin.core.pn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.task.BitmapLoader;
import com.oblerio.yixin.common.task.ImageRequest2;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.face.ViewPagerAdapter;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.ViewSortItem;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.pn.menu.MenuActionCallback;
import com.oblerio.yixin.core.pn.menu.model.PublicNumberMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PublicNumberAppMenu
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BitmapLoader.LoadListener {
    private Activity activity;
    private View rootView;
    private LinearLayout menuContainer;
    private ViewPager viewPager;
    private BitmapLoader imageLoader;
    /**
     * Holds one GridView per entry in menus. It is cleared and refilled on every refresh, then
     * handed to the pager adapter.
     */
    private ArrayList<View> pageViews;
    /**
     * Top-level menus in display order; index i is both pager page i and the i-th item in the bar.
     */
    private List<PublicNumberMenu> menus = new ArrayList<>();
    private Comparator<PublicNumberMenu> menuOrderComparator = new Comparator<PublicNumberMenu>() {
        @Override
        public int compare(PublicNumberMenu menu1, PublicNumberMenu menu2) {
            if (menu1.getMenuOrder() < menu2.getMenuOrder()) {
                return -1;
            } else {
                return 0;
            }
        }
    };
    private MenuActionCallback menuItemListener;

    /**
     * initialize must run first, because setMenus reaches menuContainer and viewPager, which
     * findViews fills. The Intent's menus show at once, and loadPublicNumberInfo replaces them
     * when the fetch answers.
     */
    public PublicNumberAppMenu(Activity activity) {
        this.activity = activity;
        initialize();
        loadMenusFromIntent();
        loadPublicNumberInfo();
    }

    private void loadMenusFromIntent() {
        Intent intent = activity.getIntent();
        PublicNumber pn = (PublicNumber) intent.getSerializableExtra("publicNumber");
        if (pn == null) return;

        List<PublicNumberMenu> list = pn.getMenu(activity);
        setMenus(list);
    }
    //添加公众号菜单

    private void setMenus(List<PublicNumberMenu> list) {
        // Sorts in place by menu order, so the caller's list is reordered and then kept as menus.
        Collections.sort(list, menuOrderComparator);
        menus = list;
        refreshMenus();
    }
    //对公众号菜单设置响应

    public void setMenuItemListener(MenuActionCallback menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    private void initialize() {
        startImageLoader();
        findViews();
    }

    private void refreshMenus() {
        // Pages are built before setupViewPager gives them to a new adapter. The bar is rebuilt so
        // that its tags hold the new menu objects that highlightMenu compares against.
        buildSubMenuPages();
        renderMenuBar();
        setupViewPager();
    }

    //启动图片加载线程
    private void startImageLoader() {
        // Runs from initialize, and again from SubMenuAdapter when releaseImageLoader has cleared
        // the field.
        imageLoader = new BitmapLoader(activity);
        imageLoader.setLoadListener(this);
        imageLoader.setCacheDir(StoragePaths.tempDir);
        imageLoader.start();
    }

    private void renderMenuBar() {
        menuContainer.removeAllViews();
        if (menus == null || menus.isEmpty()) return;

        // Items and dividers alternate, so n menus give 2n-1 children; three menus give item,
        // divider, item, divider, item.
        for (int i = 0; i < menus.size(); i++) {
            PublicNumberMenu menu = menus.get(i);
            TextView view = createMenuItemView(menu);
            view.setTag(menu);
            menuContainer.addView(view);
            if (i != menus.size() - 1) {
                View line = createDivider();
                menuContainer.addView(line);
            }
        }
        // The first menu is highlighted because setupViewPager also opens page 0.
        highlightMenu(menus.get(0));
    }

    //恢复之前选择的公众号菜单
    private void restoreSelectedMenu() {
        Intent intent = activity.getIntent();
        PublicNumber pn = (PublicNumber) intent.getSerializableExtra("publicNumber");
        if (pn == null) return;

        // The stored name is keyed by the signed-in account and the public number's account; when
        // none is stored, nothing is selected.
        String menuName = CoreDataPref.getInstance(activity).getHealthClubStateName(SessionStore.getAccountId(activity), pn.getAccountId());
        if (TextUtils.isEmpty(menuName)) return;

        // Posted to the current thread's looper, so the selection runs after setMenus has finished
        // rebuilding the pager and the bar.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                selectMenuByName(menuName);
            }
        });
    }
    //释放加载图片的线程
    public void releaseImageLoader() {
        if (imageLoader != null) {
            // The field is cleared so that a later SubMenuAdapter starts a fresh loader.
            imageLoader.quit();
            imageLoader = null;
        }
    }

    //获取公众号数据信息
    private void loadPublicNumberInfo() {
        Intent intent = activity.getIntent();
        PublicNumber pn = (PublicNumber) intent.getSerializableExtra("publicNumber");
        if (pn == null) return;

        // Defaults to true when the Intent lacks the extra.
        boolean addToDatabase = intent.getBooleanExtra("addToDatabase", true);
        BusinessLogic.fetchPublicNumber(pn.getAccountId(), addToDatabase, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                bindPublicNumber((PublicNumber) result);
            }

            private void bindPublicNumber(PublicNumber result) {
                List<PublicNumberMenu> list = result.getMenu(activity);
                setMenus(list);
                restoreSelectedMenu();
            }

            @Override
            public void onFail(int ret, String msg) {
                // On failure the menus from the Intent stay, and the stored selection is still
                // applied to them.
                restoreSelectedMenu();
            }
        });
    }

    private View createDivider() {
        View view = new View(activity);
        // Fixed width of 2 raw pixels and full bar height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setBackgroundColor(activity.getResources().getColor(R.color.public_number_menu_divider));
        return view;
    }

    private TextView createMenuItemView(final PublicNumberMenu menu) {
        final TextView view = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //相等权重
        params.weight = 1;
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.common_size_10);
        view.setPadding(padding, 0, padding, 0);
        view.setText(menu.getMenuName());
        view.setSingleLine(true);
        // Text size follows the app font setting through the common_size_13, _15 or _17 dimension;
        // if none of the three checks holds, the TextView keeps its default size.
        if (FontSizeHelper.isDefaultFontSize()) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.common_size_13));
        } else if (FontSizeHelper.isMiddleFontSize()) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.common_size_15));
        } else if (FontSizeHelper.isLargeFontSize()) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.common_size_17));
        }
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicNumberMenu curMenu = (PublicNumberMenu) view.getTag();
                // Highlights at once, then turns the pager; moving to another page also fires
                // onPageSelected.
                highlightMenu(curMenu);
                selectMenuByName(curMenu.getMenuName());
            }
        });
        return view;
    }
    //选择指定菜单

    private void selectMenuByName(String menuName) {
        // Linear search for the first menu with this name. With duplicate names the first one
        // wins, and an unknown name leaves the pager where it is. For menus A, B, C and name B,
        // curIndex becomes 1 and page 1 shows without animation.
        int curIndex = -1;
        for (int i = 0; i < menus.size(); i++) {
            PublicNumberMenu menu = menus.get(i);
            if (menu.getMenuName().equals(menuName)) {
                curIndex = i;
                break;
            }
        }

        if (curIndex == -1) return;
        viewPager.setCurrentItem(curIndex, false);
    }
    //突出显示选中的菜单
    private void highlightMenu(PublicNumberMenu highlightMenu) {
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            View child = menuContainer.getChildAt(i);
            PublicNumberMenu menu = (PublicNumberMenu) child.getTag();
            // Dividers carry no tag and are skipped.
            if (menu == null) continue;
            TextView view = (TextView) child;

            // Matched by reference, so the argument must be an object from the current menus list.
            if (menu == highlightMenu) {
                view.setTextColor(activity.getResources().getColor(R.color.common_white));
                view.setBackgroundResource(R.color.common_yuge_blue);
            } else {
                view.setTextColor(activity.getResources().getColor(R.color.common_black));
                view.setBackgroundResource(R.drawable.common_transparent);
            }
        }
    }

    private void findViews() {
        rootView = activity.findViewById(R.id.activity_public_number_app_menu_root);

        viewPager = (ViewPager) activity.findViewById(R.id.activity_public_number_app_menu_view_pager);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setFadingEdgeLength(0);
        viewPager.setVerticalScrollBarEnabled(false);
        viewPager.setHorizontalScrollBarEnabled(false);

        menuContainer = (LinearLayout) activity.findViewById(R.id.activity_public_number_app_menu_container);
    }

    private void buildSubMenuPages() {
        if (pageViews == null) {
            pageViews = new ArrayList<>();
        }
        pageViews.clear();

        // Each menu gets a page even when it has no sub-menus. Such a grid has no adapter and
        // shows empty, which keeps page index equal to menu index.
        for (int i = 0; i < menus.size(); i++) {
            PublicNumberMenu menu = menus.get(i);
            List<PublicNumberMenu> submenus = menu.getSubMenuList();
            GridView gridView = new GridView(activity);
            gridView.setOnItemClickListener(this);
            // Four cells per row.
            gridView.setNumColumns(4);
            if (submenus != null && !submenus.isEmpty()) {
                SubMenuAdapter adapter = new SubMenuAdapter(activity, submenus);
                gridView.setAdapter(adapter);
            }
            gridView = styleGridView(gridView);
            pageViews.add(gridView);
        }
    }

    /**
     * Styles the grid in place and returns the same instance.
     */
    private GridView styleGridView(GridView gridView) {
        gridView.setBackgroundColor(0);
        gridView.setHorizontalSpacing(DensityUtils.dp2px(activity, 4.0F));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setCacheColorHint(0);
        gridView.setPadding(DensityUtils.dp2px(activity, 4.0F), 0, DensityUtils.dp2px(activity, 4.0F), 0);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.setGravity(Gravity.CENTER);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setFadingEdgeLength(0);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
        return gridView;
    }

    private void setupViewPager() {
        // A new adapter is made on each refresh, over the freshly rebuilt pageViews.
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // position equals the menu index because buildSubMenuPages adds one page per menu,
                // in order.
                highlightMenu(menus.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GridView gridView = (GridView) parent;
        ListAdapter adapter = gridView.getAdapter();
        // Read from the clicked grid's own adapter, so the menu belongs to that page's sub-menu
        // list.
        PublicNumberMenu menu = (PublicNumberMenu) adapter.getItem(position);

        // Clicks are dropped until setMenuItemListener is called; the menu travels under the menu
        // extra.
        if (menuItemListener != null) {
            Intent intent = new Intent();
            intent.putExtra("menu", menu);
            menuItemListener.onAction(intent);
        }
    }

    @Override
    public void onLoaded(ImageRequest2 request) {
        final ViewSortItem sortItem = (ViewSortItem) request;
        // The bitmap is applied through runOnUiThread, since views may only be changed on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView iconView = (ImageView) sortItem.view;
                if (iconView != null)
                    iconView.setImageBitmap(request.bitmap);
            }
        });
    }

    @Override
    public void onFailed(ImageRequest2 request) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true marks the long click as consumed.
        return true;
    }

    static class SubMenuHolder {
        TextView nameLabel;
        ImageView iconView;

        public SubMenuHolder(View convertView) {
            this.nameLabel = (TextView) convertView.findViewById(R.id.view_public_number_app_sub_menu_item_name);
            this.iconView = (ImageView) convertView.findViewById(R.id.view_public_number_app_sub_menu_item_icon);
        }
    }

    private class SubMenuAdapter extends ListDataAdapter<PublicNumberMenu> {
        public SubMenuAdapter(Context context, List<PublicNumberMenu> list) {
            super(context, list);
            // Restarts the loader if releaseImageLoader ran before the pages were rebuilt, since
            // loadMenuIcon needs it.
            if (imageLoader == null) {
                startImageLoader();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubMenuHolder holder;

            // View-holder reuse: a new row inflates its layout and stores its holder in its tag,
            // while a recycled row reads the holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_public_number_app_sub_menu_item, null);
                holder = new SubMenuHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SubMenuHolder) convertView.getTag();
            }

            PublicNumberMenu menu = (PublicNumberMenu) getItem(position);
            // A null name shows as empty text.
            String menuName = menu.getMenuName() == null ? "" : menu.getMenuName();
            holder.nameLabel.setText(menuName);

            loadMenuIcon(menu, holder.iconView);
            return convertView;
        }

        private void loadMenuIcon(PublicNumberMenu menu, ImageView iconView) {
            if (TextUtils.isEmpty(menu.getMenuImage())) {
                iconView.setImageResource(R.drawable.ic_public_number_menu_view_item_default);
            } else {
                ViewSortItem sortItem = new ViewSortItem(menu.getMenuImage(), "", iconView);
                // A request with a usable bitmap is shown now. A null request, a missing bitmap or
                // a recycled bitmap gets the default icon, which onLoaded replaces if the loader
                // later delivers the image for this ViewSortItem.
                ImageRequest2 request = imageLoader.load(sortItem);
                if (request == null || request.bitmap == null || request.bitmap.isRecycled()) {
                    iconView.setImageResource(R.drawable.ic_public_number_menu_view_item_default);
                } else {
                    iconView.setImageBitmap(request.bitmap);
                }
            }
        }
    }
}
