/*
 * Binds a contracted-account banner and its title bar to views already present in the activity's
 * layout, then fills them from locally cached account details. The constructor looks up every view
 * and sets the fixed look for the account type. onDataLoaded, an override of the parent's hook,
 * then writes the name, head image and detail lines for a user or doctor account. Clicks on the
 * head image and protocol icon go to listener fields inherited from the parent. Those fields are
 * checked for null at click time, so they can be set after construction. Getters expose three text
 * views for callers to fill.
 */
package com.oblerio.yixin.core.component;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;

/**
 * <li>文件名称：ContractBannerView.java
 * <li>功能描述：用来显示如 【已签约】的Banner
 */
public class ContractBannerView extends AccountDetailLoader {

	private RelativeLayout backgroundLayout;
	private SimpleDraweeView headImage = null;
	private TextView nameText = null;
	private LinearLayout doctorProfessionalLayout;   	//医生的职称布局，如：主任医生普通医生
	private TextView professionalText = null;			//职称
	private TextView hospitalOrSexText = null;		//医院/性别
	private TextView departmentOrAgeText = null;		//科室/年龄

	private ImageView signingProtocolIcon;
	private TextView contractDateText;
	private TextView skillOrLabelTipsText;				//擅长/人群及病种
	private TextView skillOrLabelContentText; 		//内容

	private View rootView;
	
	private TextView titleText;

	/**
	 * Both init steps use the activity's findViewById, so the activity's content view must already
	 * contain the banner ids. The results are used without null checks.
	 */
	public ContractBannerView(Activity activity, int accountType, String accountId) {
		super(activity, accountId, accountType);
		initTitleBar();
		initViews();
	}
	
	private void initTitleBar() {
		View leftBtn = findViewByResId(R.id.contracted_info_detail_banner_view_title_bar_left_btn_layout);
		findViewByResId(R.id.contracted_info_detail_banner_view_title_bar_right_iv_btn_layout);
		titleText = (TextView) findViewByResId(R.id.contracted_info_detail_banner_view_title_bar_title_text);
		ImageView leftBtnImago = (ImageView)findViewByResId(R.id.contracted_info_detail_banner_view_title_bar_left_btn_iv);
		ImageView rightBtnImage = (ImageView)findViewByResId(R.id.contracted_info_detail_banner_view_title_bar_right_iv_btn);
		leftBtnImago.setImageResource(R.drawable.ic_view_title_bar_back_btn_white);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// INVISIBLE, unlike GONE, keeps the button's space in the title bar.
		rightBtnImage.setVisibility(View.INVISIBLE);
	}
	
	private View findViewByResId(int id) {
		return activity.findViewById(id);
	}
	
	private void initViews() {
		rootView = findViewByResId(R.id.view_contracted_info_detail_banner_root);
		backgroundLayout = (RelativeLayout) findViewByResId(R.id.rl_top_background_contracted_info_detail_banner);
		headImage = (SimpleDraweeView)findViewByResId(R.id.contracted_info_detail_banner_head_img);
		nameText = (TextView)findViewByResId(R.id.contracted_info_detail_banner_view_tv_name);
		doctorProfessionalLayout = (LinearLayout)findViewByResId(R.id.contracted_info_detail_banner_view_ll_doc_professional);
		professionalText = (TextView)findViewByResId(R.id.contracted_info_detail_banner_view__tv_doc_professional);
		hospitalOrSexText = (TextView)findViewByResId(R.id.contracted_info_detail_banner_view_tv_hospital_or_sex);
		departmentOrAgeText = (TextView)findViewByResId(R.id.contracted_info_detail_banner_view_tv_departmemt_or_age);
		signingProtocolIcon = (ImageView)findViewByResId(R.id.contracted_info_detail_banner_view_iv_signing_protocol);
		contractDateText = (TextView)findViewByResId(R.id.contracted_info_detail_banner_view_tv_contract_date);
		skillOrLabelTipsText = (TextView)findViewByResId(R.id.contracted_info_detail_banner_view_tv_skill_or_label_tips);
		skillOrLabelContentText = (TextView)findViewByResId(R.id.contracted_info_detail_banner_view_tv_skill_or_label_content);
		backgroundLayout.setBackgroundColor(activity.getResources().getColor(R.color.common_yuge_blue));

		// Doctors show the professional-title row and black content text with an empty label.
		// Every other account type hides that row and shows orange content under a fixed Chinese
		// heading.
		if(accountType == AccountType.DOCTOR.ordinal()) {
			doctorProfessionalLayout.setVisibility(View.VISIBLE);
			skillOrLabelTipsText.setText("");
			skillOrLabelContentText.setTextColor(activity.getResources().getColor(R.color.common_black));
		} else {
			doctorProfessionalLayout.setVisibility(View.GONE);
			skillOrLabelTipsText.setText("人群及病种：");
			skillOrLabelContentText.setTextColor(activity.getResources().getColor(R.color.common_orange));
		}

		headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(headImgClickListener != null) {
					headImgClickListener.onClick(v);
				}
			}
		});
		
		signingProtocolIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(signingProtocolClickListener != null) {
					signingProtocolClickListener.onClick(v);
				}
			}
		});

		// The date text is capped only under the huge font setting. The max width comes from
		// passing the dimension's pixel size through dp2px.
		if(FontSizeHelper.isHugeFontSize()) {
			int width = activity.getResources().getDimensionPixelSize(R.dimen.common_size_40);
			contractDateText.setMaxWidth(DensityUtils.dp2px(activity, width));
		}
	}

	@Override
	protected void onDataLoaded() {
		// UNKNOWN accounts keep the banner as initViews left it. Types other than USER and DOCTOR
		// also fall through untouched.
		if(AccountType.UNKNOWN.ordinal() != accountType) {
			if(AccountType.USER.ordinal() == accountType) {
				// Reads cached details only. When nothing is cached or basic info is missing, the
				// user fields keep their previous contents.
				UserDetailInfo userDetailInfo = BusinessLogic.getUserDetailInfoFromLocal(accountId);
				if(userDetailInfo != null && userDetailInfo.getBasicInfo() != null) {
					loadHeadImage(ChatMessageUtils.getMediumImageUrl(userDetailInfo.getBasicInfo().getAccountImage()));
					nameText.setText(userDetailInfo.getBasicInfo().getUserName());
					// Gender 0 hides the sex line, but its text is still set below, so the line
					// stays hidden yet filled.
					if(userDetailInfo.getGender() == 0) {
						hospitalOrSexText.setVisibility(View.GONE);
					}
					String birthday = userDetailInfo.getBirthday();
					// The age line is hidden when the birthday is empty or AppHelper.toTimestamp
					// returns an empty string for it. Otherwise that returned string becomes the
					// line's text.
					if(TextUtils.isEmpty(birthday) || TextUtils.isEmpty(AppHelper.toTimestamp(birthday))) {
						departmentOrAgeText.setVisibility(View.GONE);
					}
					hospitalOrSexText.setText(AppHelper.getGenderText(userDetailInfo.getGender()));
					String ageText = AppHelper.toTimestamp(birthday);
					if(!TextUtils.isEmpty(ageText)) {
						departmentOrAgeText.setText(ageText);
					}
				}
			}else if(AccountType.DOCTOR.ordinal() == accountType) {
				DocDetailInfo docDetailInfo = BusinessLogic.getDocDetailInfoFromLocal(accountId);
				if(docDetailInfo != null) {
					// The doctor's image URL is used as stored. The user branch instead passes its
					// URL through ChatMessageUtils.getMediumImageUrl.
					loadHeadImage(docDetailInfo.getBasicInfo().getImageUrl());
					nameText.setText(docDetailInfo.getName());

					String profressionalName = docDetailInfo.getProfressionalNameForDoc();
					// An empty professional name hides the whole title row, overriding the VISIBLE
					// set in initViews. A non-empty name shows the row again.
					if(TextUtils.isEmpty(profressionalName)) {
						doctorProfessionalLayout.setVisibility(View.GONE);
					} else {
						doctorProfessionalLayout.setVisibility(View.VISIBLE);
						professionalText.setText(profressionalName);
					}
					hospitalOrSexText.setText(docDetailInfo.getHospitalNameForDoc());
					departmentOrAgeText.setText(docDetailInfo.getDepartmentNameForDoc());
					// A null or empty skill is written as an empty string, which clears any text
					// left from an earlier load.
					skillOrLabelContentText.setText(TextUtils.isEmpty(docDetailInfo.getSkill())?"":docDetailInfo.getSkill());
				}else {
					// With no cached doctor details, only the name is filled, from basic user
					// info. The image and detail lines stay as they were.
					UserInfo userInfo = BusinessLogic.getUserInfo(accountId);
					if (userInfo != null) {
						nameText.setText(userInfo.getUserName());
					}
				}
			}
		}
	}

	private void loadHeadImage(String headImgUrl) {
		// Width and height both use the chat head image height, so the image is requested as a
		// square.
		int headImageSideSize = activity.getResources().getDimensionPixelSize(R.dimen.activity_chat_head_image_height);
		FrescoImageLoader.loadUrl(headImgUrl, headImage, headImageSideSize, headImageSideSize);
	}

	public void setBannerVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}

	/**
	 * These getters hand out the live views so callers can set the contract date, skill text and
	 * title directly. onDataLoaded may later overwrite the skill text.
	 */
	public TextView getContractDateView() {
		return contractDateText;
	}

	public TextView getSkillContentView() {
		return skillOrLabelContentText;
	}

	public TextView getTitleView() {
		return titleText;
	}
}
