/*
 * Builds a screen whose TabHost and ViewPager are kept in step by TabsAdapter, with one lazily
 * created fragment per tab. onCreate calls initContent, which sets the layout, then setupTabs.
 * setupTabs finds both widgets, asks for a TabCallback and fills the tabs from createTabInfos. A
 * tab click goes TabHost → onTabChanged → pager, and a swipe goes pager → onPageSelected → TabHost
 * → onTabChanged, so both paths end in hiding the old fragment and showing the new one. The
 * activity's lifecycle, key, result and indicator-touch events are forwarded to the fragments held
 * in the adapter's position-keyed cache.
 */
package com.oblerio.yixin.common.baseactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.callback.ActionArrivedListener;
import com.oblerio.yixin.common.component.SubTabIndicator;
import com.oblerio.yixin.common.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 带二级页面的activity
 */
public abstract class AbsSubTabFragmentActivity extends SlideAnimFragmentActivity implements ActionArrivedListener {
    /**
     * Also used by the nested TabsAdapter for its log lines.
     */
    private final static String TAG = "AbsSubTabFragmentActivity";
    protected TabHost tabHost;
    protected ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Null until initTabs runs, which is why several handlers check it before use.
     */
    public TabsAdapter tabsAdapter;
    /**
     * Set to this in onCreate before initContent, so subclasses can use it from initContent on.
     */
    protected Context hostActivity;
    private TabCallback tabCallback;

    /**
     * Describes one tab before it is added: its TabHost tag, indicator text, fragment class and
     * arguments.
     */
    public static class TabInfo {
        private String tag;
        private Class<?> fragmentClass;
        public Bundle args;
        private View indicatorView;
        private String indicatorText;
        private int index = -1;
        public int tabType;

        /**
         * args starts as an empty Bundle, so callers can fill info.args before populateTabs.
         * addTabSpecs hands it to the adapter, where it becomes the arguments of the fragment
         * built for this tab.
         */
        public TabInfo(String tag, String indicatorText, Class<?> _fragmentClass, int type) {
            this.args = new Bundle();
            this.indicatorText = "";
            this.tag = tag;
            this.indicatorText = indicatorText;
            this.fragmentClass = _fragmentClass;
            this.index = -1;
            this.tabType = type;
        }

        public String getTag() {
            return tag;
        }

        public int getIndex() {
            return index;
        }

        public String getIndicatorText() {
            return indicatorText;
        }

        public Class<?> getFragmentClass() {
            return fragmentClass;
        }

        public void setIndicatorView(View view) {
            indicatorView = view;
        }
    }

    /**
     * Callbacks the host drives. onTabPreload and then onTabShown run from selectFragment, and
     * onTabHidden runs when another tab is chosen. onFragmentKeyDown runs from the activity's
     * onKeyDown, and onHostStart/onHostStop run for every cached fragment.
     */
    public static abstract class AbsTabFragment extends Fragment {
        abstract public void onTabShown();

        abstract public void onTabHidden();

        abstract public boolean onFragmentKeyDown(int keyCode, KeyEvent event);

        abstract public void onHostStart();

        abstract public void onHostStop();

        public void onTabPreload() {
        }

        public void onTabIndicatorClick(View indicator) {

        }
    }

    /**
     * Called from onCreate before setupTabs, so it must set a content view that contains
     * android.R.id.tabhost and R.id.pager.
     */
    public abstract void initContent();

    /**
     * Returning null leaves the host with no tabs; populateTabs can still be called later.
     */
    public abstract ArrayList<TabInfo> createTabInfos();

    /**
     * Calls arrive in this order: onTabHostReady, createIndicatorView once per tab,
     * onTabCountChanged, then onTabsAdded. onTabSelected or onTabRestored follow on each change.
     * addTabSpecs casts the indicator to TextView, so createIndicatorView must return a TextView
     * or null.
     */
    public static interface TabCallback {
        /**
         * tabhost初始化完成回调
         */
        void onTabHostReady(TabHost host);

        /**
         * 为每个TabSpec生成View，返回后生成的TabSpec使用此View作为indicator；
         * 返回null时使用TabInfo的indicator文字
         */
        View createIndicatorView(TabInfo info);

        /**
         * 所有TabSpec添加完成
         */
        void onTabsAdded();

        /**
         * Tab数量变更
         *
         * @param count
         */
        void onTabCountChanged(int count);

        /**
         * Tab被选中
         *
         * @param index
         */
        void onTabSelected(int index);

        /**
         * suppressCallback置位时的Tab切换回调
         *
         * @param tab
         */
        void onTabRestored(int tab);
    }

    /**
     * initContent must run before setupTabs, because the widgets looked up there come from the
     * layout it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        initContent();
        setupTabs();
    }

    /**
     * super is not called, so nothing is written into outState here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 销毁时不保存fragment状态
    }

    /**
     * TabHost.setup() must run before any tab is added when the TabHost is not hosted by a
     * TabActivity. The callback is created before initTabs so it exists when indicator views are
     * built.
     */
    private void setupTabs() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        viewPager = (ViewPager) findViewById(R.id.pager);

        tabCallback = createTabCallback();
        if (tabCallback != null) {
            tabCallback.onTabHostReady(tabHost);
        }
        initTabs();
    }

    /**
     * Subclasses may return null here, and every tab then uses its plain indicator text.
     */
    protected TabCallback createTabCallback() {
        return new SubTabIndicator(this);
    }

    /**
     * The adapter copies pageChangeListener at construction, so setOnPageChangeListener only takes
     * effect if called before this point, e.g. from initContent.
     */
    protected void initTabs() {
        tabsAdapter = new TabsAdapter(this, tabHost, viewPager, pageChangeListener);
        ArrayList<TabInfo> tabInfos = createTabInfos();
        if (tabInfos != null)
            populateTabs(tabInfos);
    }

    /**
     * 添加tab，并通知tabCallback
     */
    protected void populateTabs(List<TabInfo> tabInfos) {
        // onTabCountChanged gets the adapter's running total. Three tabs and then a second call
        // with two more report 3 and then 5.
        addTabSpecs(tabInfos);
        if (tabCallback != null) {
            tabCallback.onTabCountChanged(tabsAdapter.getCount());
        }

        // The default tab is applied in a post, after the current message has been handled.
        // TabHost already made the first added tab current, so choosing tab 0 raises no new change
        // event. selectFragment(0) is therefore called directly; it does nothing if the pager has
        // not yet built that fragment, and onResume's post tries again.
        final int defaultTab = getDefaultTab();
        tabHost.post(new Runnable() {

            @Override
            public void run() {
                tabHost.setCurrentTab(defaultTab);
                if (defaultTab == 0) {
                    tabsAdapter.selectFragment(defaultTab);
                }
            }

        });
        // Runs before the posted default-tab switch, so the current tab is not yet final when this
        // fires.
        if (tabCallback != null) {
            tabCallback.onTabsAdded();
        }
    }

    /**
     * The indicator is the callback's view if it returns one, otherwise the TabInfo text. Each
     * spec goes to the adapter in list order, so list index, tab index and page index all match.
     */
    protected void addTabSpecs(List<TabInfo> tabInfos) {
        if (tabInfos == null)
            return;
        for (final TabInfo info : tabInfos) {
            TabHost.TabSpec spec = tabHost.newTabSpec(info.getTag());
            if (tabCallback != null) {
                TextView indicatorView = (TextView) tabCallback.createIndicatorView(info);
                if (indicatorView != null) {
                    spec.setIndicator(indicatorView);
                    info.setIndicatorView(indicatorView);
                    // Returns false so the indicator's normal tab-switch click still happens. This
                    // listener runs first, so getCurrentTab still returns the tab that was current
                    // before the touch, and tapping the selected indicator reaches that tab's own
                    // fragment.
                    indicatorView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                                onTabIndicatorClick(v);
                            }
                            return false;
                        }
                    });
                } else {
                    spec.setIndicator(info.getIndicatorText());
                }
            } else {
                spec.setIndicator(info.getIndicatorText());
            }
            tabsAdapter.addTab(spec, info.getFragmentClass(), info.args);
        }
    }

    /**
     * Must be called before initTabs, because TabsAdapter keeps the listener it was given at
     * construction.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Pager adapter and listener for both widgets. It builds fragments on demand in getItem,
     * caches them by position, and decides when onTabShown and onTabHidden fire.
     */
    public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
            ViewPager.OnPageChangeListener {
        private final AbsSubTabFragmentActivity activity;
        private final TabHost tabHost;
        private final ViewPager viewPager;
        /**
         * Appended in addTab in the same order as tabHost.addTab, so position i here is tab i and
         * page i.
         */
        private final ArrayList<PendingTab> tabInfos;

        private ViewPager.OnPageChangeListener pageListener;
        /**
         * onTabShown call held back while the pager is moving; onPageScrollStateChanged runs it
         * once the pager reaches idle.
         */
        private Runnable pendingRunnable;
        /**
         * True while the pager is dragging or settling, and false once it is idle.
         */
        private boolean scrolling;
        /**
         * Fragment last passed to selectFragment; hideCurrentFragment sends onTabHidden to it.
         */
        private Fragment currentFragment;
        private boolean suppressCallback;

        private Map<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();

        /**
         * Registers itself as the TabHost and pager listener, replacing any listener set earlier.
         * The pager is attached while the count is still 0.
         */
        public TabsAdapter(AbsSubTabFragmentActivity activity, TabHost tabHost, ViewPager pager, ViewPager.OnPageChangeListener listener) {
            super(activity.getSupportFragmentManager());
            tabInfos = new ArrayList<PendingTab>();
            this.activity = activity;
            this.tabHost = tabHost;
            viewPager = pager;
            pageListener = listener;

            tabHost.setOnTabChangedListener(this);
            pager.setAdapter(this);
            pager.setOnPageChangeListener(this);
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            // TabHost needs content for each spec; a zero-size placeholder is used because the
            // real page lives in the ViewPager.
            tabSpec.setContent(new TabPlaceholderFactory(activity));

            String tag = tabSpec.getTag();
            PendingTab info = new PendingTab(tag, clss, args);
            tabInfos.add(info);
            tabHost.addTab(tabSpec);
            // Tells the pager the count has grown by one, so it can build the new page.
            notifyDataSetChanged();
        }

        public int getCount() {
            return tabInfos.size();
        }

        /**
         * Replaces any fragment stored earlier for the same position.
         */
        private void cacheFragment(int position, Fragment fragment) {
            if (fragmentCache.containsKey(position)) {
                fragmentCache.remove(position);
            }
            fragmentCache.put(position, fragment);
        }

        /**
         * Returns the live map, not a copy; the activity iterates it in onStart/onStop.
         */
        public Map<Integer, Fragment> getFragments() {
            return fragmentCache;
        }

        public Fragment getCurrentFragment() {
            return getFragment(tabHost.getCurrentTab());
        }

        /**
         * Null when the pager has not yet built the fragment for this index.
         */
        public Fragment getFragment(int index) {
            if (fragmentCache.containsKey(index)) {
                return fragmentCache.get(index);
            }
            return null;
        }

        /**
         * onTabPreload always fires at once. onTabShown fires at once only if the pager is idle.
         * Otherwise it waits for the idle state, and the runnable reads currentFragment when it
         * runs, so only the latest selection is shown. Swiping from page 0 to 1: onPageSelected(1)
         * arrives while settling, onTabChanged hides 0 and preloads 1, and onTabShown for 1 runs
         * on idle.
         */
        public void selectFragment(int index) {
            currentFragment = getFragment(index);
            if (currentFragment == null) return;
            if (currentFragment instanceof AbsTabFragment) {
                ((AbsTabFragment) currentFragment).onTabPreload();
            }
            if (scrolling) {
                pendingRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (currentFragment == null) return;
                        if (currentFragment instanceof AbsTabFragment) {
                            ((AbsTabFragment) currentFragment).onTabShown();
                        }
                    }
                };
            } else {
                if (currentFragment == null) return;
                if (currentFragment instanceof AbsTabFragment) {
                    ((AbsTabFragment) currentFragment).onTabShown();
                }
            }
        }

        /**
         * Must run before selectFragment, which overwrites currentFragment with the new tab's
         * fragment.
         */
        private void hideCurrentFragment() {
            if (currentFragment == null)
                return;
            if (currentFragment instanceof AbsTabFragment) {
                ((AbsTabFragment) currentFragment).onTabHidden();
            }
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for the position yet; each
         * result is stored so the host can reach it by index.
         */
        public Fragment getItem(int position) {
            Logger.logDebug(TAG, "getItem position = " + position);
            PendingTab info = tabInfos.get(position);
            Fragment fragment = Fragment.instantiate(activity, info.fragmentClass.getName(), info.args);
            cacheFragment(position, fragment);
            return fragment;
        }

        /**
         * Moving the pager to the current tab's position closes the loop started by a swipe. There
         * the pager is already on that item, so setCurrentItem causes no second onPageSelected.
         */
        public void onTabChanged(String tabId) {
            Logger.logDebug(TAG, "onTabChanged tabId = " + tabId);
            int position = tabHost.getCurrentTab();
            viewPager.setCurrentItem(position);

            if (activity.tabCallback != null) {
                // A set suppressCallback turns this one change into onTabRestored and is cleared,
                // so later changes report onTabSelected.
                if (suppressCallback) {
                    activity.tabCallback.onTabRestored(position);
                    suppressCallback = false;
                } else {
                    activity.tabCallback.onTabSelected(position);
                }
            }

            hideCurrentFragment();
            selectFragment(position);
        }

        public void onPageScrolled(int _position, float positionOffset, int positionOffsetPixels) {
            if (pageListener != null)
                pageListener.onPageScrolled(_position, positionOffset, positionOffsetPixels);
        }

        public void onPageSelected(int position) {
            Logger.logDebug(TAG, "onPageSelected position = " + position);
            // Descendant focus in the TabWidget is blocked while the tab changes, so a swipe does
            // not move focus onto an indicator. The old setting is then restored.
            TabWidget widget = tabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Fires onTabChanged, which hides the old fragment and shows this one.
            tabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);

            if (pageListener != null)
                pageListener.onPageSelected(position);
        }

        public void onPageScrollStateChanged(int _state) {
            Logger.logDebug(TAG, "onPageScrollStateChanged state = " + _state);
            // Any state other than idle counts as scrolling. Reaching idle runs the deferred
            // onTabShown exactly once.
            if (_state == ViewPager.SCROLL_STATE_IDLE) {
                scrolling = false;
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                    pendingRunnable = null;
                }
            } else {
                scrolling = true;
            }

            if (pageListener != null)
                pageListener.onPageScrollStateChanged(_state);
        }


        /**
         * super is not called, so fragments are never detached and the cache entries stay usable
         * for as long as the adapter lives.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 页面不销毁，fragment保持存活
        }


        /**
         * Only empties the map; the fragments themselves are left alone.
         */
        public void clearFragments() {
            fragmentCache.clear();
        }

        /**
         * Holds what getItem needs to build the fragment for one position.
         */
        static final class PendingTab {
            private final String tag;
            private final Class<?> fragmentClass;
            private final Bundle args;

            PendingTab(String _tag, Class<?> clss, Bundle args) {
                tag = _tag;
                fragmentClass = clss;
                this.args = args;
            }
        }

        /**
         * Supplies the empty view TabHost requires as each tab's content.
         */
        static class TabPlaceholderFactory implements TabHost.TabContentFactory {
            private final Context context;

            public TabPlaceholderFactory(Context context) {
                this.context = context;
            }

            public View createTabContent(String tag) {
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }
    }

    @Override
    public void onActionArrived(int type, String data) {
    }

    /**
     * Index of the tab shown first; populateTabs applies it in a post after the tabs are added.
     */
    public int getDefaultTab() {
        return 0;
    }

    /**
     * Picks the fragment by the current tab index, so nothing happens if that page has not been
     * built yet.
     */
    protected void onTabIndicatorClick(View view) {
        Logger.logDebug(TAG, "notifyonTabIndicatorClick");
        if(tabsAdapter == null) return;
        Fragment fragment = tabsAdapter.getFragments().get(tabHost.getCurrentTab());
        if (fragment != null) {
            if (fragment instanceof AbsTabFragment)
                ((AbsTabFragment) fragment).onTabIndicatorClick(view);
        }
    }

    /**
     * Results go through the base dispatch and are then forwarded to the fragment of the current tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(TAG, "onActivityResult requestCode = "+requestCode);
        if(tabsAdapter == null) return;
        Fragment fragment = tabsAdapter.getFragments().get(tabHost.getCurrentTab());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug(TAG, "onResume");

        // Posted so it runs after pending layout. The current fragment then gets onTabPreload and
        // onTabShown again on every resume, with no onTabHidden before it. Nothing happens while
        // no fragment has been built.
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                Map<Integer, Fragment> map = tabsAdapter.getFragments();
                if(map != null && map.size() > 0) {
                    tabsAdapter.selectFragment(tabHost.getCurrentTab());
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        Logger.logDebug(TAG, "onDestroy");
        // The map is emptied so the adapter drops its references to the page fragments.
        super.onDestroy();
        if (tabsAdapter != null)
            tabsAdapter.clearFragments();
    }


    /**
     * The current fragment gets the key first, and returning true consumes it. The fragment is
     * cast without a type check, so every page fragment is expected to extend AbsTabFragment.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            AbsTabFragment absTabFragment = (AbsTabFragment) fragment;
            if (absTabFragment.onFragmentKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        Logger.logDebug(TAG, "onStart");
        super.onStart();

        // Every cached fragment is told, not just the visible one.
        Iterator<Fragment> it = tabsAdapter.getFragments().values().iterator();
        while (it.hasNext()) {
            Fragment fragment = it.next();
            if (fragment instanceof AbsTabFragment) {
                AbsTabFragment f = (AbsTabFragment) fragment;
                f.onHostStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.logDebug(TAG, "onStop");

        // The subclass hook runs first with the index of the tab current at stop time; then every
        // cached fragment gets onHostStop.
        onTabStopped(tabHost.getCurrentTab());

        Iterator<Fragment> it = tabsAdapter.getFragments().values().iterator();
        while (it.hasNext()) {
            Fragment fragment = it.next();
            if (fragment instanceof AbsTabFragment) {
                AbsTabFragment f = (AbsTabFragment) fragment;
                f.onHostStop();
            }
        }
    }

    /**
     * Null before initTabs or while the current tab's page has not been built.
     */
    protected Fragment getCurrentFragment() {
        Fragment fragment = null;
        if(tabsAdapter != null) {
            fragment = tabsAdapter.getCurrentFragment();
        }
        return fragment;
    }

    /**
     * Hook for subclasses, called from onStop; empty by default.
     */
    public void onTabStopped(int current_tab) {

    }
}
