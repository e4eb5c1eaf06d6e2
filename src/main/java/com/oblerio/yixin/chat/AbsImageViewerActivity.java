/*
 * Full-screen pager that shows a subclass-supplied list of image URIs, one page per URI, with a
 * close button and an optional subclass bottom bar. onCreate sets the layout and fetches the URIs,
 * finishing at once if there are none. It then applies the orientation, builds the controls,
 * prebuilds every page view into imageViews and selects the starting page. Each page view is
 * tagged with its URI string, and that tag is what selection by currentImageUrl matches. GIFs are
 * shown in a GifImageView loaded from a local file or Fresco's cache; other images go to a
 * PhotoDraweeView.
 */
package com.oblerio.yixin.chat;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.photoview.PhotoDraweeView;
import com.oblerio.yixin.common.component.photoview.ViewPagerFixed;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 互联网诊所、聊天界面 医生发出的诊断界面图片/文件 以及 报告单图片/文件查看
 */
public abstract class AbsImageViewerActivity extends SlideAnimActivity {
    protected ViewPagerFixed viewPager;
    protected PagerAdapter adapter;
    /**
     * Holds one prebuilt view per URI, in the same order as uris. Both the adapter and
     * findCurrentIndexByUrl index into this list.
     */
    protected List<View> imageViews = new ArrayList<View>();
    private View bottomBar;
    protected List<Uri> uris = new ArrayList<Uri>();

    protected abstract List<Uri> getImageUris();

    protected abstract View createBottomBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before every findViewById in the setup steps below.
        setContentView(R.layout.activity_abs_image_viewer);
        uris = getImageUris();
        if (uris == null || uris.isEmpty()) {
            this.finish();
            return;
        }
        applyOrientation();
        setupCloseButton();
        setupBottomBar();
        Logger.logDebug("AbsImageViewerActivity", "uris = " + uris.toString());
        // Pages are built before setCurrentPage, because selecting by URL searches the tags in
        // imageViews.
        setupViewPager();
        setCurrentPage();
        // Hook for subclasses, called after the pager and the starting page are set.
        onImagesLoaded();
    }

    private void setupCloseButton() {
        ((ImageView) findViewById(R.id.activity_abs_image_viewer_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AbsImageViewerActivity.this.finish();
            }
        });
    }

    /**
     * 根据意图参数设置屏幕横向
     */
    private void applyOrientation() {
        // This only forces landscape. Without the extra, the requested orientation is left
        // unchanged.
        if (isLandscape()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    protected boolean isFileUrl(String url) {
        if (url != null && url.startsWith("file://")) {
            return true;
        }
        return false;
    }

    protected boolean isLandscape() {
        if (getIntent() != null) {
            return getIntent().getBooleanExtra("isLandscape", false);
        }
        return false;
    }

    protected void onImagesLoaded() {
        // do nothing
    };

    protected void onViewerReady() {
        // do nothing
    }

    private int getCurrentIndex() {
        if (getIntent() != null) {
            // -1 means no index was given, which makes setCurrentPage fall back to the
            // currentImageUrl extra.
            return getIntent().getIntExtra("currentIndex", -1);
        }
        return -1;
    }

    private void setupBottomBar() {
        bottomBar = createBottomBar();
        // A null bar leaves the bottom container empty.
        if (bottomBar == null) {
            return;
        }
        ViewGroup bottomBarContainer = (ViewGroup) findViewById(R.id.activity_abs_image_viewer_bottom_bar_container);
        bottomBarContainer.addView(bottomBar);
    }

    private void setCurrentPage() {
        // An explicit currentIndex of 0 or more wins. Otherwise the page is found by URL, and with
        // neither extra the pager stays on its first page.
        if (getCurrentIndex() >= 0) {
            viewPager.setCurrentItem(getCurrentIndex(), true);
        } else if (TextUtils.isEmpty(getIntent().getStringExtra("currentImageUrl"))) {
            return;
        } else {
            viewPager.setCurrentItem(findCurrentIndexByUrl(), true);
        }
    }

    protected int findCurrentIndexByUrl() {
        // Falls back to 0, the first page, when no tag equals the requested URL.
        int currentIndex = 0;
        String tag = getIntent().getStringExtra("currentImageUrl");
        String curTag;

        int i = 0;
        while (i < imageViews.size()) {
            curTag = (String) imageViews.get(i).getTag();
            // Tags are the uri.toString() values set in createPageView, so the extra must match
            // that string exactly.
            if (!TextUtils.isEmpty(curTag) && curTag.equals(tag)) {
                currentIndex = i;
                break;
            }
            i++;
        }
        return currentIndex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置viewpager
     */
    protected void setupViewPager() {
        viewPager = (com.oblerio.yixin.common.component.photoview.ViewPagerFixed) findViewById(R.id.activity_abs_image_viewer_container);
        imageViews.clear();
        for (Uri uri : uris) {
            View view = createPageView(uri);
            imageViews.add(view);
        }
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
    }

    private View createPageView(Uri uri) {
        View v = LayoutInflater.from(AbsImageViewerActivity.this).inflate(R.layout.activity_simple_image_view, null);
        PhotoDraweeView view = (PhotoDraweeView) v.findViewById(R.id.photo_drawee_view);

        String gifUrl;

        // Resource URIs are kept as they are; any other URI is passed through
        // ChatMessageUtils.toOriginalImageUrl.
        if (FrescoImageLoader.isResourceUri(uri.toString())) {
            gifUrl = uri.toString();
        } else {
            gifUrl = ChatMessageUtils.toOriginalImageUrl(uri.toString());
        }

        if (isFileUrl(uri.toString())) {
            gifUrl = uri.toString();
        }

        // The GIF test runs on the resolved URL, not the raw URI.
        if (FileUtils.isGif(gifUrl)) {
            GifDrawable drawable = null;
            try {
                if (isFileUrl(uri.toString())) {
                    // 去掉 "file://" 前缀
                    String str = uri.toString().substring(7);
                    drawable = new GifDrawable(str);
                } else {
                    // Remote GIFs are read from Fresco's cached file. If that file is null,
                    // drawable stays null and the page is an empty GifImageView.
                    File f = FrescoImageLoader.getCachedFile(gifUrl);
                    if (f != null) {
                        drawable = new GifDrawable(f);
                    }
                }
            } catch (IOException e) {
                // A read failure is only logged; the GIF view is still returned, without a
                // drawable.
                e.printStackTrace();
            }
            // For GIFs the inflated layout is discarded, and this GifImageView becomes the page,
            // tagged the same way.
            GifImageView gif = new GifImageView(mActivity);
            gif.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            gif.setImageDrawable(drawable);
            gif.setTag(uri.toString());
            return gif;
        }
        // Non-GIF pages receive both the resolved URL and the page's own URI.
        view.setPhotoUri(Uri.parse(gifUrl), uri);
        v.setTag(uri.toString());
        return v;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This only detaches the view. The view stays in imageViews and is added again when
            // its page is re-instantiated.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
            // so all pages are re-instantiated from imageViews.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so an identity comparison is enough.
            return view == object;
        }

    }

}
