/*
 * A full-screen popup that shows a single row of feed actions over a dimmed backdrop and reports
 * the tapped action as an index. addMenuItems rebuilds the row from three flags, giving each item
 * view a known id and this popup as its click listener. onClick dismisses the popup, then maps
 * that id to an index for the registered listener. Call addMenuItems before each show so the row
 * matches the current feed.
 */
package com.oblerio.yixin.discover.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DeviceInfo;

public class BottomMenuPopup extends PopupWindow implements View.OnClickListener {
	
	private Context context;
	
	private View menuView;
	
	private LinearLayout menuContainer;
	
	private LayoutInflater inflater;
	
	private View cancelView;

	/**
	 * When null, item taps still dismiss the popup but report nothing.
	 */
	private OnBottomMenuClickListener listener;
	
	public interface OnBottomMenuClickListener {
		void onMenuItemClick(int which);
	}

	/**
	 * The popup fills the parent in both directions. Its background is black at alpha 96 of 255,
	 * so the screen behind it shows through dimmed.
	 */
	public BottomMenuPopup(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.view_feed_bottom_menu, null);
		menuContainer = (LinearLayout) menuView.findViewById(R.id.ll_feed_bottom_menu_container);
		this.setContentView(menuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(false);
		this.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(Color.argb(96,0,0,0));
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(dw);
		
		cancelView = menuView.findViewById(R.id.tv_feed_bottom_menu_cancel);
		cancelView.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_feed_bottom_menu_cancel) {
			dismiss();
		} else {
			dismiss();
			if (listener == null) {
				return;
			}
			// 0: complaint, 1: download video, 2: delete feed, 3: share
			if (id == R.id.view_feed_bottom_menu_complaint) {
				listener.onMenuItemClick(0);
			} else if (id == R.id.view_feed_bottom_menu_download_video) {
				listener.onMenuItemClick(1);
			} else if (id == R.id.view_feed_bottom_menu_del_feed) {
				listener.onMenuItemClick(2);
			} else if (id == R.id.view_feed_bottom_menu_share) {
				listener.onMenuItemClick(3);
			}
		}
		
	}
	
	public void setOnBottomMenuClickListener(OnBottomMenuClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Each flag shows its action only when it equals 0; any other value hides it. The complaint
	 * item is always added first, and the rest keep the order download, delete, share. Each slot
	 * is a quarter of the screen width, for example 1080 px gives 270 px. All slots share one
	 * LayoutParams object.
	 */
	public void addMenuItems(int canNotDownload, int canNotDel, int canNotShare) {
		// Clearing first keeps repeated calls from appending a second set of items.
		menuContainer.removeAllViews();
		int width = DeviceInfo.getScreenWidth(context) / 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = inflater.inflate(R.layout.view_feed_bottom_menu_item, null);
		view.setLayoutParams(params);
		view.setId(R.id.view_feed_bottom_menu_complaint);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_feed_bottom_menu_icon);
		TextView tv = (TextView) view.findViewById(R.id.tv_feed_bottom_menu_name);
		iv.setImageResource(R.drawable.icon_feed_bottom_menu_complaint);
		tv.setText("投诉");
		menuContainer.addView(view);
		view.setOnClickListener(this);
		
		if (canNotDownload == 0) {
			view = inflater.inflate(R.layout.view_feed_bottom_menu_item, null);
			view.setLayoutParams(params);
			view.setId(R.id.view_feed_bottom_menu_download_video);
			iv = (ImageView) view.findViewById(R.id.iv_feed_bottom_menu_icon);
			tv = (TextView) view.findViewById(R.id.tv_feed_bottom_menu_name);
			iv.setImageResource(R.drawable.icon_feed_bottom_menu_download);
			tv.setText("下载视频");
			menuContainer.addView(view);
			view.setOnClickListener(this);
		}
		if (canNotDel == 0) {
			view = inflater.inflate(R.layout.view_feed_bottom_menu_item, null);
			view.setLayoutParams(params);
			view.setId(R.id.view_feed_bottom_menu_del_feed);
			iv = (ImageView) view.findViewById(R.id.iv_feed_bottom_menu_icon);
			tv = (TextView) view.findViewById(R.id.tv_feed_bottom_menu_name);
			iv.setImageResource(R.drawable.icon_feed_bottom_menu_del);
			tv.setText("删除动态");
			menuContainer.addView(view);
			view.setOnClickListener(this);
		}
		if (canNotShare == 0) {
			view = inflater.inflate(R.layout.view_feed_bottom_menu_item, null);
			view.setLayoutParams(params);
			view.setId(R.id.view_feed_bottom_menu_share);
			iv = (ImageView) view.findViewById(R.id.iv_feed_bottom_menu_icon);
			tv = (TextView) view.findViewById(R.id.tv_feed_bottom_menu_name);
			iv.setImageResource(R.drawable.icon_feed_bottom_menu_share);
			tv.setText("分享");
			menuContainer.addView(view);
			view.setOnClickListener(this);
		}
		
		// For example, canNotDownload=1 with the other flags 0 adds three items, so diff is 1 and
		// one blank slot is appended. At most four items are added, so diff is never negative.
		int diff = 4 - menuContainer.getChildCount();
		
		// pad the row with empty slots so it always holds four items
		if (diff > 0) {
			for (int i = 0; i < diff; i++) {
				// Blank slots get no id and no click listener, so they only hold space in the row.
				view = inflater.inflate(R.layout.view_feed_bottom_menu_item, null);
				view.setLayoutParams(params);
				iv = (ImageView) view.findViewById(R.id.iv_feed_bottom_menu_icon);
				tv = (TextView) view.findViewById(R.id.tv_feed_bottom_menu_name);
				iv.setImageDrawable(null);
				tv.setText("");
				menuContainer.addView(view);
			}
		}
		
	}
	

}
