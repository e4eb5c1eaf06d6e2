/*
 * A full-screen popup that pages through one view per WelcomeConfig in an auto-scrolling banner,
 * with a close icon and a click callback for each page. refreshPages builds the pages. A GIF
 * resource plays from the Fresco disk cache when present; otherwise it shows a placeholder and its
 * cache key is collected in missingGifs. Other URLs load straight into a SimpleDraweeView.
 * loadImagesThenShow either hands the pages to a new AutoScrollBanner or prefetches the missing
 * keys and calls refreshPages again after the last one succeeds. The constructor must set configs
 * before initView, since building the pages reads it.
 */
package com.oblerio.yixin.core.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.common.component.photoview.ViewPagerFixed;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.WelcomeConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DiscoverSubjectPopup {
    private LayoutInflater inflater;
    protected View rootView;
    private PopupWindow popupWindow;
    protected List<View> pagerViews = new ArrayList<>();
    protected Activity activity;
    private SubjectClickListener clickListener;
    private AutoScrollBanner pagerHelper;

    public DiscoverSubjectPopup(Activity activity, List<WelcomeConfig> configs, SubjectClickListener clickListener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.clickListener = clickListener;
        this.configs = configs;
        initView();
    }

    public interface SubjectClickListener {
        void onPageClick(WelcomeConfig config);
    }

    private List<WelcomeConfig> configs;

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private void initView() {
        rootView = inflater.inflate(R.layout.discover_subject_popup_window, null, false);

        ImageView closeImage = (ImageView) findView(R.id.view_discover_subject_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        refreshPages();
        // Created after the pages are built. The true argument makes the popup focusable, so it
        // takes key input such as back.
        popupWindow = new PopupWindow(rootView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    public void dismissPopup() {
        // Also stops the banner's auto-scroll; pagerHelper is always assigned while the
        // constructor runs, through refreshPages.
        popupWindow.dismiss();
        pagerHelper.stop();
    }

    public void showPopup() {
        View parentView = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // An alpha of 96 out of 255 dims the screen behind the popup with about 38% black.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
    }

    private void refreshPages() {
        // Both lists are cleared so that a rebuild after downloads starts fresh. Once a prefetch
        // has begun, missingGifs is the same list object as pendingUrls.
        pagerViews.clear();
        missingGifs.clear();
        for (int i = 0; i < configs.size(); i++) {
            final WelcomeConfig config = configs.get(i);
            View itemView = createPageView(config);
            // Each listener captures its own final config, so a click reports that page's config.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPageClick(config);
                    }
                }
            });
            pagerViews.add(itemView);
        }

        // Runs on every rebuild, so each rebuild also creates a new banner.
        loadImagesThenShow(missingGifs);
    }

    private View createPageView(WelcomeConfig config) {
        String url = config.getResourceUrl();
        View pageView = inflater.inflate(R.layout.view_discover_subject_view_pager_item, null);
        if (!TextUtils.isEmpty(url)) {
            String ext = FileUtils.getExtension(config.getResourceUrl());
            String name = FileUtils.getNameWithoutExtension(config.getResourceUrl());
            // The cache key inserts _android before the extension: a name of intro with the
            // extension gif gives intro_android.gif. The key is also stored as the page's tag.
            String key = name + "_android." + ext;
            pageView.setTag(key);
            // The GIF test ignores case on the URL; every other URL goes to the Drawee view.
            if (url.toLowerCase().endsWith(".gif")) {
                try {
                    GifImageView imageView = (GifImageView) pageView.findViewById(R.id.view_discover_subject_gif);
                    imageView.setVisibility(View.VISIBLE);
                    File cache = FrescoImageLoader.getCachedFile(key);
                    if (cache != null && cache.exists()) {
                        playGif(imageView, cache);
                    } else {
                        imageView.setBackgroundResource(R.drawable.ic_discover_subject_placeholder);
                        // Configs that produce the same key share one entry, so each key is queued
                        // only once.
                        if (!missingGifs.contains(key)) {
                            missingGifs.add(key);
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                SimpleDraweeView imageView = (SimpleDraweeView) pageView.findViewById(R.id.view_discover_subject_image);
                imageView.setVisibility(View.VISIBLE);

                imageView.setImageURI(Uri.parse(url));
            }
        }
        return pageView;
    }

    /**
     * Package-private and filled by createPageView; pendingUrls aliases it while a prefetch runs.
     */
    List<String> missingGifs = new ArrayList<>();
    private List<String> pendingUrls = new ArrayList<>();

    private void loadImagesThenShow(List<String> missingGifs) {
        ViewPagerFixed pager = (ViewPagerFixed) findView(R.id.view_discover_subject_view_pager);
        ScreenIndicator indicator = (ScreenIndicator) findView(R.id.view_discover_subject_indicator);
        // Each call builds a new banner over the same pager and indicator views.
        pagerHelper = new AutoScrollBanner(activity, pager, indicator, true);

        if (!missingGifs.isEmpty()) {
            // 等待缺失的图片全部下载完成后再重建页面
            pagerHelper.stop();
            // Shares the list instead of copying it, so the removals below shrink missingGifs as
            // well.
            pendingUrls = missingGifs;
            for (String url : missingGifs) {
                // Each key is passed to prefetchToDiskCache2. The url given back to onSuccess is
                // removed from pendingUrls, so it must equal that key for the list to empty.
                FrescoImageLoader.prefetchToDiskCache2(activity, url, new FrescoImageLoader.DownloadCallback() {
                    @Override
                    public void onSuccess(File result, String url) {
                        pendingUrls.remove(url);
                        if (pendingUrls.isEmpty()) {
                            // The rebuild is posted to the UI thread because this callback may
                            // arrive on another thread. It is skipped if the activity is
                            // finishing.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.isFinishing()) {
                                        return;
                                    }
                                    refreshPages();
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    // A failed key stays in pendingUrls, so the pages are not rebuilt and the
                    // placeholders remain.
                    @Override
                    public void onFail() {
                    }
                });
            }
        } else {
            if (configs != null && !configs.isEmpty()) {
                // Passes the built pages along with a separately created view for the first
                // config. A null or empty config list leaves the banner without views.
                pagerHelper.setViews(pagerViews, createPageView(configs.get(0)));
            }
        }
    }

    private void playGif(GifImageView imageView, File gifFile) {
        try {
            GifDrawable drawable = new GifDrawable(gifFile);
            // Files whose path contains yugeloop loop 100 times; others keep the GIF's own loop
            // setting.
            if (gifFile.getAbsolutePath().contains("yugeloop")) {
                drawable.setLoopCount(100);
            }
            drawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                }
            });
            // Set as the background, like the placeholder set with setBackgroundResource. A decode
            // error leaves the view as it was.
            imageView.setBackgroundDrawable(drawable);
        } catch (Exception ignored) {
        }
    }

}
