/*
 * Checks the latest news screen with Robolectric: after the main looper is idled, the TabHost
 * holds two tabs with fixed titles and the ViewPager starts on page 0. Switching the tab to index
 * 1 and idling again must move the pager to page 1.
 */
package com.oblerio.yixin.latest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.TabHostAsOnDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The latest news screen: its two tabs show their titles, and choosing a tab turns the pager to it.
 */
@RunWith(RobolectricTestRunner.class)
public class LatestActivityTest {

    @Test
    public void theTabsShowTheirPages() {
        LatestActivity latest = Robolectric.buildActivity(LatestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabHost tabHost = latest.findViewById(android.R.id.tabhost);
        ViewPager pager = latest.findViewById(R.id.pager);
        assertEquals(2, tabHost.getTabWidget().getTabCount());
        assertEquals("青禾资讯", ((TextView) tabHost.getTabWidget().getChildTabViewAt(0)).getText().toString());
        assertEquals("医学文坛", ((TextView) tabHost.getTabWidget().getChildTabViewAt(1)).getText().toString());
        assertEquals(0, pager.getCurrentItem());

        // The pager is checked only after idling, so a page change posted to the main looper has
        // run.
        tabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
