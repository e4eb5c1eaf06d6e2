/*
 * A full-screen popup with a dimmed background shows a row of avatars for a list of user ids, with
 * cancel and confirm buttons. The constructor inflates the layout into a focusable PopupWindow:
 * cancel closes it, and confirm forwards to the listener set through setConfirmListener. That
 * listener is read at click time, so it can be set after construction. show displays the popup at
 * once, then fetches the users' info asynchronously and fills the avatar row once the result
 * arrives.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.List;

public class JoinPopup {

	private Activity activity;
	private LayoutInflater inflater;
	private PopupWindow popup;
	private LinearLayout imageContainer;
	private View.OnClickListener confirmListener;

	// 窗口容器
	private View rootView;

	public JoinPopup(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		rootView = inflater.inflate(R.layout.view_chat_window_rtav_join_popup_window, null, false);  // 窗口容器
		// MATCH_PARENT in both directions makes the window cover the whole screen; passing true
		// makes it focusable, so it takes input while it is shown.
		popup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		imageContainer = (LinearLayout) findView(R.id.rtav_join_image_container);  // image容器
		((TextView) findView(R.id.rtav_join_cancel_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		((TextView) findView(R.id.rtav_join_confirm_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener makes confirm do nothing; the popup stays open unless the
				// listener dismisses it.
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
	}

	/**
	 * 移除
	 */
	public void dismiss() {
		popup.dismiss();
	}

	/**
	 * 设置 PopupWindow 关闭监听
	 */
	public void setDismissListener(PopupWindow.OnDismissListener listener) {
		popup.setOnDismissListener(listener);
	}

	/**
	 * 设置 确认 监听 动作
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
	}

	/**
	 * 展示定制的 PopupWindow
	 */
	public void show(List<String> joinedList) {
		View decorView = activity.getWindow().getDecorView();  // 获取窗体的最顶层容器
		popup.setAnimationStyle(R.style.PopupAnimation);
		// A translucent black (alpha 0x60) is set as the popup background, giving the dim layer
		// behind the content.
		popup.setBackgroundDrawable(new ColorDrawable(Color.argb(0x60, 0, 0, 0)));
		// The decor view only supplies the window token; NO_GRAVITY with offset 0,0 places the
		// full-screen popup at the top-left corner.
		popup.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);  // 设置显示的位置
		// The popup is shown before the fetch, so it appears at once. For a null or empty list no
		// fetch is made, and the avatar row keeps the state the layout or an earlier show left it
		// in.
		if (joinedList != null && !joinedList.isEmpty()) {
			BusinessLogic.fetchUserInfos(joinedList.toArray(new String[] {}), new ResultCallback() {

				@Override
				public void onSuccess(Object userList) {
					handleUsers((List) userList);
				}

				public void handleUsers(List<UserInfo> userList) {
					showAvatars(userList);
				}

				@Override
				public void onFail(int failType, String message) {
				}
			});
		}
	}

	/**
	 * 根据id 获取 定制View中的 控件
	 */
	private View findView(int id) {
		return rootView.findViewById(id);
	}

	// 将 加载到的用户资源 展现出来
	private void showAvatars(List<UserInfo> userList) {
		// A null or empty result hides the whole avatar row instead of leaving an empty strip.
		if (userList == null || userList.isEmpty()) {
			imageContainer.setVisibility(View.GONE);
			return;
		}

		imageContainer.setVisibility(View.VISIBLE);
		// Old avatars are removed first, so showing again does not stack a second set.
		imageContainer.removeAllViews();
		for (UserInfo user : userList) {
			SimpleDraweeView iv = new SimpleDraweeView(activity);
			// Each avatar is 30dp square with a 12dp gap on its right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(activity, 30F), DensityUtils.dp2px(activity, 30F));
			params.rightMargin = DensityUtils.dp2px(activity, 12F);
			iv.setLayoutParams(params);
			// The default head image is used unless the user has a non-empty image URL.
			Uri imgUrl = FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image);
			if (!TextUtils.isEmpty(user.getImageUrl())) {  // 获取用户的URL路径
				imgUrl = Uri.parse(user.getImageUrl());
			}
			FrescoImageLoader.loadUri(imgUrl, iv, null, DensityUtils.dp2px(activity, 30F), DensityUtils.dp2px(activity, 30F), 6F, null);
			imageContainer.addView(iv);
		}
	}
}
