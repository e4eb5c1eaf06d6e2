/*
 * Fills the header banner of a friend detail screen for one account: name, title and avatar, plus
 * sex, age and signature for users, or professional title, hospital, department and specialty for
 * doctors. The constructor binds the title-bar and banner views from the activity and then calls
 * loadAccountInfo, and onDataLoaded writes whatever BusinessLogic returns for accountId into those
 * views. For user accounts it also fetches the mobile number and identity number. It colours each
 * status icon blue or red, stores values found in extraParams for getPatientParams, and can show
 * the prompt to complete missing data. Clicks are forwarded to listener fields declared outside
 * this class.
 */
package com.oblerio.yixin.core.component;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.SingleUserInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 好友详情中的顶部 bannerView
 */
public class FriendInfoBannerView extends AccountDetailLoader {
	private TextView titleText;
	private LinearLayout gotoPerfectLayout;
	private LinearLayout identityStateLayout;
	private RelativeLayout phoneIdentityContainer;
	private ImageView phoneStateIcon, identityStateIcon;//患者电话号码和身份证是否存在的图标
	private ImageView signingIcon;//签约图标
	private TextView phoneStateText, skillTipsText, skillContentText, identityStateText;//电话号码、身份证、签约状态字样
	private RelativeLayout backgroundLayout;
	private ImageView rightButtonIcon;//右上角图片Icon
	private View rootView;//根部局
	private SimpleDraweeView headImage = null;//患者头像
	private TextView nameText = null;//患者姓名
	private TextView professionalText = null;//医生的职称
	private TextView hospitalOrSexText = null;//医生的医院名字和患者的性别
	private TextView departmentOrAgeText = null;//医生的科室名称和患者的年龄(公历)
	private TextView contractDateText;//签约日期
	private View detailView;//跳转患者详情第一行布局
	/**
	 * Phone and identity entries appear only after a successful check and are never removed here,
	 * so they survive a later refresh that finds them missing.
	 */
	private Map<String, String> extraParams = new HashMap<String, String>();
	
	/**
	 * initViews reads activity and accountType, which the super call receives, and the views are
	 * bound before loadAccountInfo so data can be written into them.
	 */
	public FriendInfoBannerView(Activity activity, int accountType, String accountId) {
		super(activity, accountId, accountType);
		initTitleBar();
		initViews();
		loadAccountInfo();
		// Only user accounts run the phone and identity checks; every other type hides the status
		// row.
		if (accountType == AccountType.USER.ordinal()) {
			loadPhoneState();
			loadIdentityState();
		} else {
			identityStateLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDataLoaded() {
		// Returns early for UNKNOWN accounts and, for users, when the record or its basic info is
		// missing, leaving the layout's defaults on screen.
		if (AccountType.UNKNOWN.ordinal() == accountType) {
			return;
		} else if (AccountType.USER.ordinal() == accountType) {
			UserDetailInfo userInfo = BusinessLogic
					.getUserDetailInfoFromLocal(accountId);
			if(userInfo == null || userInfo.getBasicInfo() == null){
				return;
			}
			loadAvatar(ChatMessageUtils.getMediumImageUrl(userInfo.getBasicInfo().getAccountImage()));
			nameText.setText(userInfo.getBasicInfo().getUserName());
			// Gender 0 hides the sex text, and an empty or unconvertible birthday hides the age
			// text; nothing here makes them visible again, so a later reload leaves them hidden.
			if (userInfo.getGender() == 0) {
				hospitalOrSexText.setVisibility(View.GONE);
			} 
			if (TextUtils.isEmpty(userInfo.getBirthday())||TextUtils.isEmpty(AppHelper.toTimestamp(userInfo.getBirthday()))) {
				departmentOrAgeText.setVisibility(View.GONE);
			}
			hospitalOrSexText.setText(AppHelper.getGenderText(userInfo.getGender()));
			String timestamp= AppHelper.toTimestamp(userInfo.getBirthday());
			if (!TextUtils.isEmpty(timestamp)) {
				departmentOrAgeText.setText(timestamp);
			}
			titleText.setText(userInfo.getBasicInfo().getUserName());
			String skill = userInfo.getDescription();
			// An empty description shows as blank, while the doctor branch shows 无 for an empty
			// skill.
			skillContentText.setText(TextUtils.isEmpty(skill) ? "" : skill);
		} else if (AccountType.DOCTOR.ordinal() == accountType) {
			// 加载医生信息
			DocDetailInfo docInfo = BusinessLogic
					.getDocDetailInfoFromLocal(accountId);
			// Without doctor detail, the banner falls back to the plain user info and fills only
			// the name and title.
			if (docInfo != null) {
				loadAvatar(docInfo.getBasicInfo().getImageUrl());
				nameText.setText(docInfo.getName());
				String prossional = docInfo.getProfressionalNameForDoc();
				if (TextUtils.isEmpty(prossional)) {
					professionalText.setVisibility(View.GONE);
				} else {
					professionalText.setVisibility(View.VISIBLE);
					professionalText.setText(prossional);
				}
				hospitalOrSexText.setText(docInfo.getHospitalNameForDoc());
				departmentOrAgeText.setText(docInfo.getDepartmentNameForDoc());
				String skill = docInfo.getSkill();
				skillContentText.setText(TextUtils.isEmpty(skill) ? "无" : skill);
				titleText.setText(docInfo.getName());
			} else {
				UserInfo baseInfo = BusinessLogic.getUserInfo(accountId);
				if(baseInfo != null){
					nameText.setText(baseInfo.getUserName());
					titleText.setText(baseInfo.getUserName());
				}
			}
		}
	}

	
	
	/**
	 * Back finishes the activity; the right button forwards only when titleBarSrCodeClickListener
	 * is set at click time, so earlier clicks are dropped.
	 */
	private void initTitleBar() {
		View backBtn = findView(R.id.friend_info_detail_banner_view_title_bar_left_btn_layout);
		View rightIvBtn = findView(R.id.friend_info_detail_banner_view_title_bar_right_iv_btn_layout);
		titleText = (TextView) findView(R.id.friend_info_detail_banner_view_title_bar_title_text);
		ImageView leftButtonIcon = (ImageView) findView(R.id.friend_info_detail_banner_view_title_bar_left_btn_iv);
		rightButtonIcon = (ImageView) findView(R.id.friend_info_detail_banner_view_title_bar_right_iv_btn);
		leftButtonIcon.setImageResource(R.drawable.ic_view_title_bar_back_btn_white);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		rightButtonIcon.setVisibility(View.VISIBLE);
		rightButtonIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_common_friendinfo_setting2));
		rightIvBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleBarSrCodeClickListener != null) {
					titleBarSrCodeClickListener.onClick(v);
				}
			}
		});
	}

	//根据id找到相应的view
	private View findView(int viewId) {
		return activity.findViewById(viewId);
	}

	//初始化界面布局
	private void initViews() {
		rootView = findView(R.id.view_friend_info_detail_banner_root);
		backgroundLayout = (RelativeLayout) findView(R.id.rl_top_background_friend_info_detail_banner);
		headImage = (SimpleDraweeView) findView(R.id.friend_info_detail_banner_head_img);
		nameText = (TextView) findView(R.id.friend_info_detail_banner_view_tv_name);
		professionalText = (TextView) findView(R.id.friend_info_detail_banner_view_tv_doc_professional);
		hospitalOrSexText = (TextView) findView(R.id.friend_info_detail_banner_view_tv_hospital_or_sex);
		departmentOrAgeText = (TextView) findView(R.id.friend_info_detail_banner_view_tv_departmemt_or_age);
		signingIcon = (ImageView) findView(R.id.friend_info_detail_banner_view_iv_signing_protocol);
		contractDateText = (TextView) findView(R.id.friend_info_detail_banner_view_tv_contract_date);
		skillTipsText = (TextView) findView(R.id.friend_info_detail_banner_view_tv_skill_or_label_tips);
		skillContentText = (TextView) findView(R.id.friend_info_detail_banner_view_tv_skill_or_label_content);
		backgroundLayout.setBackgroundColor(activity.getResources().getColor(R.color.common_yuge_blue));
		identityStateLayout = (LinearLayout) findView(R.id.friend_info_detail_banner_view_phoneNum_identityNum_state);
		phoneIdentityContainer = (RelativeLayout) findView(R.id.friend_info_detail_banner_view_phoneNum_identityNum_container);
		phoneStateIcon = (ImageView) findView(R.id.friend_info_detail_banner_view_phoneNum_state_iv);
		phoneStateText = (TextView) findView(R.id.friend_info_detail_banner_view_phoneNum_state_tv);
		identityStateIcon = (ImageView) findView(R.id.friend_info_detail_banner_view_identityNum_state_iv);
		identityStateText = (TextView) findView(R.id.friend_info_detail_banner_view_identityNum_state_tv);
		gotoPerfectLayout = (LinearLayout) findView(R.id.friend_info_detail_banner_view_goto_perfect_phoneNum_identityNum);
		detailView = findView(R.id.friend_info_detail_banner_view_rl_detail_info);

		// Doctors show the professional title and a specialty label; any other type hides the
		// title and labels the text as a personal signature.
		if (accountType == AccountType.DOCTOR.ordinal()) {
			professionalText.setVisibility(View.VISIBLE);
			skillTipsText.setText("擅长：");
			skillContentText.setTextColor(activity.getResources().getColor(R.color.common_black));
		} else {
			professionalText.setVisibility(View.GONE);
			skillTipsText.setText("个性签名：");
			skillContentText.setTextColor(activity.getResources().getColor(R.color.common_black));
		}

		// The listener fields are read at click time, so listeners assigned after construction
		// still take effect.
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (headImgClickListener != null) {
					headImgClickListener.onClick(v);
				}
			}
		});

		signingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (signingProtocolClickListener != null) {
					signingProtocolClickListener.onClick(v);
				}
			}
		});

		// Only under the large font setting does the contract date get a max width, derived from
		// the common_size_40 dimension through DensityUtils.fitWidth.
		if (FontSizeHelper.isLargeFontSize()) {
			contractDateText.setMaxWidth(DensityUtils.fitWidth(activity, activity.getResources().getDimensionPixelSize(R.dimen.common_size_40)));
		}

		detailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards only when a listener is set and both the status container and the
				// prompt are visible; this class shows the prompt only after a check finds data
				// missing while AccountType.isDoctor() is true.
				if (phoneIdentityContainer.getVisibility() == View.VISIBLE && gotoPerfectLayout.getVisibility() == View.VISIBLE && gotoPerfectListener != null) {
					gotoPerfectListener.onClick(v);
				}
			}
		});
	}
	
	
	
	//设置是否可见
	public void setSigningVisible(boolean isVisible) {
		if (isVisible) {
			signingIcon.setVisibility(View.VISIBLE);
		} else {
			signingIcon.setVisibility(View.GONE);
		}
	}

	//设置右上角图标Id
	public void setRightButtonIcon(int iconId) {
		rightButtonIcon.setImageDrawable(activity.getResources().getDrawable(iconId));
	}

	//重新加载数据
	public void reload() {
		// Reloads only the account info; phone and identity states need refreshVerification.
		loadAccountInfo();
	}

	//设置主界面是否显示
	public void setDetailVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}

	//设置跳转详情按钮监听器
	private View.OnClickListener gotoPerfectListener;

	public void setGotoPerfectPhoneNumIdentityNumOnClickListener(View.OnClickListener listener) {
		this.gotoPerfectListener = listener;
	}

	//获取患者电话号码
	private void loadPhoneState() {
		// On success, a non-empty mobile number is stored and shown as complete; otherwise the
		// status turns red and the prompt appears when AccountType.isDoctor() is true. A failure
		// changes nothing, so the icons keep their previous state.
		final ResultCallback<RawUserInfo> callback = new ResultCallback<RawUserInfo>() {
			@Override
			public void onSuccess(RawUserInfo result) {
				RawUserInfo rawUserInfo = result;
				if (!TextUtils.isEmpty(rawUserInfo.getMobile())) {
		    		extraParams.put("patientPhoneNum", rawUserInfo.getMobile());
					phoneStateIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_common_patient_perfected_info));
					phoneStateText.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
				} else {
					phoneStateIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_common_patient_need_perfect_info));
					phoneStateText.setTextColor(activity.getResources().getColor(R.color.common_red));
					if (AccountType.isDoctor()) {
						gotoPerfectLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onFail(final int errorCode, final String errorMessage) {
			}
		};
		BusinessLogic.fetchRawUserInfoByAccount(accountId, callback);
	}

	//获取患者身份证
	private void loadIdentityState() {
		// The response is parsed into SingleUserInfo with fastjson; a null response, a null parse
		// result or an empty identity number all take the red, missing path through
		// hasIdentityNum.
		final ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				JSONObject json = result;
				boolean hasIdentityNum = false;
				if (json != null) {
					SingleUserInfo info = JSON.parseObject(
							json.toString(),
							SingleUserInfo.class);
					if (info != null
							&& !TextUtils.isEmpty(info.getIdentityNumber())) {
						hasIdentityNum = true;
			    		extraParams.put("patientIdentityNum", info.getIdentityNumber());
						identityStateIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_common_patient_perfected_info));
						identityStateText.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
					}
				}
				
				if (!hasIdentityNum) {
					identityStateIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_common_patient_need_perfect_info));
					identityStateText.setTextColor(activity.getResources().getColor(R.color.common_red));
					if (AccountType.isDoctor()) {
						gotoPerfectLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFail(final int errorCode, final String errorMessage) {
			}
		};
		BusinessLogic.requestVerificationCode(accountId, null, callback);
	}

	//获取患者信息参数
	public Map<String, String> getPatientParams() {
		// Name and account id are rewritten on every call, so the name follows the current text.
		// The returned map is the field itself, so callers see later changes and can alter this
		// view's state.
		extraParams.put("patientName", nameText.getText().toString());
		extraParams.put("patientAccountId", accountId);
		return extraParams;
	}

	//刷新认证信息
	public void refreshVerification() {
		// Hiding the prompt first means it comes back only if one of the new checks still finds
		// data missing.
		gotoPerfectLayout.setVisibility(View.GONE);
		loadPhoneState();
		loadIdentityState();
	}

	//加载头像
	private void loadAvatar(String url) {
		// Requests a square image sized by the chat head image height dimension.
		int avatarSize = activity.getResources().getDimensionPixelSize(
				R.dimen.activity_chat_head_image_height);
		FrescoImageLoader.loadUrl(url, headImage, avatarSize, avatarSize);
	}

	public void setContainerVisibility(int visibility) {
		// This visibility also decides whether detail clicks are forwarded.
		phoneIdentityContainer.setVisibility(visibility);
	}

}
