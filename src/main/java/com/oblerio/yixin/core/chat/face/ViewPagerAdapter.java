/*
 * Pager adapter over a fixed list of prebuilt views. Each page is the list's view itself: it is
 * added to the pager when instantiated and removed when destroyed.
 */
package com.oblerio.yixin.core.chat.face;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    //界面列表
    private List<View> pages;

    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The base class answers POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild
        // pages that are already attached.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Positions past the end of the list are ignored rather than indexed.
        if (position >= pages.size()) {
            return;
        }
        ((ViewPager) container).removeView(pages.get(position));

    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
