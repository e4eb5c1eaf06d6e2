/*
 * Base detail screen for another account, identified by the accountId and accountType extras that
 * onCreate reads from the launching intent. Subclasses set their layout and then call initViews,
 * which binds the shortcut rows; onClick sends each tap to a web page with the accountId appended
 * or to a peer consult, down trace, health log or ECG screen. The title bar listener opens a
 * reused popup menu offering a QR code, friend deletion or a complaint. Every navigation method
 * reads the shared accountId field, and several reuse the launching intent itself.
 */
package com.oblerio.yixin.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.peer.CreatePeerConsultActivity;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.DocArticlesListActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequestType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.LandingPageShortCutType;
import com.oblerio.yixin.healthlog.HealthLogActivity;
import com.oblerio.yixin.me.PersonalInfoSettingItemFunction;
import com.oblerio.yixin.me.healthrecord.HealthRecordActivity;
import com.oblerio.yixin.setting.QrCodeSendHelper;

import org.json.JSONObject;

/**
 * Subclasses must implement isDoctorViewingPatient and supply a layout containing every view id
 * that initViews looks up.
 */
public abstract class AbsInfoDetailActivity extends SlideAnimActivity implements View.OnClickListener{
	/**
	 * Stays null when the launching intent has no "accountId" extra; isFriend then returns false
	 * without a lookup.
	 */
	protected String accountId;
	/**
	 * Defaults to the ordinal of AccountType.UNKNOWN when the extra is absent, and to Java's
	 * default 0 if there is no intent at all.
	 */
	protected int accountType;

	protected LinearLayout doubleReferalLayout, reservationCheckLayout, reservationHospitalLayout;
	protected LinearLayout peerConsultLayout;
	protected LinearLayout downTraceLayout;

	protected LinearLayout allFunctionsLayout;
	protected LinearLayout healthLogLayout;
	protected LinearLayout ecgMeasureLayout;
	protected LoadingDialog loadingDialog;

	protected LinearLayout settingItemContainer;
	protected PersonalInfoSettingItemFunction personalInfoSettingItemFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			accountId = getIntent().getStringExtra("accountId");
			accountType = getIntent().getIntExtra("accountType", AccountType.UNKNOWN.ordinal());
		}

		// Built after the extras are read so that it receives the real id and type rather than the
		// defaults.
		personalInfoSettingItemFunction = new PersonalInfoSettingItemFunction(mActivity, accountId, accountType);
	}

	/**
	 * Call only after the content view is set: a layout that lacks any of these ids makes
	 * findViewById return null, and the setOnClickListener calls below then throw.
	 * allFunctionsLayout and settingItemContainer are looked up but get no listener here.
	 */
	protected void initViews() {
		loadingDialog = LoadingDialog.create(mActivity);
		// Cancelable, so the back key can dismiss the dialog while it is showing.
		loadingDialog.setCancelable(true);


		allFunctionsLayout = (LinearLayout) findViewById(R.id.ll_all_functions);
		doubleReferalLayout = (LinearLayout) findViewById(R.id.ll_double_referal);
		reservationCheckLayout = (LinearLayout) findViewById(R.id.ll_reservation_check);
		reservationHospitalLayout = (LinearLayout) findViewById(R.id.ll_reservation_hospital);

		peerConsultLayout = (LinearLayout) findViewById(R.id.ll_peer_consult);

		downTraceLayout = (LinearLayout) findViewById(R.id.ll_down_trace);

		healthLogLayout = (LinearLayout) findViewById(R.id.ll_health_log);
		ecgMeasureLayout = (LinearLayout) findViewById(R.id.ll_ecg_measure);


		settingItemContainer = (LinearLayout) findViewById(R.id.ll_setting_item_container);

		doubleReferalLayout.setOnClickListener(this);
		reservationCheckLayout.setOnClickListener(this);
		reservationHospitalLayout.setOnClickListener(this);
		peerConsultLayout.setOnClickListener(this);

		downTraceLayout.setOnClickListener(this);

		healthLogLayout.setOnClickListener(this);
		ecgMeasureLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The three hospital shortcuts share one flow and the "选择医院" title; they differ only in
		// which LandingPageShortCutType URL they load.
		switch (v.getId()) {
			case R.id.ll_double_referal:
				openUrlInWebView(appendAccountIdToUrl(LandingPageShortCutType.getLandingPageShortCutUrl(LandingPageShortCutType.SHUANGXIANGZHUANZHEN)), "选择医院");
				break;

			case R.id.ll_reservation_check:
				openUrlInWebView(appendAccountIdToUrl(LandingPageShortCutType.getLandingPageShortCutUrl(LandingPageShortCutType.YUYUEJIANCHA)), "选择医院");
				break;

			case R.id.ll_reservation_hospital:
				openUrlInWebView(appendAccountIdToUrl(LandingPageShortCutType.getLandingPageShortCutUrl(LandingPageShortCutType.YUYUEZHUYUAN)), "选择医院");
				break;

			case R.id.ll_peer_consult:
				startPeerConsult();
				break;

			case R.id.ll_down_trace:
				startDownTrace();
				break;

			case R.id.ll_health_log:
				startHealthLog();
				break;

			case R.id.ll_ecg_measure:
				// The ECG screen receives only the accountId in a Bundle, not the accountType.
				Bundle bundle = new Bundle();
				bundle.putString("accountId", accountId);
				ActivityUtils.startEcgInfoActivity(mActivity, bundle);
				break;

			default:
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	/////////////////////////////////////////////////////////////////////////////
	//
	// functions
	//
	/////////////////////////////////////////////////////////////////////////////
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 开始同行会诊
	 */
	protected void startPeerConsult() {
		Intent intent = new Intent(mActivity, CreatePeerConsultActivity.class);
		intent.putExtra("accountId", accountId);
		startActivity(intent);
	}

	protected void startDownTrace() {
		ActivityUtils.startCreateDownTraceActivity(mActivity, accountId, accountType);
	}

	/**
	 * 开始健康日志
	 */
	protected void startHealthLog() {
		Intent intent = new Intent(mActivity, HealthLogActivity.class);
		intent.putExtra("accountId", accountId);
		// The flag is added only when the subclass reports a doctor viewing a patient and
		// AccountType.isDoctor() also holds; that no-argument check does not look at this screen's
		// accountType field.
		if (isDoctorViewingPatient() && AccountType.isDoctor()) {
			intent.putExtra("docToHisPatient", true);
		}
		startActivity(intent);
	}

	protected abstract boolean isDoctorViewingPatient();

	/**
	 * 文章详情页（跟好友接口无关）
	 */
	protected void openArticleWebView(String webViewUrl) {
		Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
		intent.putExtra("webview_custom_title", "文章详情");
		intent.putExtra("webview_is_show_titlebar_always", true);
		intent.putExtra("webview_url", webViewUrl);
		mActivity.startActivity(intent);
	}


	/**
	/////////////////////////////////////////////////////////////////////////////
	//
	// sub-activity navigation
	//
	/////////////////////////////////////////////////////////////////////////////
	 */
	protected void openFriendInfoDetailSetting() {
		Intent intent = new Intent(mActivity, FriendInfoDetailSettingActivity.class);
		intent.putExtra("accountId", accountId);
		startActivity(intent);
	}

	/**
	 * 跳转到健康档案与问诊记录页面
	 */
	protected void openHealthRecord() {
		// Reuses the launching intent, so every original extra travels to HealthRecordActivity as
		// well, and setClass changes the object that later getIntent() calls return.
		Intent intent = getIntent();
		intent.setClass(mActivity, HealthRecordActivity.class);
		intent.putExtra("accountId", accountId);
		startActivity(intent);
	}

	/**
	 * Picks the separator from whether a query string already exists: "h/p" becomes
	 * "h/p?accountId=42" and "h/p?x=1" becomes "h/p?x=1&accountId=42". A null url is returned
	 * unchanged as null.
	 */
	protected String appendAccountIdToUrl(String url) {
		if (url != null) {
			if (url.contains("?")) {
				url = url + "&accountId=" + accountId;
			} else {
				url = url + "?accountId=" + accountId;
			}
		}
		return url;
	}
	protected void openUrlInWebView(String url, String webViewTitle) {
		Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
		intent.putExtra("webview_custom_title", webViewTitle);
		intent.putExtra("webview_is_show_titlebar_always", false);
		intent.putExtra("webview_url", url);
		startActivity(intent);
	}


	/**
	/////////////////////////////////////////////////////////////////////////////
	//
	// Doc articles
	//
	/////////////////////////////////////////////////////////////////////////////
	 */
	protected void openDocArticles() {
		// The local cache is tried first. On a miss the details are fetched and navigation happens
		// in the callback; a failed fetch does nothing, so the tap has no visible effect.
		DocDetailInfo docDetailInfo = BusinessLogic.getDocDetailInfoFromLocal(accountId);
		if (docDetailInfo == null) {
			BusinessLogic.fetchDocDetailInfo(accountId, new ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					navigateToDocArticles((DocDetailInfo) result);
				}

				@Override
				public void onFail(int errorCode, String errorMessage) {

				}
			});
		} else {
			// Same steps as navigateToDocArticles, and it also redirects the activity's own
			// launching intent to DocArticlesListActivity.
			Intent intent = getIntent();
			intent.setClass(mActivity, DocArticlesListActivity.class);
			intent.putExtra("docExtMembId", docDetailInfo.getExtMembId());
			intent.putExtra("accountId", accountId);
			startActivity(intent);
		}
	}

	/**
	 * Guards against a null result from the fetch callback, in which case nothing is started.
	 */
	private void navigateToDocArticles(DocDetailInfo docDetailInfo) {
		if (docDetailInfo != null) {
			Intent intent = getIntent();
			intent.setClass(mActivity, DocArticlesListActivity.class);
			intent.putExtra("docExtMembId", docDetailInfo.getExtMembId());
			intent.putExtra("accountId", accountId);
			startActivity(intent);
		}
	}
	/**
	/////////////////////////////////////////////////////////////////////////////
	//
	// utils and widget creater
	//
	/////////////////////////////////////////////////////////////////////////////
	 */
	protected View createSeparatorView() {
		View view = new View(mActivity);
		// A full-width gray strip 12dp tall, converted to pixels for the screen density.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mActivity, 12.0F));
		view.setLayoutParams(lp);
		view.setBackgroundColor(mActivity.getResources().getColor(R.color.common_gray));
		return view;
	}

	/**
	 * 判断是否是好友
	 */
	protected boolean isFriend() {
		// Friendship is decided only by whether local friend info exists for the id; a null or
		// empty id short-circuits to false.
		if (TextUtils.isEmpty(accountId)) {
			return false;
		}

		if (BusinessLogic.getFriendInfo(accountId) != null) {
			return true;
		}

		return false;
	}

	/**
	/////////////////////////////////////////////////////////////////////////////
	//
	// friend setting related
	//
	/////////////////////////////////////////////////////////////////////////////
	 */
	private FriendSettingPopupWindow moreActionPopup;

	// 标题建立按钮
	public class TitleBarRightClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.findViewById(R.id.friend_info_detail_banner_view_title_bar_right_iv_btn) != null
					&& ((ImageView)v.findViewById(R.id.friend_info_detail_banner_view_title_bar_right_iv_btn)).getDrawable()
					.getConstantState().equals(getResources().getDrawable(R.drawable.ic_common_friendinfo_setting2).getConstantState())) {
				showMoreMenu(v, false);
			} else if (v.findViewById(R.id.contracted_info_detail_banner_view_title_bar_right_iv_btn) != null
					&& ((ImageView)v.findViewById(R.id.contracted_info_detail_banner_view_title_bar_right_iv_btn)).getDrawable()
					.getConstantState().equals(getResources().getDrawable(R.drawable.ic_common_friendinfo_setting2).getConstantState())) {
				showMoreMenu(v, false);
			} else if (((ImageView) v.findViewById(R.id.friend_info_detail_banner_view_title_bar_right_iv_btn)).getDrawable()
					.getConstantState().equals(getResources().getDrawable(R.drawable.ic_common_friendinfo_setting).getConstantState())) {
				// 如果是好友
				if (isFriend()) {
					showMoreMenu(v, true);
				} else {
					openFriendInfoDetailSetting();
				}
			}
		}
	}

	/**
	 * 展示更多操作菜单，已展示时再次点击则关闭
	 */
	private void showMoreMenu(View view, boolean showCompact) {
		// Acts as a toggle: a tap while the popup is showing only dismisses it and returns,
		// without re-registering the listeners below.
		if (moreActionPopup != null) {
			if (moreActionPopup.isShowing()) {
				moreActionPopup.dismiss();
				return;
			}
		} else {
			moreActionPopup = new FriendSettingPopupWindow(mActivity);
			// 需要设置一下此参数，点击外边可消失
			moreActionPopup.setFocusable(true);
		}

		// Optional entries are hidden only when showCompact is false; nothing in this method shows
		// them again.
		if (!showCompact) {
			moreActionPopup.hideOptionalViews();
		}

		// Starts from common_size_102, and the chain below picks a smaller dimension for each
		// larger font setting, down to common_size_84 for the huge size. If no font check matches,
		// the initial 102 value is kept.
		int xOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_102);
		if (FontSizeHelper.isDefaultFontSize()) {
			xOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_102);
		} else if (FontSizeHelper.isMiddleFontSize()) {
			xOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_96);
		} else if (FontSizeHelper.isLargeFontSize()) {
			xOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_92);
		} else if (FontSizeHelper.isMoreLargeFontSize()) {
			xOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_88);
		} else if (FontSizeHelper.isHugeFontSize()) {
			xOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_84);
		}

		// Places the popup below the title bar, with an extra common_size_15 gap.
		int yOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.common_title_bar_height)
				+ mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_15);

		moreActionPopup.showAtLocation(view, Gravity.TOP, xOffset, yOffset);

		// The three menu listeners are set again on every opening, replacing the ones from the
		// previous opening.
		moreActionPopup.setChoseViewQrCodeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new QrCodeSendHelper(mActivity, accountId).showPopup();
			}
		});

		moreActionPopup.setChoseDelFriendClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAlertDialog.showStringConfirmDialog(mActivity, "提示", "确认删除此好友?", "确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The relation is sent as the decimal string of an enum ordinal: FRIEND's
						// ordinal for a non-doctor, PROFESSIONAL_CIRCLE's when
						// AccountType.isDoctor() is true.
						String relation = AddFriendRequestType.FRIEND.ordinal() + "";
						if (AccountType.isDoctor()) {
							relation = AddFriendRequestType.PROFESSIONAL_CIRCLE.ordinal() + "";
						}
						BusinessLogic.removeSystemTagMember(accountId, relation, new ResultCallback() {
							@Override
							public void onSuccess(Object result) {
								JSONObject jsonObject = (JSONObject) result;

								// 更新本地好友关系
								BusinessLogic.deleteFriendInfo(accountId);

								ToastUtils.showBottom(mActivity, "删除成功");
								// RESULT_OK with an empty intent tells the caller the friend was
								// deleted before this screen closes.
								setResult(RESULT_OK, new Intent());
								mActivity.finish();
							}

							@Override
							public void onFail(int errorCode, String errorMessage) {
								// Shows the server's message when there is one, and the generic
								// "删除失败" when it is null or empty.
								ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "删除失败" : errorMessage);
							}
						});
					}
				}, "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		});

		moreActionPopup.setChoseComplaintClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The complaint page is keyed only by the viewed accountId.
				ActivityUtils.startComplaintWebView(mActivity, accountId);
			}
		});
	}
}
