package com.oblerio.yixin.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutType;

import java.util.List;

public class ClinicShortcutHolder {

	private int shortCutId = -1;

	private Activity activity;
	private View rootView;
	private View containerView;
	private FrameLayout leftFunctionLayout;
	private FrameLayout rightFunctionLayout;

	private SimpleDraweeView leftIcon;

	private SimpleDraweeView rightIcon;

	private ImageView leftRedPoint;

	private ImageView rightRedPoint;

	public ClinicShortcutHolder(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
		initViews();
	}

	private View findViewInRoot(int id) {
		if (null != rootView) {
			return rootView.findViewById(id);
		} else {
			return activity.findViewById(id);
		}
	}

	private void initViews() {
		containerView = findViewInRoot(R.id.activity_clinic_group_100_container);
		leftFunctionLayout = (FrameLayout) findViewInRoot(R.id.activity_clinic_group_100_left_function);
		rightFunctionLayout = (FrameLayout) findViewInRoot(R.id.activity_clinic_group_100_right_function);
		leftIcon = (SimpleDraweeView) findViewInRoot(R.id.iv_clinic_group_100_left_function);
		rightIcon = (SimpleDraweeView) findViewInRoot(R.id.iv_clinic_group_100_right_function);
		leftRedPoint = (ImageView) findViewInRoot(R.id.iv_clinic_group_100_left_function_red_point);
		rightRedPoint = (ImageView) findViewInRoot(R.id.iv_clinic_group_100_right_function_red_point);
	}

	public void bindShortCuts(final List<LandingPageShortCut> shortCuts) {
		if (null == shortCuts || shortCuts.isEmpty()) {
			containerView.setVisibility(View.GONE);

		} else {
			containerView.setVisibility(View.VISIBLE);
			leftFunctionLayout.setVisibility(View.VISIBLE);
			rightFunctionLayout.setVisibility(View.GONE);
			if (shortCuts.size() == 1) {
				final LandingPageShortCut shortCut = shortCuts.get(0);
				leftIcon.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(shortCut.getImage())) {
					FrescoImageLoader.loadResource(R.drawable.icon_default_landingpage_shortcut_group_id_100,
							leftIcon, null, 0, 0, null);
				} else {
					FrescoImageLoader.loadUrl(shortCut.getImage(), leftIcon, 0, 0);
				}

				leftIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DataReportManager.getInstance().reportLandingPageShortCut(shortCut);
						if (LandingPageShortCutType.getType(shortCut) == LandingPageShortCutType.ZAIXIANZHENSHI) {
							Bundle bundle = new Bundle();
							bundle.putString("ext03", shortCut.getExt03());
							ActivityUtils.startOnlineClinicDocActivity(activity, bundle);
						} else if (LandingPageShortCutType.getType(shortCut) == LandingPageShortCutType.ZAIXIANMENZHEN) {
							DataReportManager.getInstance().reportLandingPageShortCut(shortCut);
							ActivityUtils.startOnlineClinicPatientActivity(activity, null);
						} else {
							if (shortCut.getType() != 2) {
								ToastUtils.showBottom(activity, "当前版本不支持此功能，请升级最新版。");
							} else {
								ActivityUtils.startCustomWebView(activity, null, shortCut.getUrl());
							}
						}

					}
				});
				// 在线诊室入口打上标记
				if (LandingPageShortCutType.getType(shortCut) == LandingPageShortCutType.ZAIXIANZHENSHI) {
					shortCutId = shortCut.getId();
					leftIcon.setTag(LandingPageShortCutType.ZAIXIANZHENSHI);
				}
			} else if (shortCuts.size() >= 2) {
				final LandingPageShortCut shortCut1 = shortCuts.get(0);
				final LandingPageShortCut shortCut2 = shortCuts.get(1);
				leftFunctionLayout.setVisibility(View.VISIBLE);
				rightFunctionLayout.setVisibility(View.VISIBLE);
				leftIcon.setVisibility(View.VISIBLE);
				rightIcon.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(shortCut1.getImage())) {
					FrescoImageLoader.loadResource(R.drawable.icon_default_landingpage_shortcut_group_id_100,
							leftIcon, null, 0, 0, null);
				} else {
					FrescoImageLoader.loadUrl(shortCut1.getImage(), leftIcon, 0, 0);
				}

				if (TextUtils.isEmpty(shortCut2.getImage())) {
					FrescoImageLoader.loadResource(R.drawable.icon_default_landingpage_shortcut_group_id_100,
							rightIcon, null, 0, 0, null);
				} else {
					FrescoImageLoader.loadUrl(shortCut2.getImage(), rightIcon, 0, 0);
				}

				// 普通用户：其中一个入口为在线门诊时才设置点击
				if (AccountType.isUser()) {
					if (LandingPageShortCutType.getType(shortCut1) == LandingPageShortCutType.ZAIXIANMENZHEN) {
						leftIcon.setTag(LandingPageShortCutType.ZAIXIANMENZHEN);
						leftIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								DataReportManager.getInstance().reportLandingPageShortCut(shortCut1);
								ActivityUtils.startOnlineClinicPatientActivity(activity, null);
							}
						});

						rightIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								DataReportManager.getInstance().reportLandingPageShortCut(shortCut2);
								if (shortCut2.getType() != 2) {
									ToastUtils.showBottom(activity,"当前版本不支持此功能，请升级最新版。");
								} else {
									ActivityUtils.startCustomWebView(activity, null, shortCut2.getUrl());
								}
							}
						});

					} else if (LandingPageShortCutType.getType(shortCut2) == LandingPageShortCutType.ZAIXIANMENZHEN) {
						rightIcon.setTag(LandingPageShortCutType.ZAIXIANMENZHEN);
						rightIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								DataReportManager.getInstance().reportLandingPageShortCut(shortCut2);
								ActivityUtils.startOnlineClinicPatientActivity(activity, null);
							}
						});

						leftIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								DataReportManager.getInstance().reportLandingPageShortCut(shortCut1);
								if (shortCut1.getType() != 2) {
									ToastUtils.showBottom(activity,"当前版本不支持此功能，请升级最新版。");
								} else {
									ActivityUtils.startCustomWebView(activity, null, shortCut1.getUrl());
								}
							}
						});
					}

					return;
				}

				// 非普通用户：其中一个入口可能为在线诊室
				if (LandingPageShortCutType.getType(shortCut1) == LandingPageShortCutType.ZAIXIANZHENSHI) {
					shortCutId = shortCut1.getId();
					leftIcon.setTag(LandingPageShortCutType.ZAIXIANZHENSHI);
					leftIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							DataReportManager.getInstance().reportLandingPageShortCut(shortCut1);
							Bundle bundle = new Bundle();
							bundle.putString("ext03", shortCut1.getExt03());
							ActivityUtils.startOnlineClinicDocActivity(activity, bundle);
						}
					});

					rightIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							DataReportManager.getInstance().reportLandingPageShortCut(shortCut2);
							if (shortCut2.getType() != 2) {
								ToastUtils.showBottom(activity, "当前版本不支持此功能，请升级最新版。");
							} else {
								ActivityUtils.startCustomWebView(activity, "患者就诊", shortCut2.getUrl());
							}
						}
					});

				} else if (LandingPageShortCutType.getType(shortCut2) == LandingPageShortCutType.ZAIXIANZHENSHI) {
					shortCutId = shortCut2.getId();
					rightIcon.setTag(LandingPageShortCutType.ZAIXIANZHENSHI);
					rightIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							DataReportManager.getInstance().reportLandingPageShortCut(shortCut2);
							Bundle bundle = new Bundle();
							bundle.putString("ext03", shortCut2.getExt03());
							ActivityUtils.startOnlineClinicDocActivity(activity, bundle);
						}
					});

					leftIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							DataReportManager.getInstance().reportLandingPageShortCut(shortCut1);
							if (shortCut1.getType() != 2) {
								ToastUtils.showBottom(activity, "当前版本不支持此功能，请升级最新版。");
							} else {
								ActivityUtils.startCustomWebView(activity, "患者就诊", shortCut1.getUrl());
							}
						}
					});

				} else {

					leftIcon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DataReportManager.getInstance().reportLandingPageShortCut(shortCut1);
							if (shortCut1.getType() != 2) {
								ToastUtils.showBottom(activity, "当前版本不支持此功能，请升级最新版。");
							} else {
								ActivityUtils.startCustomWebView(activity, shortCut1.getName(), shortCut1.getUrl());
							}
						}
					});

					rightIcon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DataReportManager.getInstance().reportLandingPageShortCut(shortCut2);
							if (shortCut2.getType() != 2) {
								ToastUtils.showBottom(activity, "当前版本不支持此功能，请升级最新版。");
							} else {
								ActivityUtils.startCustomWebView(activity, shortCut2.getName(), shortCut2.getUrl());
							}
						}
					});

				}

			}
		}
	}


	public int getShortCutId() {
		return shortCutId;
	}

	/**
	 * 更新未读的小红点
	 * 
	 * @param unreadMsg
	 */
	public void updateRedPoints(int unreadMsg) {
		if (this.shortCutId == -1) {
			return;
		}

		if (unreadMsg > 0) {
			// 标记为在线诊室的入口显示红点
			if (leftIcon.getTag() == LandingPageShortCutType.ZAIXIANZHENSHI) {
				if (leftIcon.getVisibility() == View.VISIBLE) {
					leftRedPoint.setVisibility(View.VISIBLE);
				} else {
					leftRedPoint.setVisibility(View.GONE);
				}
			} else {
				if (rightIcon.getVisibility() == View.VISIBLE) {
					rightRedPoint.setVisibility(View.VISIBLE);
				} else {
					rightRedPoint.setVisibility(View.GONE);
				}
			}
		} else {
			leftRedPoint.setVisibility(View.GONE);
			rightRedPoint.setVisibility(View.GONE);
		}

	}

}
