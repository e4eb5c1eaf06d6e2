/*
 * Hosts three feed lists in a tabbed ViewPager, plus a title-bar button that opens the
 * feed-creation popup. onCreate builds the fragments in a fixed order and keeps them in a list, so
 * onActivityResult can reach the visible page by its pager index. It also keeps a separate
 * reference to the video fragment, so follow changes reach that fragment whichever page is
 * showing. Results other than RESULT_OK are ignored.
 */
package com.oblerio.yixin.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.FragmentActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.discover.feed.BaseFragment;
import com.oblerio.yixin.discover.feed.BaseFragmentAdapter;
import com.oblerio.yixin.discover.feed.CreateFeedPopupWindow;
import com.oblerio.yixin.discover.feed.EkaVideoFragment;
import com.oblerio.yixin.discover.feed.FollowedFeedFragment;
import com.oblerio.yixin.discover.feed.LatestFeedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现（首页第三个标签）：医咖视频、最新、关注三个动态列表，标题栏右按钮发表动态
 */
public class DiscoverActivity extends FragmentActivityBase {

    private ViewPager viewPager;
    /**
     * Index in this list equals the pager position, and onActivityResult relies on that; its cast
     * needs every entry here to be a BaseFragment.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private EkaVideoFragment ekaVideoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("发现");
        // Discover is a top-level tab, so the left (back) area is hidden.
        titleBar.setLeftLayoutVisibility(View.GONE);
        titleBar.setRightText("发表");
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored below the tapped right button.
                new CreateFeedPopupWindow(DiscoverActivity.this).showAsDropDown(v);
            }
        });

        // 页序与各列表 FeedAdapter 的 clickMode 相同：0 医咖视频，1 最新，2 关注
        String[] titles = {"医咖视频", "最新", "关注"};
        ekaVideoFragment = EkaVideoFragment.newInstance(titles[0]);
        fragments.add(ekaVideoFragment);
        fragments.add(LatestFeedFragment.newInstance(titles[1]));
        fragments.add(FollowedFeedFragment.newInstance(titles[2]));
        viewPager = findViewById(R.id.activity_discover_view_pager);
        // The adapter must be set before setupWithViewPager below, because the TabLayout builds
        // its tabs from the pager's adapter.
        viewPager.setAdapter(new BaseFragmentAdapter(getSupportFragmentManager(), fragments, titles));
        ((TabLayout) findViewById(R.id.activity_discover_tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Reloads whichever page is visible; for example, page 1 reloads the latest list and
        // leaves the other two untouched.
        if (requestCode == 402) {           // 发表动态成功，重新加载当前列表
            ((BaseFragment) fragments.get(viewPager.getCurrentItem())).loadIfNeeded(true);
        } else if (requestCode == 408) {    // 视频翻页中改变的关注状态
            // The result data goes unchanged to the video fragment, even when another page is
            // visible.
            ekaVideoFragment.applyFollowChanges(data);
        }
    }
}
