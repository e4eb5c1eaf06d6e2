/*
 * Shows the add-friend screen: a recommendation list from BusinessLogic.getDoctorDetails, plus
 * entries for QR scanning, phonebook sync and keyword search. onCreate builds the title bar, views
 * and list in that order, then loads recommendations with a loading dialog. Each load skips
 * entries whose account id is already listed, appends the rest, and posts a handler message. That
 * message runs updateLoadMoreButton, which estimates whether the rows leave free screen space and,
 * if so, shows a tappable load-more view. Pushed notifications of an accepted invite are turned
 * into saved friend info.
 */
package com.oblerio.yixin.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.FriendInfo;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.push.PushMessageType;
import com.oblerio.yixin.qrcode.Route;
import com.oblerio.yixin.qrcode.RouteFactory;

import java.util.ArrayList;
import java.util.List;

public class AddFriendActivity extends SlideAnimActivity {

	private RefreshableListView recommendList;
	private RecommendAdapter adapter;
	private View scanQrLayout;
	private View phonebookLayout;
	private EditText searchEdit;
	LoadingDialog loadingDialog;

	/**
	 * Built with the no-argument constructor, so messages run on the thread that created the
	 * activity. Posting a message, rather than calling directly, defers the measuring until the
	 * current callback and adapter update have returned.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Skips view work once the activity is finishing, since the message can arrive after
			// the screen is closing.
			if (isFinishing()) {
				return;
			}

			updateLoadMoreButton();
		}
	};

	private int itemHeight = -1;
	/**
	 * Window position of the list, read only once; -1 in the first slot means it has not been read
	 * yet.
	 */
	private int[] location = { -1, -1 };

	/**
	 * Estimates total row height by inflating every row through adapter.getView with no recycled
	 * view and adding the dividers between rows. It subtracts that and the list's top y from the
	 * display height. Example: display 1920, list top 300, five 200-pixel rows and 2-pixel
	 * dividers give 1000 + 8 = 1008, so remaining = 612 and the load-more view is shown.
	 */
	private void updateLoadMoreButton() {
		if (location[0] == -1) {
			recommendList.getLocationInWindow(location);
			recommendList.measure(0, 0);
		}

		Logger.logDebug("AddFriendActivity", "x = " + location[0] + ", y = " + location[1]);

		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, recommendList);
			if (itemHeight == -1) {
				// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
				item.measure(0, 0);
				height += item.getMeasuredHeight();
			} else {
				height += itemHeight;
			}
		}
		// There is one divider fewer than rows; with no rows this subtracts one divider height.
		height += (adapter.getCount() - 1) * recommendList.getDividerHeight();

		Logger.logDebug("AddFriendActivity", "height = " + height);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		int remaining = outMetrics.heightPixels - location[1] - height + 0;

		boolean available = remaining > 0;

		TextView loadMoreView = (TextView) findViewById(R.id.activity_add_friend_recommend_load_more);
		if (available) {
			loadMoreView.setVisibility(View.VISIBLE);
			// Runs on every update and replaces any earlier listener, so repeated updates never
			// stack loads.
			loadMoreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadRecommendations(false);
				}
			});
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		loadingDialog = LoadingDialog.create(mActivity, "正在查询您可能认识的人...");
		loadingDialog.setCancelable(true);
		initTitleBar();
		initViews();
		initRecommendList();

		// Must come after initRecommendList, because the load callbacks use recommendList and
		// adapter.
		loadRecommendations(true);

	}

	private void initRecommendList() {
		recommendList = (RefreshableListView) findViewById(R.id.activity_add_friend_recommend_list_view);

		recommendList.setOnRefreshListener(new RefreshableListView.RefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh is ended at once; only the load-more gesture fetches data.
				recommendList.stopRefresh();
			}

			@Override
			public void onLoading() {

				// The loading state started here is ended by finishLoading in both the success and
				// failure callbacks.
				recommendList.startLoading();
				loadRecommendations(false);
			}

			@Override
			public void onCancel() {

			}
		});
		adapter = new RecommendAdapter(mActivity, recommendList);
		recommendList.setAdapter(adapter);
		recommendList.setRefreshMode(1);
		recommendList.setLoadMoreThreshold(1);
	}

	private void initViews() {

		scanQrLayout = findViewById(R.id.activity_add_friend_scan_qr_layout);
		phonebookLayout = findViewById(R.id.activity_add_friend_synchronized_phonebook_layout);
		searchEdit = (EditText) findViewById(R.id.activity_add_friend_search_edit);

		scanQrLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 505 is the one onActivityResult checks for scan results.
				ActivityUtils.startCaptureActivity(mActivity, 505, null);
			}
		});

		phonebookLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SynchronizedPhonebookActivity.class);
				startActivity(intent);
			}
		});
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String searchContent = searchEdit.getText().toString();
				// Empty text shows a toast and opens nothing.
				if (TextUtils.isEmpty(searchContent)) {
					ToastUtils.showBottomResource(getApplicationContext(), R.string.empty_message);
					return false;
				}
				// 点击搜索按钮跳转到搜索界面
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					Intent intent = new Intent(mActivity, SearchFriendListActivity.class);
					intent.putExtra("keyword", searchContent);
					startActivity(intent);
				}
				return false;
			}
		});
	}

	private void initTitleBar() {
		TitleBar titlebar = new TitleBar(this);
		titlebar.setTitle("添加好友");
		titlebar.alignTitleLeft();
	}

	/**
	 * Keeps each new entry whose account id matches no entry already in the adapter. New entries
	 * with no basic info are always kept, and duplicates inside newData itself are not removed.
	 * Example: adapter holds ids A and B, new data is B, C, so only C is returned.
	 */
	private List<DocDetailInfo> filterExistingFriends(List<DocDetailInfo> newData) {

		if (adapter == null || adapter.getData().isEmpty()) {
			return newData;
		}

		List<DocDetailInfo> filtered = new ArrayList<DocDetailInfo>();
		for (DocDetailInfo newInfo : newData) {
			boolean store = true;
			for (DocDetailInfo existingInfo : adapter.getData()) {
				if (existingInfo.getBasicInfo() != null
						&& newInfo.getBasicInfo() != null
						&& existingInfo
						.getBasicInfo()
						.getAccountId()
						.equals(newInfo.getBasicInfo()
								.getAccountId())) {
					store = false;
					break;
				}
			}

			if (store) {
				filtered.add(newInfo);
			}
		}

		return filtered;
	}

	/**
	 * showLoading only controls the dialog; the first load uses it, while later load-more requests
	 * rely on the list's own loading indicator.
	 */
	private void loadRecommendations(final boolean showLoading) {

		if (showLoading) {
			loadingDialog.show();
		}
		BusinessLogic.getDoctorDetails(new ResultCallback() {

			@Override
			public void onSuccess(Object data) {
				handleRecommendations((List<DocDetailInfo>) data);
			}

			@SuppressWarnings("synthetic-access")
			public void handleRecommendations(List<DocDetailInfo> list) {

				if (showLoading) {
					loadingDialog.dismiss();
				}
				recommendList.finishLoading(true);
				// An empty result adds nothing and shows no toast, but the load-more check below
				// still runs.
				if (list == null || list.isEmpty()) {
					// 暂无可能认识的人
				} else {
					List<DocDetailInfo> filtered = filterExistingFriends(list);

					// Reached when every returned entry was already listed.
					if (filtered == null || filtered.isEmpty()) {
						ToastUtils.showBottom(mActivity,
								"暂未找到可能认识的人");

					} else {
						adapter.addAll(filtered);
					}
				}

				// Sent on every successful load so the load-more view reflects the new row count;
				// the failure path leaves it as it was.
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFail(int code, String message) {

				if (showLoading) {
					loadingDialog.dismiss();
				}
				// Ends a load-more gesture even on failure, so the list can trigger another load.
				recommendList.finishLoading(true);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 505) {
			if (resultCode == RESULT_OK && null != data) {
				String scannerResult = data.getExtras().getString("result");
				if (TextUtils.isEmpty(scannerResult)) {
					ToastUtils.showBottom(mActivity, "二维码格式不正确");
					return;
				}

				Route route = RouteFactory.createRoute(scannerResult);
				// Only routes of type 2 are executed; every other parsed code gets the same format
				// error as an empty result.
				if (route.getType() == 2) {
					route.execute(mActivity, data);
				} else {
					ToastUtils.showBottom(mActivity, "二维码格式不正确");
				}
			}
		}
	}

	/**
	 * Rows reuse recycled views through a ViewHolder stored in the view tag, so binding must set
	 * every field a row displays.
	 */
	private class RecommendAdapter extends AsyncListAdapter<DocDetailInfo> {

		public RecommendAdapter(Context context, AbsListView listView) {
			super(context, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_activity_add_friend_list_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.bind(getItem(position));

			return convertView;
		}

		class ViewHolder {

			private SimpleDraweeView headImage;
			private TextView nameView;
			private TextView hospitalView;
			private TextView acceptButton;
			private View middleLayout;

			public ViewHolder(View v) {
				headImage = (SimpleDraweeView) v.findViewById(R.id.activity_add_friend_item_head_image);
				nameView = (TextView) v.findViewById(R.id.activity_add_friend_item_friend_name);
				hospitalView = (TextView) v.findViewById(R.id.activity_add_friend_item_hospital_name);
				acceptButton = (TextView) v.findViewById(R.id.activity_add_friend_item_accept_btn);
				middleLayout = v.findViewById(R.id.activity_add_friend_item_middle_layout);
			}

			/**
			 * A null item, or one without basic info, returns early, so a reused row keeps its
			 * previous content and listeners.
			 * The avatar and the middle area open the same profile.
			 */
			public void bind(final DocDetailInfo info) {

				if(info == null || info.getBasicInfo() == null){
					return;
				}
				
				// Captured by the click listeners below, so each listener opens or requests the
				// account bound at that moment.
				final String accountId = info.getBasicInfo().getAccountId();
				headImage.setImageURI(info.getBasicInfo().getImageUrl());

				headImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityUtils.startFriendInfoDetailActivity(mActivity, accountId, info.getBasicInfo()
								.getAccountType(), 0);
					}
				});
				
				
				middleLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						ActivityUtils.startFriendInfoDetailActivity(mActivity, accountId, info.getBasicInfo()
								.getAccountType(), 0);
					}
				});

				nameView.setText(info.getBasicInfo()
						.getAccountName());

				String hospitalName = info.getHospitalNameForDoc();
				String department = info.getDepartmentNameForDoc();
				// The hospital line is hidden only when both names are empty; otherwise both are
				// joined with a space.
				if (TextUtils.isEmpty(hospitalName) && TextUtils.isEmpty(department)) {
					hospitalView.setVisibility(View.GONE);
				} else {
					hospitalView.setText(hospitalName + " " + department);
					hospitalView.setVisibility(View.VISIBLE);
				}
				
				// Each tap sends a request; the button itself is not disabled afterwards.
				acceptButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendFriendRequest(accountId);
					}
				});
			}
		}
	}


	/**
	 * Wraps the single id in a list because ChatMessageUtils.sendAddFriendRequests takes a list of
	 * ids.
	 */
	private void sendFriendRequest(String friendAccountId) {
		Logger.logDebug("AddFriendActivity", "sendAddFriendRequest, friendAccountId = " + friendAccountId);
		
		List<String> accountIds = new ArrayList<String>();
		accountIds.add(friendAccountId);
		ChatMessageUtils.sendAddFriendRequests(mActivity, accountIds, null);
	}

	@Override
	public void onActionArrived(int type, String jsonData) {
		// The base class handles the push first; this screen only adds handling for notification
		// pushes.
		super.onActionArrived(type, jsonData);

		if (type == PushMessageType.NOTIFICATION.ordinal()) {
			JSONObject pushMessage = JSON.parseObject(jsonData);
			// The notification body is nested as a JSON string under extData, so it is parsed a
			// second time.
			Notification msg = JSON.parseObject(pushMessage.getString("extData"), Notification.class);
			if (msg == null) {
				return;
			}

			// For an accepted invite, the last path segment of the notification path is used as
			// the account id. That user's info is serialized and parsed back as FriendInfo,
			// copying the fields both types share, and then saved.
			if (ChatMessageUtils.isTagInviteAcceptNotification(mActivity, msg)) {
				BusinessLogic.saveFriendInfo(JSON.parseObject(JSON.toJSONString(BusinessLogic.getUserInfo(ChatMessageUtils
						.getLastPathSegment(msg.getNotificationPath()))), FriendInfo.class));
			}
		}
	}
}
