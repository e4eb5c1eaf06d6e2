/*
 * Fills an auto-scrolling banner from a list of welcome configs. The constructor finds the pager
 * and indicator inside the banner container and hands both to AutoScrollBanner. showBanners turns
 * each config into a view through BannerViewInfoFactory and passes the list to that banner. The
 * container is made visible only once some config yields a view.
 */
package com.oblerio.yixin.clinic;

import android.app.Activity;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.banner.AbsBannerViewInfo;
import com.oblerio.yixin.clinic.banner.BannerViewInfoFactory;
import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.common.component.photoview.ViewPagerFixed;
import com.oblerio.yixin.core.component.AutoScrollBanner;
import com.oblerio.yixin.core.model.WelcomeConfig;

import java.util.ArrayList;
import java.util.List;

public class BannerController {
	private AutoScrollBanner bannerPager;
	private Activity activity;
	View bannerRoot;

	public BannerController(Activity activity, View rootView) {
		this.activity = activity;
		bannerRoot = rootView.findViewById(R.id.clinic_banner_container_root);
		ViewPagerFixed viewPager =  (ViewPagerFixed) bannerRoot.findViewById(R.id.clinic_banner_container);
		ScreenIndicator indicator = (ScreenIndicator) bannerRoot.findViewById(R.id.clinic_banner_screen_indicator);
		bannerPager = new AutoScrollBanner(activity, viewPager, indicator, true);
	}

	public void showBanners(List<WelcomeConfig> welcomeConfigs) {
		List<View> bannerViews = new ArrayList<>();
		// Null or empty input returns before anything changes, so the container keeps its
		// visibility and the banner keeps its previous views.
		if (welcomeConfigs == null || welcomeConfigs.isEmpty()){
			return;
		}

		for (WelcomeConfig welcomeConfig : welcomeConfigs) {
			AbsBannerViewInfo absBannerViewInfo = BannerViewInfoFactory.createBannerViewInfo(activity, welcomeConfig.getResourceType(), welcomeConfig.getExt01());
			// The factory can return null for a config it cannot render; such entries are skipped,
			// leaving no gap in the list.
			if (absBannerViewInfo != null) {
				absBannerViewInfo.setData(welcomeConfig);
				bannerViews.add(absBannerViewInfo.getRootView());
				bannerRoot.setVisibility(View.VISIBLE);
			}
		}
		// A second, separate view is built from the first config and passed alongside the list; if
		// the factory rejects that config, null is passed instead.
		AbsBannerViewInfo absBannerViewInfo = BannerViewInfoFactory.createBannerViewInfo(activity, welcomeConfigs.get(0).getResourceType(), welcomeConfigs.get(0).getExt01());
		View firstView = null;
		if (absBannerViewInfo != null) {
			absBannerViewInfo.setData(welcomeConfigs.get(0));
			firstView = absBannerViewInfo.getRootView();
		}
		bannerPager.setViews(bannerViews, firstView);
	}

	public View getBannerView() {
		return bannerPager.getViewPager();
	}

}
