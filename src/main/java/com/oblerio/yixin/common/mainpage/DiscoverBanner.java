/*
 * Builds an auto-scrolling image banner from a list of configs, with one image page per config. A
 * tap on a page opens that config's URL in the app's web view. When there are no configs, the
 * banner's root view is hidden and no scroller is created. The owner must call refresh to stop the
 * scrolling.
 */
package com.oblerio.yixin.common.mainpage;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.common.component.photoview.ViewPagerFixed;
import com.oblerio.yixin.core.component.AutoScrollBanner;
import com.oblerio.yixin.core.model.WelcomeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播页顶部的运营位轮播图，点击打开配置的网页
 */
public class DiscoverBanner {

    /**
     * Set only when configs is non-empty, so it stays null after the early return.
     */
    private AutoScrollBanner banner;

    public DiscoverBanner(final Activity activity, View rootView, List<WelcomeConfig> configs) {
        View bannerRoot = rootView.findViewById(R.id.discover_banner_root_view);
        // Null or empty configs hide the whole banner area and skip creating pages.
        if (configs == null || configs.isEmpty()) {
            bannerRoot.setVisibility(View.GONE);
            return;
        }
        bannerRoot.setVisibility(View.VISIBLE);
        List<View> views = new ArrayList<>();
        for (final WelcomeConfig config : configs) {
            // Pages are created in config order, and the index of each page matches its position
            // in configs.
            views.add(createPage(activity, config));
        }
        banner = new AutoScrollBanner(activity, (ViewPagerFixed) bannerRoot.findViewById(R.id.discover_banner_pager),
                (ScreenIndicator) bannerRoot.findViewById(R.id.discover_banner_indicator), true);
        // 循环时额外的一页显示第一张
        banner.setViews(views, createPage(activity, configs.get(0)));
    }

    private View createPage(final Activity activity, final WelcomeConfig config) {
        SimpleDraweeView imageView = new SimpleDraweeView(activity);
        // When the image address is empty, the page is left without an image but stays clickable.
        if (!TextUtils.isEmpty(config.getResourceImage())) {
            imageView.setImageURI(Uri.parse(config.getResourceImage()));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A config without a URL gives a page that ignores taps.
                if (!TextUtils.isEmpty(config.getResourceUrl())) {
                    ActivityUtils.startCustomWebView(activity, config.getResourceTitle(), config.getResourceUrl());
                }
            }
        });
        return imageView;
    }

    /**
     * 页面销毁时停止自动翻页
     */
    public void refresh() {
        // Guards against a banner that was never created when configs was empty.
        if (banner != null) {
            banner.stop();
        }
    }
}
