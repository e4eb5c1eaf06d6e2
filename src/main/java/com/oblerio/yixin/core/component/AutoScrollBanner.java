/*
 * Shows a list of views in a ViewPager as a looping banner that can advance itself every three
 * seconds. setViews copies the views, installs an inner adapter that adds one extra trailing page
 * showing loopView, and schedules a TimerTask that posts each step to the UI thread through
 * scrollToPage. A page-change listener jumps from the extra page back to page 0 without animation,
 * so the loop looks endless. A custom ViewPagerScroller is swapped into the pager so scrollToPage
 * can choose between an 800 ms animation and an instant jump. Touching the pager pauses
 * auto-scrolling for ten seconds.
 */
package com.oblerio.yixin.core.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.common.component.photoview.ViewPagerFixed;
import com.oblerio.yixin.core.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @类说明: banner轮播控件
 */
public class AutoScrollBanner {
    protected ViewPagerFixed viewPager;

    protected PagerAdapter adapter;

    protected List<View> pageViews = new ArrayList<>();

    private Timer timer = new Timer();

    private boolean autoScroll = true;

    private Activity activity;

    ViewPagerScroller scroller;
    /**
     * Written by the pager's touch listener and read by the timer task. While fewer than 10000 ms
     * have passed since the last touch, each tick is skipped. It starts at 0, so the first tick is
     * never blocked.
     */
    long lastTouchTime;

    private ScreenIndicator indicator;

    private View loopView;

    private TimerTask scrollTask;

    public AutoScrollBanner(final Activity activity, final ViewPagerFixed pager, ScreenIndicator indicator, boolean moduleSDKEnable) {
        this.activity = activity;
        this.viewPager = pager;
        // The fourth constructor argument alone decides whether setViews schedules auto-scrolling.
        this.autoScroll = moduleSDKEnable;
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchTime = System.currentTimeMillis();
                // Returning false leaves the event to the ViewPager, so swiping still works; the
                // listener only records the time.
                return false;
            }
        });
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // With three views the adapter reports four pages, and index 3 is the extra
                // loopView page. Once it is reached, the jump to page 0 is posted instead of run
                // inside the scroll callback, and it uses zero duration so the swap is not
                // visible.
                if (i == adapter.getCount() - 1) {
                    // 滑到了最后一张
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToPage(0, false);
                        }
                    });
                } else {
                    // Any other scroll restores the 800 ms duration, undoing the zero duration
                    // left behind by an instant jump.
                    scroller.setScrollDuration(800);
                }
            }

            @Override
            public void onPageSelected(int i) {
                if (AutoScrollBanner.this.indicator != null) {
                    // The adapter index is passed on unchanged, including the index of the extra
                    // page.
                    AutoScrollBanner.this.indicator.setCurrentPage(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The listener above reads scroller only when scrolling happens, which is after this
        // assignment.
        scroller = new ViewPagerScroller(this.activity);
        scroller.replaceScroller(this.viewPager);

        this.indicator = indicator;
    }

    /**
     * @方法说明: 处理banner的小点的显示
     */
    private void updateIndicator(int size) {
        if (indicator == null) {
            return;
        }

        indicator.setPointDrawables(R.drawable.ic_common_gray_point_8px_pressed, R.drawable.ic_common_gray_point_8px_normal);
        // Receives the real view count, not the adapter count that includes the extra page.
        indicator.setPages(size, 0, null);
    }

    /**
     * @方法说明: 设置不同的视图，并对轮播指示进行显示，并在加载完成后，设置自动滚动
     */
    public void setViews(List<View> views, View loopView) {
        //更新view
        pageViews.clear();
        // Notifying after the clear makes the old adapter report zero pages, so a null or empty
        // list leaves the banner blank instead of showing stale views.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (views == null || views.isEmpty()) {
            return;
        }

        for (View view : views) {
            pageViews.add(view);
        }

        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);

        // A single view gets no extra page, indicator or timer. After stop() the timer is null, so
        // this instance never schedules auto-scrolling again.
        if (pageViews.size() <= 1 || timer == null) {
            return;
        }

        updateIndicator(pageViews.size());

        this.loopView = loopView;
        if (autoScroll) {
            // Each call that reaches this point replaces the previous task on the same timer. The
            // task runs on the timer thread, so the page change is posted to the UI thread.
            if (scrollTask != null) {
                scrollTask.cancel();
            }
            scrollTask = new TimerTask() {
                @Override
                public void run() {

                    if (System.currentTimeMillis() - lastTouchTime < 10000) {
                        return;
                    }

                    // The index is read on the timer thread. From the last real page it points at
                    // the extra page, which the page listener then resets to 0.
                    final int next = viewPager.getCurrentItem() + 1;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipping when the activity is finishing avoids driving views that
                            // are being torn down.
                            if (activity.isFinishing()) {
                                return;
                            }
                            scrollToPage(next, true);
                        }
                    });
                }
            };
            // The first run comes 3000 ms after scheduling, then one run every 3000 ms at a fixed
            // rate.
            timer.scheduleAtFixedRate(scrollTask, 3000, 3000);
        }
    }

    /**
     * Cancels and discards the timer, so auto-scrolling cannot be restarted on this banner.
     */
    public void stop() {
        cancelTimer();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {

            // 循环滚动，需要多一页
            return pageViews.size() > 1 ? pageViews.size() + 1 : pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            // The extra page's view is not removed here; instantiateItem detaches it from its old
            // parent before adding it again.
            if (position < pageViews.size()) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view;

            // 如果是"额外"的那一页，就显示loopView
            if (position < pageViews.size()) {
                view = pageViews.get(position);
            } else {
                view = loopView;
            }

            // A view can still be attached when it is instantiated again, and ViewGroup.addView
            // throws for a child that already has a parent.
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            ((ViewPager) container).addView(view);
            return view;
        }
    }

    private void cancelTimer() {
        try {
            // Any exception from cancel or purge is ignored.
            if (null != timer) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * @类说明: 处理轮播滚动的速度，以进行优化现有的轮播滚动的效果
     */
    public class ViewPagerScroller extends Scroller {

        /**
         * Stays 0 until setScrollDuration is called, so scrolls started before then finish at
         * once.
         */
        private int scrollDuration = 0;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        public void setScrollDuration(int duration) {
            this.scrollDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            // The duration requested by ViewPager is ignored in favour of scrollDuration.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        public void replaceScroller(ViewPager pager) {
            Class viewPagerClass = ViewPager.class;
            Field scrollerField = null;
            try {
                // Uses reflection to replace ViewPager's private mScroller field. If that fails,
                // the stack trace is printed and the pager keeps its own scroller, so the
                // durations chosen in scrollToPage have no effect.
                scrollerField = viewPagerClass.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                scrollerField.set(pager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @方法说明: 滚动到请求的页面
     */
    private void scrollToPage(int page, boolean needSmooth) {
        // The duration must be set before setCurrentItem, because startScroll reads it when the
        // scroll begins.
        if (needSmooth) {
            scroller.setScrollDuration(800);
        } else {
            scroller.setScrollDuration(0);
        }

        viewPager.setCurrentItem(page, needSmooth);
    }

    public View getViewPager() {
        return viewPager;
    }

}
