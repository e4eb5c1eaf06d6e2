/*
 * Shows the guide images in a ViewPager, one full-bleed ImageView per entry of PAGES, and shows
 * the enter button only while the last page is selected. Tapping enter records that the first
 * launch is done, opens the login screen and finishes this activity.
 */
package com.oblerio.yixin.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.pref.AppPreferences;

/**
 * 首次启动的引导页，最后一页点击"立即体验"进入登录
 */
public class GuidePagerActivity extends ActivityBase {

    /**
     * Page order and count; the last index decides which page shows the enter button.
     */
    private static final int[] PAGES = {R.drawable.ic_guide_page_1, R.drawable.ic_guide_page_2, R.drawable.ic_guide_page_3};

    private View enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_pager);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_guide_pager);
        enterButton = findViewById(R.id.tv_guide_enter);
        pager.setAdapter(new GuideAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages only position 2 shows the button; before any page change, its
                // visibility comes from the layout.
                enterButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before login opens, and finish keeps back navigation from
                // returning to the guide.
                AppPreferences.getInstance(mActivity).setFirstLaunchDone();
                ActivityUtils.startLoginActivity(mActivity);
                finish();
            }
        });
    }

    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as the
            // key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is built on each call; destroyItem removes it from the container
            // again.
            ImageView page = new ImageView(mActivity);
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setImageResource(PAGES[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
