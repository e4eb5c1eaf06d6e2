/*
 * Shows a fixed-width dropdown of three friend actions (view card, delete friend, complain), with
 * its width chosen by the current font-size setting. The constructor inflates the layout and wires
 * each row to a private handler. That handler first dismisses the popup and then forwards the
 * click to whichever outside listener was given through the matching setter. A listener can be set
 * or replaced at any time before a click, and a row with no listener only closes the popup.
 */
package com.oblerio.yixin.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.FontSizeHelper;

public class FriendSettingPopupWindow  extends PopupWindow {
	
	private View contentView;
	private Activity activity;
	/**
	 * Outside listeners that receive the row clicks after dismissal. Each may stay null.
	 */
	private View.OnClickListener qrCodeClickListener;
	private View.OnClickListener delFriendClickListener;
	private View.OnClickListener complaintClickListener;
	/**
	 * 查看名片父布局
	 */
	private View qrCodeView;
	/**
	 * 删除好友父布局
	 */
	private View delFriendView;
	/**
	 * 投诉好友父布局
	 */
	private View complaintView;
	/**
	 * 删除好友分割线
	 */
	private ImageView dividerView;

	public FriendSettingPopupWindow(Activity activity){
		super(activity);
		this.activity = activity;
		contentView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_popupwindow_del_friend, null);
		setContentView(contentView);

		// Starts at the default width and is raised for each larger font setting. A setting that
		// matches none of the five checks keeps the 120-size dimension.
		int width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_120);
		if (FontSizeHelper.isDefaultFontSize()) {
			width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_120);
		} else if (FontSizeHelper.isMiddleFontSize()) {
			width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_128);
		} else if (FontSizeHelper.isLargeFontSize()){
			width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_140);
		} else if (FontSizeHelper.isMoreLargeFontSize()) {
			width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_150);
		} else if (FontSizeHelper.isHugeFontSize()) {
			width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_160);
		}
		setWidth(width);
		// Height follows the inflated content, so hiding rows in hideOptionalViews shrinks the
		// popup.
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setFocusable(true);
		// Focusable plus outside-touchable lets a tap outside or the back key close the popup. The
		// empty BitmapDrawable set below gives the window the non-null background that older
		// platform versions need for that outside dismissal.
		setOutsideTouchable(true);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());

		qrCodeView = contentView.findViewById(R.id.friend_setting_view_qr_code);
		delFriendView = contentView.findViewById(R.id.friend_setting_delete_friend);
		complaintView = contentView.findViewById(R.id.friend_setting_complaint);
		dividerView = (ImageView) contentView.findViewById(R.id.iv_friend_setting_delete_friend_divider_line);

		qrCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before forwarding, so the outside listener runs with the popup already
				// closed and can open another window over it.
				dismiss();
				if (qrCodeClickListener != null) {
					qrCodeClickListener.onClick(v);
				}
			}
		});

		delFriendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (delFriendClickListener != null) {
					delFriendClickListener.onClick(v);
				}
			}
		});

		complaintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (complaintClickListener != null) {
					complaintClickListener.onClick(v);
				}
			}
		});
	}

	public void setChoseViewQrCodeClickListener(View.OnClickListener listener) {
		qrCodeClickListener = listener;
	}

	public void setChoseDelFriendClickListener(View.OnClickListener listener) {
		delFriendClickListener = listener;
	}

	public void setChoseComplaintClickListener(View.OnClickListener listener) {
		complaintClickListener = listener;
	}

	/**
	 * Call before showing. The delete row and its divider become GONE rather than invisible, so
	 * the remaining rows close up, and nothing here shows them again.
	 */
	public void hideOptionalViews() {
		delFriendView.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);
	}


}
