/*
 * Builds a one-page image banner inside the activity's layout and keeps it cycling. The
 * constructor starts a BitmapLoader, binds the ViewPager and indicator, and fills the pager with
 * one page. That page shows the landing image of the PublicNumber passed in the intent, or a
 * default drawable. A Timer then advances the pager every ten seconds on the UI thread. When the
 * loader later reports a bitmap, onLoaded swaps it into the first page, and release() stops both
 * the timer and the loader.
 */
package com.oblerio.yixin.core.pn.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.common.component.RecycledImageView;
import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.task.BitmapLoader;
import com.oblerio.yixin.common.task.ImageRequest2;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.face.ViewPagerAdapter;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.ViewSortItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PublicNumberBannerView implements BitmapLoader.LoadListener {

    private View bannerRoot;
    private ViewPager viewPager;
    private Timer autoScrollTimer;
    private ScreenIndicator indicator;
    /**
     * Pages handed to the pager adapter; fillPager adds exactly one, and onLoaded treats index 0
     * as an ImageView.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private BitmapLoader imageLoader;
    private Activity activity;

    public PublicNumberBannerView(Activity activity) {
        this.activity = activity;

        // The loader must exist before setUpBanner runs, because fillPager asks it for the landing
        // image.
        initImageLoader();
        setUpBanner();
    }

    private Bitmap loadLandingBitmap() {
        // Reads the account from the intent extra publicNumber; without it, null is returned and
        // fillPager uses the default drawable.
        PublicNumber publicNumber = (PublicNumber) activity.getIntent().getSerializableExtra("publicNumber");
        if (publicNumber != null) {
            ViewSortItem bItem = new ViewSortItem(publicNumber.getLandingImage(), "");
            ImageRequest2 imageRequest = imageLoader.load(bItem);
            // A non-null bitmap means the loader answered at once; otherwise null is returned, and
            // an image fetched later arrives through onLoaded.
            if (imageRequest != null && imageRequest.bitmap != null) {
                return imageRequest.bitmap;
            }
        }
        return null;
    }

    private void bindViews() {
        bannerRoot = activity.findViewById(R.id.activity_public_number_app_banner_root);
        viewPager = activity.findViewById(R.id.activity_public_number_app_banner_view_pager);
        indicator = activity.findViewById(R.id.activity_public_number_app_banner_indicator);
        // Overscroll glow, fading edges and scroll bars are turned off so the banner reads as a
        // plain image strip.
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setFadingEdgeLength(0);
        viewPager.setVerticalScrollBarEnabled(false);
        viewPager.setHorizontalScrollBarEnabled(false);
    }

    private void startAutoScroll() {
        final int size = pageViews.size();
        indicator.setPointDrawables(R.drawable.ic_common_gray_point_8px_pressed,
                R.drawable.ic_common_gray_point_8px_normal);
        indicator.setPages(size, 0, null);

        if (autoScrollTimer == null) {
            autoScrollTimer = new Timer();
        }
        // Runs on the timer's own thread, first after 10 s and then every 10 s.
        autoScrollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int currentItem = viewPager.getCurrentItem();
                int nextItem = currentItem + 1;
                // Wraps to the first page; with the single page from fillPager, 0 + 1 = 1 reaches
                // size 1, so next stays 0.
                if (nextItem >= pageViews.size()) {
                    nextItem = 0;
                }
                final int next = nextItem;
                // Pager changes are posted to the UI thread, and are skipped once the activity is
                // finishing.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            viewPager.setCurrentItem(next, true);
                        }
                    }
                });
            }
        }, 10000L, 10000L);
    }

    //停止自动滚动, 释放加载图片的线程
    public void release() {
        // Both calls are needed when the host goes away, or the timer keeps posting page changes
        // and the loader keeps running.
        autoScrollTimer.cancel();
        imageLoader.quit();
    }

    @Override
    public void onLoaded(final ImageRequest2 request) {
        // Only the first page gets the new bitmap, and nothing happens while the pager is still
        // empty; the change is posted to the UI thread.
        if (!pageViews.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) pageViews.get(0)).setImageBitmap(request.bitmap);
                }
            });
        }
    }

    @Override
    public void onFailed(ImageRequest2 request) {

    }

    /**
     * 初始化Loader
     */
    public void initImageLoader() {
        // Guarded so repeated calls keep one loader, which caches in the temp directory and
        // reports back to this banner.
        if (imageLoader == null) {
            imageLoader = new BitmapLoader(activity);
            imageLoader.setCacheDir(StoragePaths.tempDir);
            imageLoader.setLoadListener(this);
            imageLoader.start();
        }
    }

    private View createBannerPage(Bitmap backgroundBitmap) {
        ImageView img = new RecycledImageView(activity);
        img.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 140.0F)));
        img.setImageBitmap(backgroundBitmap);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An empty click listener still marks the page as clickable.
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        return img;
    }

    private void setUpBanner() {
        bindViews();
        fillPager();
        startAutoScroll();
    }

    private void fillPager() {
        Bitmap bitmap = loadLandingBitmap();
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeResourceToBitmap(activity.getResources(),
                    R.drawable.ic_public_number_list_default_bg, 1, true);
        }
        pageViews.add(createBannerPage(bitmap));

        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Keeps the indicator's highlighted point in step with the selected page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                indicator.setCurrentPage(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
}
