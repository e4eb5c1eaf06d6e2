/*
 * Hosts a two-page search result screen, with one page of live streams and one of doctors. Both
 * pages are built from the same keyword and id list, read from the launching intent's extras.
 * onCreate calls initViews, which sets up the title bar, then the pager and its fragments, then
 * the tab strip. The tabs come from the pager's adapter, so the pager must exist before the tabs.
 * Each tab gets a custom view with a title and an underline, and updateTabIndicator shows the
 * underline only under the selected tab whenever the selection changes.
 */
package com.oblerio.yixin.live.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.FragmentActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.discover.feed.BaseFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class LiveSearchResultActivity extends FragmentActivityBase
{
    Activity activity;

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TabLayout tabLayout;

    /**
     * One title per page, indexed by tab position in createTabView. Its length must cover every
     * fragment added to the pager, currently two.
     */
    private String[] tabTitles = new String[]{ "", "" };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_search_result);
        activity = this;

        initViews();
    }

    private String getKeyword()
    {
        // Returns null when the intent carries no keyword. Each fragment's loadData then returns
        // early, because it skips an empty keyword.
        return getIntent().getStringExtra("keyword");
    }

    private ArrayList<String> getIds()
    {
        return getIntent().getStringArrayListExtra("ids");
    }

    private void initViewPager()
    {
        viewPager = findViewById(R.id.activity_live_search_result_view_pager);

        fragments = new ArrayList<>();

        // Both fragments receive the same keyword and ids. List order fixes tab order: live
        // results at 0 and doctors at 1.
        Fragment liveFragment = LiveSearchResultLiveFragment.newInstance(getKeyword(), getIds());
        Fragment doctorFragment = LiveSearchResultDoctorFragment.newInstance(getKeyword(), getIds());
        fragments.add(liveFragment);
        fragments.add(doctorFragment);

        BaseFragmentAdapter adapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    private void initViews()
    {
        initSearchBar();
        // Order matters: initTabs binds the tab strip to viewPager, which is null until
        // initViewPager has run.
        initViewPager();
        initTabs();
    }

    private void initSearchBar()
    {
        TitleBar titleBar = new TitleBar(activity);
        titleBar.alignTitleLeft();
        titleBar.setTitle("");
    }

    private void initTabs()
    {
        tabLayout = findViewById(R.id.activity_live_search_result_tab_layout);
        // Creates one tab per adapter page and replaces any existing tabs, which is why the custom
        // views are attached only after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt is non-null here because i stays below getTabCount.
            tab.setCustomView(createTabView(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                updateTabIndicator();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        // Tab 0 is normally already selected after setup, so this select may fire a reselect
        // rather than onTabSelected. The explicit updateTabIndicator call below draws the
        // underline in either case.
        tabLayout.getTabAt(0).select();

        updateTabIndicator();
    }

    private void updateTabIndicator()
    {
        int currentTab = tabLayout.getSelectedTabPosition();
        // Makes the underline visible only for the selected position and keeps it INVISIBLE rather
        // than GONE for the others, so unselected tabs keep their layout height.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = tab.getCustomView().findViewById(R.id.view_tab_selected_line);
            if (currentTab == i)
            {
                view.setVisibility(View.VISIBLE);
            } else
            {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View createTabView(int page)
    {
        // Inflated with a null parent, so the tab supplies the layout parameters once the view is
        // set as its custom view.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.view_live_search_result_tab_layout_title, null);
        TextView titleText = view.findViewById(R.id.tv_tab_name);
        titleText.setText(tabTitles[page]);
        return view;
    }
}
