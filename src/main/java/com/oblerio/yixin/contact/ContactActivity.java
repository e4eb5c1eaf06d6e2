package com.oblerio.yixin.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.AddFriendRequestCounter;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.contact.ContactListPanel;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.FriendInfo;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the friend list. With no friends it shows a grid of up to six recommended doctors that can
 * all be requested at once.
 */
public class ContactActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener,
		CustomTabHost.IntentSelectListener {

	private ContactListPanel contactListPanel;

	// 推荐好友列表相关的控件和数据
	private LinearLayout recommendContainer;
	private GridView recommendGrid;
	private RecommendListAdapter recommendAdapter;
	private View recommendHeaderView;
	/**
	 * Account ids checked in the grid. Cleared for each new batch, then refilled as each bound box
	 * defaults to checked.
	 */
	private List<String> selectedAccountIds = new ArrayList<String>();

	private PushMessageReceiver pushReceiver;

	private View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		
		// Unregistered in onDestroy.
		pushReceiver = new PushMessageReceiver(this);
		
		initTitleBar();
		initContactList();
		
		// Server fetch. onResume also shows the locally stored friends, so both sources feed the
		// panel.
		loadFriends();

		// When opened from a friend-request push, the request list opens at once.
		if (getIntent() != null && getIntent().hasExtra("add_friend_request_push_message")) {
			openFriendRequests();
		}
	}
	
	/**
	 * An empty local list changes nothing here, so the empty placeholder is set only from
	 * showFriendList.
	 */
	private void loadLocalFriends() {
		List<FriendInfo> friends = BusinessLogic.getFriendInfos();
		if (friends != null && !friends.isEmpty()) {
			showFriendList(friends);
		}
	}

	/**
	 * The panel takes UserInfo, so the friends are copied into a list of that type. An empty list
	 * shows the placeholder images.
	 */
	private void showFriendList(List<FriendInfo> friendList) {
		List<UserInfo> friendInfoList = new ArrayList<UserInfo>();
		for (FriendInfo friend : friendList) {
			friendInfoList.add(friend);
		}

		if (friendInfoList.isEmpty()) {
			contactListPanel.showNoResult(true, R.drawable.ic_common_default_addcontact,
					R.drawable.ic_common_default_addcontact_txt);
		} else {
			contactListPanel.showNoResult(false, -1, -1);
		}

		contactListPanel.addContacts(friendInfoList);
	}

	/**
	 * Builds a fresh header on each call. The friend list and the recommendation container each
	 * get their own instance.
	 */
	private View createListHeader() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.view_activity_contact_list_header, null, false);

		header.findViewById(R.id.activity_contact_header_add_friend_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openFriendRequests();
					}
				});

		header.findViewById(R.id.activity_contact_header_group_chat_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, GroupChatActivity.class);
						startActivity(intent);
					}
				});

		return header;
	}

	private void loadFriends() {
		BusinessLogic.fetchFriends(new ResultCallback() {

			@Override
			public void onSuccess(Object data) {
				handleFriendList((List<FriendInfo>) data);
			}

			// A null or empty result switches to recommendation mode and hides the friend list.
			public void handleFriendList(List<FriendInfo> list) {
				if (list == null || list.isEmpty()) {
					loadRecommendations();
					contactListPanel.setRootVisibility(View.GONE);
				} else {
					contactListPanel.setRootVisibility(View.VISIBLE);
					showFriendList(list);
					contactListPanel.refresh();
				}
			}

			@Override
			public void onFail(int code, String message) {

			}
		});
	}

	private void initContactList() {
		contactListPanel = new ContactListPanel(mActivity);
		headerView = createListHeader();
		contactListPanel.addHeaderView(headerView);
		contactListPanel.setOnItemClickListener(this);
	}

	/**
	 * Builds the section once. Later calls only make it visible again, because existing children
	 * cause an early return. Children go in this order: header, tips, grid, buttons.
	 */
	private void initRecommendSection() {

		recommendContainer = (LinearLayout) findViewById(R.id.activity_contact_recommend_container);
		recommendContainer.setVisibility(View.VISIBLE);

		if (recommendContainer.getChildCount() > 0) {
			return;
		}

		// 1.添加好友、群聊区域
		recommendHeaderView = createListHeader();
		recommendContainer.addView(recommendHeaderView);

		// 2.添加推荐提示区域
		TextView recommendTips = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.view_activity_contact_recommend_tips, null);
		recommendContainer.addView(recommendTips);

		// 3.添加“推荐好友列表”区域
		recommendGrid = (GridView) LayoutInflater.from(mActivity).inflate(
				R.layout.view_activity_contact_recommend_list_view, null);
		recommendAdapter = new RecommendListAdapter(mActivity, recommendGrid);
		recommendGrid.setAdapter(recommendAdapter);

		recommendContainer.addView(recommendGrid);

		// 4.添加“换一批”、“一键添加”按钮区域
		LinearLayout buttonLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.view_activity_contact_recommend_button, null);
		recommendContainer.addView(buttonLayout);

		buttonLayout.findViewById(R.id.view_contact_recommend_get_new).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadRecommendations();
			}
		});

		buttonLayout.findViewById(R.id.view_contact_recommend_one_key_add).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addSelectedFriends();
					}
				});

		// Runs only on the first build, after recommendHeaderView exists.
		updateUnreadCount();
	}

	private void initTitleBar() {
		TitleBar titlebar = new TitleBar(this);
		titlebar.setTitle("通讯录");
		titlebar.setRightIconVisible(true);
		titlebar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
		titlebar.setImageButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AddFriendActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position 0 is the header added in initContactList, so contact index = position - 1.
		if (position == 0) {
			return;
		}

		FriendInfo contact = (FriendInfo) contactListPanel.getContacts().get(position - 1);
		// 406 matches the request code handled in onActivityResult.
		ActivityUtils.startFriendInfoDetailActivity(mActivity, contact.getAccountId(), contact.getAccountType(),
				406);
	}

	private void openFriendRequests() {
		Intent intent = new Intent(ContactActivity.this, FriendRequestListActivity.class);
		startActivityForResult(intent, 303);
	}

	private void loadRecommendations() {

		BusinessLogic.getDoctorDetails(new ResultCallback() {

			@Override
			public void onSuccess(Object data) {

				handleRecommendations((List<DocDetailInfo>) data);
			}

			public void handleRecommendations(List<DocDetailInfo> list) {

				selectedAccountIds.clear();
				List<DocDetailInfo> docList = null;

				// More than six entries are cut down to six random ones. Six or fewer are shown in
				// full.
				if (list.size() > 6) {
					docList = pickRandomDocs(list);
				} else {
					docList = list;
				}

				// Must come before recommendAdapter is used, since the first call creates it.
				initRecommendSection();
				recommendAdapter.clear();
				recommendAdapter.addAll(docList);
			}

			@Override
			public void onFail(int code, String message) {

			}
		});
	}

	public void addSelectedFriends() {

		/* 一键添加推荐好友 */
		ChatMessageUtils.sendAddFriendRequests(mActivity, selectedAccountIds, null);
	}

	/**
	 * Called only with more than six entries. Draws at random and rejects repeats (by equals)
	 * until six distinct entries are collected.
	 */
	private List<DocDetailInfo> pickRandomDocs(List<DocDetailInfo> list) {

		List<DocDetailInfo> docList = new ArrayList<DocDetailInfo>();

		Random random = new Random();

		while (docList.size() < 6) {
			int randomInt = random.nextInt(list.size());
			if (!docList.contains(list.get(randomInt))) {
				docList.add(list.get(randomInt));
			}
		}

		return docList;
	}

	private class RecommendListAdapter extends AsyncListAdapter<DocDetailInfo> {

		public RecommendListAdapter(Context context, AbsListView listView) {
			super(context, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated on every call, so getHolder always finds no tag and creates a
			// holder.
			View view = mInflater.inflate(R.layout.view_activity_contact_recommend_list_item, null);
			getHolder(view).bind(getItem(position));
			return view;
		}

		protected RecommendItemHolder getHolder(View view) {
			// A missing or foreign tag gets a new holder stored under the keyed tag.
			Object holderObj = view.getTag(R.id.tag_key_holder);

			RecommendItemHolder holder = null;
			if (holderObj == null || !(holderObj instanceof RecommendItemHolder)) {
				holder = new RecommendItemHolder(view);
				view.setTag(R.id.tag_key_holder, holder);
			} else {
				holder = (RecommendItemHolder) holderObj;
			}

			return holder;
		}
	}

	private class RecommendItemHolder {

		public SimpleDraweeView headImage;
		public CheckBox checkBox;
		public TextView nameView;
		public TextView hospitalView;

		public RecommendItemHolder(View view) {
			headImage = (SimpleDraweeView) view.findViewById(R.id.contact_recommend_list_item_head_image);
			checkBox = (CheckBox) view.findViewById(R.id.contact_recommend_list_item_checkbox);
			nameView = (TextView) view.findViewById(R.id.contact_recommend_list_item_name);
			hospitalView = (TextView) view.findViewById(R.id.contact_recommend_list_item_hospital);
		}

		public void bind(final DocDetailInfo info) {

			if (info == null) {
				return;
			}

			final String accountId = info.getBasicInfo()
					.getAccountId();
			headImage.setImageURI(info.getBasicInfo()
					.getAccountImage());

			nameView.setText(info.getBasicInfo()
					.getAccountName());
			headImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityUtils.startFriendInfoDetailActivity(mActivity, accountId, info.getBasicInfo()
							.getAccountType(), 0);
				}
			});
			

			String hospitalName = info.getHospitalNameForDoc();
			String department = info.getDepartmentNameForDoc();

			if (TextUtils.isEmpty(hospitalName) && TextUtils.isEmpty(department)) {
				hospitalView.setVisibility(View.GONE);
			} else {
				hospitalView.setText(hospitalName + " " + department);
				hospitalView.setVisibility(View.VISIBLE);
			}

			// The listener is set before setChecked(true), so the default check adds the id to the
			// selection. The contains checks keep ids unique across rebinds.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!selectedAccountIds.contains(accountId)) {
							selectedAccountIds.add(accountId);
						}
					} else {
						if (selectedAccountIds.contains(accountId)) {
							selectedAccountIds.remove(accountId);
						}
					}

				}
			});
			/* 默认选中 */
			checkBox.setChecked(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a profile screen returns OK, panel contacts are cleared before the server reload
		// so the list is rebuilt.
		if (requestCode == 406) {

			if (resultCode == RESULT_OK) {
				contactListPanel.getContacts().clear();
				loadFriends();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		pushReceiver.unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadCount();
		loadLocalFriends();
	}

	private void updateUnreadCount() {

		// The badge goes on whichever header is showing. While the friend list is hidden and the
		// recommendation section is not built yet, recommendHeaderView is null and nothing
		// changes.
		View currentHeaderView = (contactListPanel.getRootVisibility() == View.VISIBLE) ? headerView
				: recommendHeaderView;
		if (currentHeaderView == null) {
			return;
		}
		TextView unreadCountView = (TextView) currentHeaderView
				.findViewById(R.id.activity_contact_header_add_unread_count);

		int unreadCount = new AddFriendRequestCounter(mActivity).getUnhandledAddFriendRequests();

		// A count of zero hides the badge.
		if (unreadCount != 0) {
			unreadCountView.setVisibility(View.VISIBLE);
			unreadCountView.setText(String.valueOf(unreadCount));
		} else {

			unreadCountView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onIntentSelected(Intent intent) {

		if (intent == null) {
			return;
		}

		// Each extra is removed once handled, so the same intent does not trigger twice. Only tab
		// 3 refreshes the badge.
		if (intent.hasExtra("clear_unread_count_tab_id")) {
			int tabId = intent.getIntExtra("clear_unread_count_tab_id", -1);
			intent.removeExtra("clear_unread_count_tab_id");

			if (tabId == 3) {
				updateUnreadCount();
			}
		} else if (intent.hasExtra("add_friend_success_notification")) {
			intent.removeExtra("add_friend_success_notification");
			loadFriends();
		} else if (intent.hasExtra("add_friend_request_push_message")) {
			intent.removeExtra("add_friend_request_push_message");

			openFriendRequests();
		}
	}

	@Override
	public void onActionArrived(int type, String jsonData) {
		Logger.logDebug("ContactActivity", "onActionArrived, type = " + type + ", message = " + jsonData);

		super.onActionArrived(type, jsonData);

		// An invite-accepted notice reloads friends. A new add-friend request only refreshes the
		// badge.
		if (type == PushMessageType.NOTIFICATION.ordinal()) {
			JSONObject pushMessage = JSON.parseObject(jsonData);
			Notification msg = JSON.parseObject(pushMessage.getString("extData"), Notification.class);
			if (msg == null) {
				return;
			}

			if (ChatMessageUtils.isTagInviteAcceptNotification(mActivity, msg)) {
				loadFriends();
			}
		} else if (type == PushMessageType.REQUEST_ADD_FRIEND.ordinal()) {
			updateUnreadCount();
		}
	}
}
