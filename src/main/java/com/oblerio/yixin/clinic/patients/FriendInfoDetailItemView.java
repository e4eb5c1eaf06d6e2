/*
 * Wraps a SettingItem between a top and a bottom divider as a single row for the patient detail
 * screen. The constructor inflates the layout, turns the right arrow on by default and adds the
 * layout as this view's only child; the other methods pass calls through to the setting item or
 * adjust the dividers.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.component.SettingItem;

/**
 * 患者详情通用设置项控件
 */
public class FriendInfoDetailItemView extends LinearLayout {
	/**
	 * The inflated layout is added as a child of this LinearLayout rather than being the layout
	 * itself.
	 */
	private View rootView;
	private Context context;
	LayoutInflater inflater;
    private View topDividerLine;
    private SettingItem settingItem;
    private View bottomDividerLine;

	public FriendInfoDetailItemView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.view_friend_detail_info_setting_item, null);
		topDividerLine = rootView.findViewById(R.id.view_top_divider_line);
		settingItem = (SettingItem) rootView.findViewById(R.id.setting_item);
		settingItem.setRightArrow(true);
		bottomDividerLine = rootView.findViewById(R.id.view_bottom_divider_line);
		addView(rootView);
	}

	public void setTopDividerLineVisibility(int visibility) {
		topDividerLine.setVisibility(visibility);
	}

	public void applyBottomDividerMargin() {
		// Replaces the bottom divider's layout with one 0.5 dp tall, full width, indented 12 dp
		// from the left.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtils.dp2px(context, 0.5f));
		layoutParams.setMargins(DensityUtils.dp2px(context, 12), 0, 0, 0);
		bottomDividerLine.setLayoutParams(layoutParams);
	}

	public void setSettingItemLeftDrawable(int localId) {
		// Makes the left icon visible before setting it.
		settingItem.setLeftIconVisibility(View.VISIBLE);
		settingItem.setLeftIcon(localId);
	}

	public void setSettingItemLeftText(String leftText) {
		settingItem.setLeftText(leftText);
	}

	public void setSettingItemRightArrow(boolean value) {
		settingItem.setRightArrow(value);
	}

	public void setSettingItemRightText(String rightText) {
		settingItem.setRightText(rightText);
	}

	public void setSettingItemRightTextColor(int textColor) {
		settingItem.setRightTextColor(textColor);
	}

	public TextView getSettingItemRightTextView() {
		return settingItem.getRightTextView();
	}

	/**
	 * Shows the setting item's loading indicator; stopSettingItem hides it.
	 */
	public void startSettingItem() {
		settingItem.showLoading();
	}

	public void stopSettingItem() {
		settingItem.hideLoading();
	}
}
