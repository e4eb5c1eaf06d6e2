/*
 * Shows the settings page for one chat session, named by the "channelId" intent extra: a grid of
 * member avatars with an optional add tile, sections that depend on the room type, pin and mute
 * switches, rename, clear history and leave. onCreate reads the ChatRoom from the local store and
 * builds the views. loadMembers then fills the grid on a worker thread and posts to
 * refreshHandler, which reloads the room through BusinessLogic and fetches member user info again
 * through refreshMemberInfos. The members field is the adapter's own data list, so adding to it or
 * clearing it changes the grid directly. Leaving sends a message and then polls membership every 5
 * seconds until the account is gone, a matching push arrives, or 60 seconds pass.
 */
package com.oblerio.yixin.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.HybridBusAttr;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.RTAVError;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单对单聊天或群聊聊天信息
 */
public class ChatInfoActivity extends ActivityBase implements
		OnClickListener {

	private static final String TAG = "ChatInfoActivity";
	private GridView headImageGrid;
	private TextView groupNameView;
	private HeadImageAdapter headImageAdapter;

	/**
	 * Session id from the launching intent; every ChatRoomType check and BusinessLogic call on
	 * this page uses it.
	 */
	private String channelId;

	/**
	 * Starts as the locally stored room and is replaced by the remote copy in loadChatRoom;
	 * refreshGroupName, refreshMemberCount and showRenameDialog read the local store again instead
	 * of this field.
	 */
	private ChatRoom chatRoom;
	private PushMessageReceiver pushReceiver;
	/**
	 * Stays null until the user confirms leaving; it is cancelled on a check failure, on timeout
	 * and in onDestroy.
	 */
	private Timer exitTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_info);

		pushReceiver = new PushMessageReceiver(this);
		// If the local store has no room for this id, the page finishes before any view setup,
		// because the setup methods below dereference chatRoom.
		if (getIntent() != null) {
			channelId = getIntent().getStringExtra("channelId");
			chatRoom = BusinessLogic.getChatRoom(channelId);
			if (chatRoom == null) {
				finish();
				return;
			}
		}
		// One dialog is shared by the member join, the exit polling and the failed room reload, so
		// each path sets its own message and cancelable flag.
		loadingDialog = LoadingDialog.create(mActivity);
		loadingDialog.setCancelable(true);

		// Order matters: setupHeadImageGrid must run before loadMembers because it swaps members
		// for the adapter's list, and setupChatTypeViews hides headImageGrid for signed service
		// rooms, so the grid must already exist.
		setupTitleBar();
		setupHeadImageGrid();
		setupSwitches();
		setupChatTypeViews();

		loadMembers();
	}

	/**
	 * Fetches the room remotely. On success it stores the room and refetches member info. For
	 * hybrid bus rooms it also reads bus attributes to hide the leave button or drop the add tile.
	 * A null room closes the dialog and finishes the page.
	 */
	private void loadChatRoom(String channelId) {
		BusinessLogic.getChatRoom(channelId, new ResultCallback() {

			@Override
			public void onSuccess(final Object object) {
				ChatRoom room = (ChatRoom) object;
				handleChatRoom(room);
			}

			// A failed fetch is ignored, and the grid keeps whatever loadMembers produced.
			@Override
			public void onFail(int errorCode, String errorMsg) {

			}

			public void handleChatRoom(ChatRoom room) {
				if (room != null) {
					chatRoom = room;
					refreshMemberInfos(room.getUserAccountList(mActivity));

					//混合总线群聊则判断当前的总线是否可以退出,并且禁用邀请
					if (ChatRoomType.isHybridBusChatRoom(chatRoom
							.getSessionId())) {
						BusinessLogic.getHybridBusDetail(
								chatRoom.getSessionId(), new ResultCallback() {

									@Override
									public void onSuccess(final Object object) {
										final Map<String, Object> result = (Map<String, Object>) object;
										handleAttrs(result);
									}

									@Override
									public void onFail(int errorCode,
											String errorMsg) {

									}

									public void handleAttrs(
											final Map<String, Object> result) {
										List<HybridBusAttr> attrs = (List<HybridBusAttr>) result
												.get("attrs");
										// This hides the exit button even when the
										// isDisableChatExit extra left it visible in
										// setupChatTypeViews.
										if (ChatMessageUtils
												.hasDisableLeave(attrs)) {
											findViewById(
													R.id.activity_chat_info_exit_group)
													.setVisibility(View.GONE);
										}
										if (ChatMessageUtils
												.hasDisableInvite(attrs)) {
											// The add tile from buildAddButtonInfo has an empty
											// account id, so removing empty-id entries drops the
											// invite tile, e.g. [A, B, add] becomes [A, B].
											List<UserInfo> datas = headImageAdapter
													.getData();
											Iterator<UserInfo> iterator = datas
													.iterator();
											while (iterator.hasNext()) {
												UserInfo user = iterator.next();
												if (TextUtils.isEmpty(user
														.getAccountId())) {
													iterator.remove();
												}
											}
											headImageAdapter
													.notifyDataSetChanged();
										}
									}
								});
					}

				} else {
					loadingDialog.dismiss();
					finish();
				}
			}
		});
	}

	/**
	 * The setupHeadImageGrid call in onCreate replaces this initial LinkedList with the adapter's
	 * data list, so all later reads and writes go straight to the grid's backing list.
	 */
	private List<UserInfo> members = new LinkedList<UserInfo>(); // 存放聊天人头像的list

	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so handleMessage runs there. It shows the worker thread's list, then starts the
	 * remote reload.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			headImageAdapter.notifyDataSetChanged();

			// 刷新聊天室
			loadChatRoom(channelId);
		}
	};

	/**
	 * Builds the first grid from locally cached user info, one BusinessLogic.getUserInfo lookup
	 * per account id, off the main thread.
	 */
	private void loadMembers() {
		new Thread() {
			public void run() {
				if(isFinishing()){
					return;
				}
				List<String> userAccountList = chatRoom
						.getUserAccountList(mActivity);
				if (userAccountList == null || userAccountList.isEmpty()) {
					return;
				}
				for (int i = 0; i < userAccountList.size(); i++) {
					String userAccountId = userAccountList.get(i);
					UserInfo userInfo = BusinessLogic
							.getUserInfo(userAccountId);
					if (userInfo != null && shouldShowMember(userInfo)){
						// The size check comes before the add, so members keep being added while
						// the size is at most 18, which gives at most 19 avatars; the add tile can
						// make it 20 cells.
						if (members.size()>18) {	//限制显示的头像数量
							break;
						}
						members.add(userInfo);
					}
				}
				// The add tile is appended last, so it is always the final grid cell.
				UserInfo userInfo = buildAddButtonInfo();
				if (userInfo != null) {
					members.add(userInfo);
				}
				// The early returns above skip this, so a room with no accounts never triggers
				// loadChatRoom.
				refreshHandler.sendEmptyMessage(0);
			}
		}.start();
	}

    /**
     * For down-trace and care-helper rooms, the creator, the room user and the main account are
     * left out of the grid. Every other room type shows everyone. The user's account id must be
     * non-null here.
     */
    private boolean shouldShowMember(UserInfo user) {
        if (ChatRoomType.isDownTrace(chatRoom.getSessionId()) || ChatRoomType.isCareHelper(chatRoom.getSessionId())) {
            if (user.getAccountId().equals(chatRoom.getCreator())
                    || user.getAccountId().equals(chatRoom.getUser())
                    || user.getAccountId().equals(chatRoom.getMainAccountId())) {                       //被随访的医生和主医生不显示
                return false;
            }
        }

        return true;
    }

    /**
     * Merges the ids already in the grid with the room's account list, existing ones first and
     * without duplicates. It fetches their user info and rebuilds the grid from the result. An
     * empty or null list does nothing.
     */
    private void refreshMemberInfos(List<String> accountIds) {
		if (accountIds == null || accountIds.isEmpty()) {
			return;
		}
		final List<String> chatMembers = new ArrayList<String>();
		if (members != null) {
			for (UserInfo member : members) {
				// The same check-before-add cap allows at most 19 ids. The add tile has an empty
				// id, so it is skipped.
				if (chatMembers.size() > 18) {
					break;
				}
				if (!TextUtils.isEmpty(member.getAccountId())) {
					chatMembers.add(member.getAccountId());
				}
			}
		}
		// New ids are appended only while under the cap, e.g. grid [A, B, add] and room list [B,
		// C] give the request [A, B, C].
		if(chatMembers.size() <= 18) {
			for(String accountId : accountIds){
				if (chatMembers.size() > 18) {
					break;
				}
				if(!TextUtils.isEmpty(accountId) && !chatMembers.contains(accountId)){
					chatMembers.add(accountId);
				}
			}
		}
		BusinessLogic
				.fetchUserInfos(
						chatMembers.toArray(new String[] {}),
						new ResultCallback() {
							@Override
							public void onFail(int errorCode, String errorMsg) {

							}

							@Override
							public void onSuccess(Object object) {
								List<UserInfo> users = (List<UserInfo>) object;
								handleUserInfos(users);
							}

							public void handleUserInfos(List<UserInfo> users) {
								// The callback can arrive after the user has left the page, so the
								// grid is not touched then.
								if(isFinishing()){
									return;
								}
								// This also empties members, because it is the same list, so the
								// grid is rebuilt only from the fetched users.
								headImageAdapter.getData().clear();
								// Null and hidden users are removed in place before copying, so
								// the list from fetchUserInfos must support Iterator.remove.
								Iterator<UserInfo> iterator = users.iterator();
								while(iterator.hasNext()) {
									UserInfo user = iterator.next();
									if (null == user || !shouldShowMember(user)) {
										iterator.remove();
									}
								}
								for(UserInfo user : users){
									// Same cap as loadMembers: the list keeps growing while its
									// size is at most 18, so it ends at 19 or fewer before the add
									// tile.
									if(members.size()<=18) {
										members.add(user);
									}
								}
								UserInfo userInfo = buildAddButtonInfo();
								if (userInfo != null) {
									members.add(userInfo);
								}
								headImageAdapter.notifyDataSetChanged();
								// Roles are only fetched for signed group chats. They load after
								// the grid is filled, and the notify in loadMemberRoles redraws
								// the cells with role badges.
								if(ChatRoomType.isSignedGroupChat(channelId)) {
									loadMemberRoles();
								}
							}

						});
	}

	/**
	 * Maps member id to role name for HeadImageHolder.bindRole. It is empty until loadMemberRoles
	 * succeeds, so no badges show before that.
	 */
	private Map<String, String> memberRoles = new HashMap<>();
	private void loadMemberRoles() {
		BusinessLogic.fetchUserDetail(channelId, new ResultCallback() {

			@Override
			public void onSuccess(final Object json) {
				handleGroupMembers((JSONObject) json);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {

			}

			public void handleGroupMembers(final JSONObject jsonObj) {
				if(jsonObj == null) {
					return;
				}
				// A missing array leaves the old roles in place, because the map is cleared only
				// when a new array exists. An entry without membId or roleName throws and is
				// skipped alone, so the rest are still read.
				JSONArray groupMembList = jsonObj.optJSONArray("groupMembList");
				if(groupMembList != null) {
					memberRoles.clear();
					for(int i=0;i<groupMembList.length();i++){
						try {
							String membId = groupMembList.getJSONObject(i).getString("membId");
							String roleName = groupMembList.getJSONObject(i).getString("roleName");
							memberRoles.put(membId, roleName);
						} catch (Exception e) {

						}

					}
					headImageAdapter.notifyDataSetChanged(); //刷新成员列表
				}
			}
		});
	}

	/**
	 * 在最后添一个按钮用于添加群成员
	 */
	private UserInfo buildAddButtonInfo(){
		// Returns an empty UserInfo whose blank account id marks the add tile for the click
		// handler and the holder. Null means no tile: for signed service rooms, for down-trace
		// rooms when AccountType.isUser(), for signed group chats, and for hybrid bus rooms
		// launched with isDisableChatInvite true.
		if (ChatRoomType.isSignedService(chatRoom.getSessionId())) {
			return null;
		}

		if (ChatRoomType.isDownTrace(chatRoom.getSessionId()) && AccountType.isUser()){
			return null;
		}

		if(ChatRoomType.isSignedGroupChat(chatRoom.getSessionId())) {
			return null;
		}

		if (ChatRoomType.isHybridBusChatRoom(chatRoom.getSessionId()) && getIntent().getBooleanExtra("isDisableChatInvite",false)) {
			return null;
		}

		return new UserInfo();
	}

	private void setupHeadImageGrid() {
		headImageGrid = (GridView)findViewById(R.id.activity_chat_info_head_image_list);
		headImageAdapter = new HeadImageAdapter(mActivity, headImageGrid);
		// From here on members and the adapter share one list; code that changes members must then
		// call notifyDataSetChanged on the main thread.
		this.members = headImageAdapter.getData();
		headImageGrid.setAdapter(headImageAdapter);
		
		headImageGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A blank account id means the add tile. It opens contact selection with request
				// code 100, titled by room type, and onActivityResult handles the picked ids. Any
				// other cell opens that member's detail page.
				if (TextUtils.isEmpty(members.get(position).getAccountId())) {
					Intent intent = new Intent(mActivity,
							CreateGroupChatActivity.class);
					intent.putExtra("channelId", channelId);
					if (ChatRoomType.isDownTrace(channelId)) {
						intent.putExtra("select_contact_title_bar_text",
								"添加基层医生");
					}
					if (ChatRoomType.isCareHelper(channelId)) {
						intent.putExtra("select_contact_title_bar_text",
								"添加参与人");
					}
					startActivityForResult(intent, 100);
				}else {
					ActivityUtils.startFriendInfoDetailActivity(
							mActivity, members.get(position)
									.getAccountId(), members.get(position)
									.getAccountType(), 0);
				}
			}
		});

	}

	// 设置单聊、群聊、商家、系统信息不同的界面
	private void setupChatTypeViews() {
		// The branches are else-if, so only the first matching room type applies; group chats get
		// the name row and the member count.
		if (ChatRoomType.isGroupChat(channelId)) {
			findViewById(R.id.activity_chat_info_group_setting_layout1)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.activity_chat_info_group_setting_layout2)
					.setVisibility(View.GONE);
			findViewById(R.id.activity_chat_info_exit_group).setVisibility(
					View.VISIBLE);
			findViewById(R.id.activity_chat_info_divider5).setVisibility(
					View.GONE);
			findViewById(R.id.activity_chat_info_divider1).setVisibility(
					View.GONE);
			findViewById(R.id.activity_chat_info_divider14).setVisibility(
					View.VISIBLE);
			findViewById(R.id.activity_chat_info_group_name_layout)
					.setVisibility(View.VISIBLE);
			groupNameView = (TextView) findViewById(R.id.activity_chat_info_group_name);
			refreshGroupName();
			refreshMemberCount();
		} else if (ChatRoomType.isSingleChat(channelId)
				|| ChatRoomType.isSignedService(channelId) || ChatRoomType.isSignedGroupChat(channelId)) {                    //团队聊天和签约服务
			findViewById(R.id.activity_chat_info_group_setting_layout1)
					.setVisibility(View.GONE);
			findViewById(R.id.activity_chat_info_group_setting_layout2)
					.setVisibility(View.GONE);
			findViewById(R.id.activity_chat_info_exit_group).setVisibility(
					View.GONE);
			findViewById(R.id.activity_chat_info_group_all_members)
					.setVisibility(View.GONE);
			findViewById(R.id.activity_chat_info_divider13).setVisibility(
					View.GONE);

			if (ChatRoomType.isSignedService(channelId)) {
				findViewById(R.id.activity_chat_info_set_top_layout)
						.setVisibility(View.GONE);
				findViewById(R.id.activity_chat_info_divider5).setVisibility(
						View.GONE);
				// Signed service rooms show no member grid at all, so the members loaded in the
				// background are never visible.
				headImageGrid.setVisibility(View.GONE);
			}

			// Signed group chats reuse the group name row and relabel it as a team name;
			// showRenameDialog titles its dialog to match.
			if(ChatRoomType.isSignedGroupChat(channelId)) {
				findViewById(R.id.activity_chat_info_set_top_layout)
						.setVisibility(View.GONE);
				findViewById(R.id.activity_chat_info_divider5).setVisibility(
						View.GONE);
				findViewById(R.id.activity_chat_info_divider1).setVisibility(
						View.GONE);
				findViewById(R.id.activity_chat_info_group_name_layout)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.activity_chat_info_group_setting_layout1).setVisibility(View.VISIBLE);
				groupNameView = (TextView) findViewById(R.id.activity_chat_info_group_name);
				final TextView groupNameDesc = (TextView) findViewById(R.id.activity_chat_info_group_name_desc);
				groupNameDesc.setText("团队名称");
				refreshGroupName();
			}

		} else if (ChatRoomType.isServiceChatRoom(channelId)) {
			findViewById(R.id.activity_chat_info_group_setting_layout2)
					.setVisibility(View.GONE);
			findViewById(R.id.activity_chat_info_set_top_layout).setVisibility(
					View.GONE);
			findViewById(R.id.activity_chat_info_exit_group).setVisibility(
					View.GONE);
			findViewById(R.id.activity_chat_info_divider1)
					.setVisibility(View.GONE);
			findViewById(R.id.activity_chat_info_divider2).setVisibility(
					View.GONE);
			findViewById(R.id.activity_chat_info_divider5)
					.setVisibility(View.GONE);
			findViewById(R.id.activity_chat_info_divider13).setVisibility(
					View.GONE);
			findViewById(R.id.activity_chat_info_group_all_members)
					.setVisibility(View.GONE);

			// Down-trace and care-helper rooms get relabeled texts, a visible exit button and the
			// doctor cards from showTraceSponsorLayout.
			if (ChatRoomType.isDownTrace(channelId)) {
				((TextView) findViewById(R.id.activity_chat_info_chat_images_txt))
						.setText("随访图片");
				((Button) findViewById(R.id.activity_chat_info_exit_group))
						.setText("退出下转随访");
				((Button) findViewById(R.id.activity_chat_info_exit_group))
						.setVisibility(View.VISIBLE);
				showTraceSponsorLayout();
			} else if (ChatRoomType.isCareHelper(channelId)) {
				((TextView) findViewById(R.id.activity_chat_info_chat_images_txt))
						.setText("护理图片");
				((Button) findViewById(R.id.activity_chat_info_exit_group))
						.setText("退出护理");
				((Button) findViewById(R.id.activity_chat_info_exit_group))
						.setVisibility(View.VISIBLE);
				showTraceSponsorLayout();
			} else {
				//群聊
				if (chatRoom.getUserAccountList(mActivity).size() > 2) {
					findViewById(R.id.activity_chat_info_group_setting_layout1)
							.setVisibility(View.VISIBLE);
					if(!isSelfManager()) {
						findViewById(R.id.activity_chat_info_exit_group).setVisibility(
								View.VISIBLE);
					}
					groupNameView = (TextView) findViewById(R.id.activity_chat_info_group_name);
					refreshGroupName();
				} else {
					findViewById(R.id.activity_chat_info_group_setting_layout1)
							.setVisibility(View.GONE);
				}
			}

		} else if (ChatRoomType.isHybridBusChatRoom(channelId)) {
			findViewById(R.id.activity_chat_info_divider1).setVisibility(
					View.GONE);
			findViewById(R.id.activity_chat_info_divider5).setVisibility(
					View.GONE);
			findViewById(R.id.activity_chat_info_exit_group).setVisibility(
					View.VISIBLE);
			((Button) findViewById(R.id.activity_chat_info_exit_group))
					.setText("退出聊天");

			// The caller can hide the exit button for hybrid bus rooms; handleAttrs in
			// loadChatRoom can also hide it later.
			if (getIntent().getBooleanExtra("isDisableChatExit", false)) {
				findViewById(R.id.activity_chat_info_exit_group).setVisibility(
						View.GONE);
			}

		}

		// Listeners are attached for every room type; views hidden above simply never receive
		// clicks.
		findViewById(R.id.activity_chat_info_chat_images)
				.setOnClickListener(this);
		findViewById(R.id.activity_chat_info_set_chat_background)
				.setOnClickListener(this);
		findViewById(R.id.activity_chat_info_find_chat_record)
				.setOnClickListener(this);
		findViewById(R.id.activity_chat_info_clear_chat_record)
				.setOnClickListener(this);
		findViewById(R.id.activity_chat_info_exit_group).setOnClickListener(
				this);
		findViewById(R.id.activity_chat_info_group_name_layout)
				.setOnClickListener(this);
		findViewById(R.id.activity_chat_info_group_qr_layout)
				.setOnClickListener(this);
		findViewById(R.id.activity_chat_info_group_all_members)
				.setOnClickListener(this);
	}

	private boolean isSelfManager() {
		// Checks the creator against SessionStore.getAccountId and the manager against
		// SessionStore.getAccountPref; getCreator must not return null.
		return chatRoom.getCreator().equals(SessionStore.getAccountId(mActivity)) || (chatRoom.getManager() != null && chatRoom.getManager().equals(SessionStore.getAccountPref(mActivity)));
	}

	private void showTraceSponsorLayout() {
		// Inflating replaces the stub in the view tree, so looking up the stub id again finds
		// nothing; this must run only once per page, and setupChatTypeViews is its one caller.
		View stubRoot = ((ViewStub) findViewById(R.id.stub_chat_info_trace_layout)).inflate();
		final TextView sponserView         = (TextView) stubRoot.findViewById(R.id.activity_chat_info_sponser_desc);
		final TextView traceOthersView     = (TextView) stubRoot.findViewById(R.id.activity_chat_info_trace_others);
		if(ChatRoomType.isCareHelper(channelId)) {
			sponserView.setText("护工");
			traceOthersView.setText("其他参与人");
			final View mainTagView = stubRoot.findViewById(R.id.activity_chat_info_sponser_flag);
			if(mainTagView != null) {
				mainTagView.setVisibility(View.INVISIBLE);
			}
		}
		final SimpleDraweeView sponserHeadImageView = (SimpleDraweeView) stubRoot
				.findViewById(R.id.activity_chat_info_sponser_head_image);
		final TextView sponserNameView         = (TextView) stubRoot.findViewById(R.id.activity_chat_info_sponser_name);
		final TextView sponserProfessionView   = (TextView) stubRoot.findViewById(R.id.activity_chat_info_sponser_profession);
		final TextView sponserAddressView      = (TextView) stubRoot.findViewById(R.id.activity_chat_info_sponser_address);
		
		final SimpleDraweeView mainHeadImageView = (SimpleDraweeView) stubRoot
				.findViewById(R.id.activity_chat_info_main_head_image);
		final TextView mainNameView           = (TextView) stubRoot.findViewById(R.id.activity_chat_info_main_name);
		final TextView mainProfessionView     = (TextView) stubRoot.findViewById(R.id.activity_chat_info_main_profession);
		final TextView mainAddressView        = (TextView) stubRoot.findViewById(R.id.activity_chat_info_main_address);

		//获取医生卡片信息
		List<String> accountIds = new ArrayList<String>();
		// The creator comes first, and the main account is added only if it is non-empty and
		// different, e.g. creator X with main X gives the single lookup [X].
		accountIds.add(chatRoom.getCreator());
		final String mainId     = chatRoom.getMainAccountId();
		if(!TextUtils.isEmpty(mainId) && !accountIds.contains(mainId)) {
			accountIds.add(mainId);
		}
		// Reads only cached doctor details; a doctor missing from the cache leaves that card with
		// its layout defaults.
		Map<String, DocDetailInfo> docInfos = BusinessLogic.getDocDetailInfosFromLocal(accountIds.toArray(new String[]{}));
		
		//填入随访发起者信息
		final DocDetailInfo creatorInfo = docInfos.get(chatRoom.getCreator());
		if(creatorInfo != null) {
			bindDocCard(sponserNameView, sponserProfessionView,
					sponserAddressView, sponserHeadImageView,
					stubRoot.findViewById(R.id.activity_chat_info_sponser_divider),
					creatorInfo);
		}
		
		//填入主医生信息
		if(!TextUtils.isEmpty(mainId)) {
			final DocDetailInfo mainInfo = docInfos.get(mainId);
			if(mainInfo != null) {
				bindDocCard(mainNameView, mainProfessionView, mainAddressView,
						mainHeadImageView, stubRoot.findViewById(R.id.activity_chat_info_main_divider), mainInfo);	
				// When a main doctor card is filled, the sponsor's flag is hidden.
				stubRoot.findViewById(R.id.activity_chat_info_sponser_flag).setVisibility(View.INVISIBLE);
			}
		} else {
			// With no main account, the main card and its divider are removed, leaving only the
			// sponsor card.
			stubRoot.findViewById(R.id.activity_chat_info_main_layout).setVisibility(View.GONE);
			stubRoot.findViewById(R.id.activity_chat_info_sponser_main_divider).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills a doctor card. The avatar comes from locally cached user info and stays unset when the
	 * cache has none, yet tapping it still opens the doctor's detail page.
	 */
	private void bindDocCard(final TextView  nameView,final TextView professionView,
			final TextView  addressView, final SimpleDraweeView headImageView,
			final View      divider, final DocDetailInfo docInfo) {
		nameView.setText(docInfo.getName());
		bindProfessionName(professionView, divider,docInfo);
		bindDepartmentName(addressView,docInfo);
		final UserInfo userInfo = BusinessLogic.getUserInfo(docInfo.getBasicInfo().getAccountId());
		if (userInfo != null) {
			headImageView.setImageURI(userInfo.getImageUrl());
		}
		headImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.startFriendInfoDetailActivity(
						mActivity, docInfo.getBasicInfo().getAccountId(), docInfo.getBasicInfo().getAccountType(), 0);
			}
		});
	}
	
	/**
	 * 绑定职称信息
	 * @param professionView
	 * @param divider
	 * @param docInfo
	 */
	private void bindProfessionName(final TextView professionView,final View divider,final DocDetailInfo docInfo) {
		final String proName = docInfo.getProfressionalNameForDoc();
		// An empty title hides both the title view and the divider next to it, so no stray
		// separator is left.
		if (TextUtils.isEmpty(proName)) {
			professionView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			professionView.setText(proName);
		}
	}
	
	/**
	 * 添加科室信息
	 * @param addressView
	 * @param docInfo
	 */
	private void bindDepartmentName(final TextView addressView, final DocDetailInfo docInfo) {
		String departmentText = docInfo.getDepartmentNameForDoc();
		String hospitalName = docInfo.getHospitalNameForDoc();
		
		// Hospital and department are joined with two spaces, e.g. hospital "H" and department "D"
		// give "H  D"; with only one of them, that one is shown, and with neither the view is
		// hidden.
		if(!TextUtils.isEmpty(hospitalName)) {
			if(TextUtils.isEmpty(departmentText)) {
				departmentText = hospitalName;	
			} else {
				departmentText = hospitalName + "  " + departmentText;
			}
		}
		
		if(TextUtils.isEmpty(departmentText)) {
			addressView.setVisibility(View.GONE);
		} else {
			addressView.setText(departmentText);
		}
	}

	private void setupSwitches() {
		// Hybrid bus rooms get no switch listeners. Their pin row and dividers are hidden when the
		// parent path's stored list is non-empty.
		if (ChatRoomType.isHybridBusChatRoom(chatRoom.getSessionId())) {
			String parentPath = ChatMessageUtils.getParentPath(chatRoom
					.getSessionId());
			List<String> sessionCachelist = ChatMessageUtils
					.getStoredStringList(parentPath);
			if (sessionCachelist != null && sessionCachelist.size() > 0) {
				findViewById(R.id.activity_chat_info_set_top_layout)
						.setVisibility(View.GONE);
				findViewById(R.id.activity_chat_info_divider5).setVisibility(
						View.GONE);
				findViewById(R.id.activity_chat_info_divider4).setVisibility(
						View.GONE);
			}
		} else {
			final ToggleButton switchButton = (ToggleButton) findViewById(R.id.activity_chat_info_set_top_switch);
			// A nonzero top value means pinned.
			switchButton.setChecked(chatRoom.getSetToTopValue()!=0);
			switchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton switchButton1,
						boolean isChecked) {
					int topValue = 0;
					if (isChecked) {
						// Pinning takes one more than the highest session sequence so the room
						// sorts above the rest, e.g. a maximum of 7 gives 8; unpinning stores 0.
						topValue = ChatMessageUtils.getMaxSessionSequence() + 1;
					}
					chatRoom.setSetToTopValue(topValue);
					BusinessLogic.saveChatRoom(chatRoom);

					// Reuses the launching intent, so the broadcast carries its extras such as
					// channelId; the action is also set on the page's own intent from then on.
					Intent intent = getIntent();
					intent.setAction("com.oblerio.yixin.chat_room_set_to_top_changed");
					intent.putExtra("setToTopValue", topValue);
					LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
							intent);
				}

			});

			final ToggleButton silencebutton = (ToggleButton) findViewById(R.id.activity_chat_info_set_silience_switch);
			// The switch shows "notifications on", so it is the inverse of the silence flag, and
			// the listener inverts it back before saving.
			silencebutton.setChecked(!chatRoom.isChatRoomSilence());
			silencebutton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton switchButton,
                        boolean isChecked) {
                    chatRoom.setChatRoomSilence(!isChecked);
                    BusinessLogic.saveChatRoom(chatRoom);

                    Intent intent = getIntent();
                    intent.setAction("com.oblerio.yixin.chat_room_silence_changed");
                    intent.putExtra("isSilence", !isChecked);
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
                            intent);
                }

            });
		}
	}

	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		if (ChatRoomType.isDownTrace(channelId)) {
			titleBar.setTitle("随访详情");
		} else if (ChatRoomType.isCareHelper(channelId)) {
			titleBar.setTitle("护理详情");
		} else {
			titleBar.setTitle("聊天信息");
		}
		titleBar.alignTitleLeft();

		// These room types get a title only; the QR share icon is added for every other type.
		if (ChatRoomType.isSingleChat(channelId)
				|| ChatRoomType.isSignedService(channelId)
				|| ChatRoomType.isSignedGroupChat(channelId)
				|| ChatRoomType.isHybridBusChatRoom(channelId)) {
			return;
		}

		titleBar.setRightIconVisible(true);
		titleBar.setRightIcon(mActivity.getResources().getDrawable(
				R.drawable.ic_common_myqr));
		titleBar.setImageButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareQrActivityHelper helper = new ShareQrActivityHelper(
						mActivity, channelId);
				helper.showPopup();
			}
		});
	}

	/**
	 * Reads the name from the local store, not from chatRoom; groupNameView must have been
	 * assigned in setupChatTypeViews.
	 */
	private void refreshGroupName() {
		ChatRoom chatRoom = BusinessLogic.getChatRoom(channelId);
		if (!TextUtils.isEmpty(chatRoom.getName())) {
			groupNameView.setText(chatRoom.getName());
		} else {
			groupNameView.setText("未命名");
		}
	}

	private void refreshMemberCount() {
		ChatRoom chatRoom = BusinessLogic.getChatRoom(channelId);
		TextView textView = (TextView) findViewById(R.id.activity_chat_info_group_all_members_tv);
		List<String> list = chatRoom.getUserAccountList(mActivity);
		int count = list != null ? list.size() : 0;
		// For example, 5 accounts show as "全部群成员（5）", and a null list shows 0.
		textView.setText(String.format("全部群成员（%d）", count));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_chat_info_set_chat_background:
			Intent setChatWindowBackgroundIntent = new Intent(mActivity,
					ChatWindowBackgroundActivity.class);
			setChatWindowBackgroundIntent.putExtra("channelId", channelId);
			// This uses the same request code 100 as the add tile; onActivityResult tells the two
			// apart by the invite extra.
			startActivityForResult(setChatWindowBackgroundIntent, 100);
			break;
		case R.id.activity_chat_info_chat_images:
			Intent chatImagesListIntent = new Intent(mActivity,
					ChatImageActivity.class);
			chatImagesListIntent.putExtra("channelId", channelId);
			startActivity(chatImagesListIntent);
			break;
		case R.id.activity_chat_info_find_chat_record:
			showSearchDialog();
			break;
		case R.id.activity_chat_info_clear_chat_record:
			confirmClearRecords();
			break;
		case R.id.activity_chat_info_group_name_layout:
			showRenameDialog();
			break;
		case R.id.activity_chat_info_exit_group:
			// Leaving is blocked while ChatMessageUtils.isCurrentAccount(channelId) holds; a toast
			// shows the RTAV error text instead.
			if (ChatMessageUtils.isCurrentAccount(channelId)) {
				ToastUtils.showBottom(mActivity, RTAVError.CURRENT_DOING_RTAV.getText());
				return;
			}
			confirmExitGroup();
			break;
		case R.id.activity_chat_info_group_all_members:
			Intent chatRoomAllMembersIntent = new Intent(mActivity,
					ChatRoomAllMembersActivity.class);
			chatRoomAllMembersIntent.putExtra("channelId", channelId);
			startActivity(chatRoomAllMembersIntent);
			break;
		}
	}

	private void confirmClearRecords() {
		CustomAlertDialog.showConfirmDialog(mActivity, "温馨提示",
				"你确定要删除所有的聊天记录吗？", new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Deletes locally, tells any open chat window for this channel to refresh,
						// then returns clear_chat_record to the caller and closes.
						BusinessLogic.deleteSessionMessages(channelId);

						Intent intent = new Intent(
								"com.oblerio.yixin.chat_room_need_to_refresh");
						intent.putExtra("channelId", channelId);
						LocalBroadcastManager.getInstance(mActivity)
								.sendBroadcast(intent);

						Intent intent1 = new Intent();
						intent1.putExtra("clear_chat_record", true);
						intent1.putExtra("channelId", channelId);
						setResult(RESULT_OK, intent1);
						finish();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View view) {
					}
				});
	}

	/**
	 * Picks the confirmation text by room type. On confirm it sends the leave message and starts
	 * polling, since the result arrives later through a push or checkGroupMember.
	 */
	private void confirmExitGroup() {
		String displayText = "";
		if(ChatRoomType.isDownTrace(channelId)) { //随访退出
			displayText = "结束后将无法继续随访，确定退出随访？";
		} else if(ChatRoomType.isCareHelper(channelId)) { //护工退出
			displayText = "退出后，将不再接收此护理助手的消息";
		} else {
			displayText = "退出后，将不再接收此群聊的消息";
		}
		CustomAlertDialog.showConfirmDialog(mActivity, "温馨提示",
				displayText, new OnClickListener() {
					@Override
					public void onClick(View view) {
						new ChatMessageManager(mActivity)
							.sendSimpleMessage(channelId);

						loadingDialog.setMessage("请稍候...");
						// Made non-cancelable so the wait can't be dismissed while polling runs;
						// only success, a check error or timeout closes it.
						loadingDialog.setCancelable(false);
						loadingDialog.show();

						//定时检查是否已退出成功
						exitTimer = new Timer();
						exitStartTime = System.currentTimeMillis();
						// The first check runs after 5 s, then one every 5 s. TimerTask runs on
						// the timer's own thread, so it only posts to exitHandler, which does the
						// work on the main thread.
						exitTimer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    exitHandler.sendEmptyMessage(0);
                                }
                            }, EXIT_HANDLER_START_DELAY,
								EXIT_HANDLER_PERIOD);
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View view) {
					}
				});
	}

	private void showSearchDialog() {
		final CustomAlertDialog dialog = CustomAlertDialog
				.createWithCancelable(mActivity, true);
		dialog.setTitle("搜索聊天记录");
		// The confirm button only shows a toast; searching is not carried out here.
		dialog.setPositiveButton("确定", new OnClickListener() {

            @Override
            public void onClick(View view) {
                ToastUtils.showTop(mActivity, "coming soon...");
            }
        });
		dialog.setNegativeButton("取消", new OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(dialog.getEditText());
            }
        });
		dialog.show();

		// Posting defers showing the keyboard until the dialog's edit text is attached.
		dialog.getEditText().post(new Runnable() {

			@Override
			public void run() {
				CommonUtils.showKeyboard(dialog.getEditText());
			}
		});
	}

	private void showRenameDialog() {
		final CustomAlertDialog dialog = CustomAlertDialog
				.createWithCancelable(mActivity, true);
		if (ChatRoomType.isSignedGroupChat(channelId)) {
			dialog.setTitle("团队名称");
		} else  {
			dialog.setTitle("群聊名称");
		}
		dialog.setPositiveButton("确定", new OnClickListener() {

            @Override
            public void onClick(View view) {
                String text = dialog.getInputText();
                // The name on screen is not changed here; refreshGroupName updates it when
                // onActionArrived sees intent 5.
                new ChatMessageManager(mActivity)
                        .sendUpdateInfoMessage(channelId, text);

                CommonUtils.hideKeyboard(dialog.getEditText());
            }
        });
		dialog.setNegativeButton("取消", new OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(dialog.getEditText());
            }
        });

		ChatRoom chatRoom = BusinessLogic.getChatRoom(channelId);
		dialog.setInputText(chatRoom.getName());
		dialog.show();

		dialog.getEditText().post(new Runnable() {

			@Override
			public void run() {
				CommonUtils.showKeyboard(dialog.getEditText());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from both the add tile and the background page. A result carrying
		// invite_join_group_chat adds members; any other OK result is passed to this page's caller
		// and the page closes.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (data != null
					&& data.getStringArrayListExtra("invite_join_group_chat") != null) {
				List<String> accountIds = data
						.getStringArrayListExtra("invite_join_group_chat");
				loadingDialog.setMessage("正在添加联系人...");
				loadingDialog.show();
				loadingDialog.setCancelable(true);
				BusinessLogic.joinChatRoom(channelId,
						accountIds.toArray(new String[] {}),
						new ResultCallback() {
							@Override
							public void onFail(int errorCode, String errorMsg) {
								loadingDialog.dismiss();
								ToastUtils.showBottom(mActivity, errorMsg);
							}

							@Override
							public void onSuccess(Object object) {
								ChatRoom chatRoom = (ChatRoom) object;
								handleJoinedRoom(chatRoom);
							}
							
							public void handleJoinedRoom(ChatRoom chatRoom) {
								// The join can finish after the page is closing, so the dialog and
								// grid are left alone then.
								if(mActivity.isFinishing()){
									return;
								}
								loadingDialog.dismiss();
								// The returned room's account list is merged into the grid, so new
								// members appear without a full reload.
								refreshMemberInfos(chatRoom
										.getUserAccountList(mActivity));
								ToastUtils.showBottom(mActivity, "添加成功！");
							}
						});
			} else {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered and any exit poll is cancelled so neither outlives the
		// page.
		pushReceiver.unregister();

        if (exitTimer != null) {
            exitTimer.cancel();
        }
    }

	@Override
	public void onActionArrived(int action, String data) {
		super.onActionArrived(action, data);
		Logger.logDebug(TAG, "onActionArrived, type = " + action + ", data = " + data);
		// Only send-ack pushes are handled, and one that fails to parse is dropped.
		if (PushMessageType.CHAT_MESSAGE_SEND_ACK.ordinal() == action) {
			ChatMessage chatMessage = ChatMessageCodec
					.parseMessage(data);
			if (chatMessage == null) {
				return;
			}

			// 群聊天信息变化，刷新ui
			if (chatMessage.getIntent() == 5) {
				refreshGroupName();
			} else if (chatMessage.getIntent() == 8) {
				loadingDialog.dismiss();
				finishWithExit();
			}
		}

	}

	private void finishWithExit() {
		// Tells the caller that this channel was left; the timer is cancelled later in onDestroy.
		Intent intent = new Intent();
		intent.putExtra("exit_group", true);
		intent.putExtra("channelId", channelId);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class HeadImageAdapter extends AsyncListAdapter<UserInfo> {

		public HeadImageAdapter(Context context, AbsListView listView) {
			super(context, listView);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled; a new one is inflated only when none is passed in, and it gets
			// its holder on first bind.
			if (convertView == null) {
				convertView = mInflater
						.inflate(
								R.layout.view_activity_chat_info_head_image_item,
								null);
			}

			HeadImageHolder holder = getHolder(convertView);
			holder.bind((UserInfo) getItem(position));
			return convertView;
		}

		private HeadImageHolder getHolder(View view) {
			Object tag = view.getTag();
			// The holder is cached in the view tag, so the child lookups happen once per inflated
			// view.
			if (tag == null || !(tag instanceof HeadImageHolder)) {
				tag = new HeadImageHolder(view);
				view.setTag(tag);
			}
			return (HeadImageHolder) tag;
		}

		class HeadImageHolder {
			SimpleDraweeView headImageView;
			TextView nameView;
			TextView roleView;

			public HeadImageHolder(View convertView) {
				this.headImageView = (SimpleDraweeView) convertView
						.findViewById(R.id.activity_chat_info_head_image_picture);
				this.nameView = (TextView) convertView
						.findViewById(R.id.activity_chat_info_head_image_name);
				this.roleView = (TextView) convertView
						.findViewById(R.id.activity_chat_info_head_role_text);
			}

			public void bind(UserInfo userInfo) {
				nameView.setText(userInfo.getUserName());
				bindHeadImage(userInfo);
				bindRole(userInfo);
			}

			private void bindRole(UserInfo userInfo) {
				// Unknown roles still show their text but use the 医师 background, e.g. a role not
				// in roleIconMap.
				String roleName = memberRoles.get(userInfo.getAccountId());
				if (!TextUtils.isEmpty(roleName)) {
					roleView.setVisibility(View.VISIBLE);
					roleView.setText(roleName);
					Integer iconRes = roleIconMap.get(roleName);
					if(iconRes != null) {
						roleView.setBackgroundResource(iconRes);
					} else {
						roleView.setBackgroundResource(roleIconMap.get("医师"));
					}
				} else {
					roleView.setVisibility(View.GONE);
				}
			}

			private void bindHeadImage(UserInfo userInfo) {
				int headImageResizeW = mContext.getResources()
						.getDimensionPixelSize(
								R.dimen.activity_chat_info_head_image_width);
				// A blank account id draws the add icon, with no rounding or placeholder. Real
				// members load a medium-size avatar with 4 dp corners and a default head image
				// while loading.
				if (TextUtils.isEmpty(userInfo.getAccountId())) {
					FrescoImageLoader.loadResource(
							R.drawable.ic_common_square_add_normal, headImageView,
							null, headImageResizeW, headImageResizeW, null);
				} else {
					String url = ChatMessageUtils.getMediumImageUrl(userInfo
							.getAccountImage());
					final GenericDraweeHierarchy hierarchy = headImageView.getHierarchy();
					hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(DensityUtils.dp2px(mContext, 4.0F)));
					hierarchy.setPlaceholderImage(R.drawable.ic_default_head_image);
					FrescoImageLoader.loadUrl(url, headImageView,
							headImageResizeW, headImageResizeW);
				}
			}
		}
	}

	/**
	 * 检查退出状态
	 */
	private void checkExitStatus() {
		// Asks the server whether this account is still in the group; each timer tick triggers one
		// call.
		BusinessLogic.checkGroupMember(channelId, new ResultCallback() {

			@Override
			public void onSuccess(final Object object) {
				final Boolean isValid = (Boolean) object;
				handleExitStatus(isValid);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				// The first failed check stops polling and shows the error; the user stays on the
				// page.
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, "" + errorMsg);
				exitTimer.cancel();
			}

			public void handleExitStatus(final Boolean isValid) {
				// A false result means the account has left. True or null keeps polling until the
				// time limit.
				if (isValid != null && !isValid) {
					loadingDialog.dismiss();
					finishWithExit();
				} else {
					// The limit is 12 periods, 12 × 5000 = 60000 ms from confirmation; with the
					// first check at 5 s, that allows roughly a dozen checks before the failure
					// toast.
					if (System.currentTimeMillis() - exitStartTime > (EXIT_HANDLER_PERIOD * 12)) {
						loadingDialog.dismiss();
						ToastUtils.showBottom(mActivity, "退出失败，请检查网络是否通畅");
						exitTimer.cancel();
					}
				}
			}
		});
	}

	/**
	 * Like refreshHandler, it runs on the main thread. It skips the check when the page is
	 * finishing, so ticks that arrive late do nothing.
	 */
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isFinishing()){
				return;
			}
			checkExitStatus();
		}
	};

	/**
	 * Maps role names from loadMemberRoles to badge backgrounds; bindRole falls back to the 医师
	 * entry for any other name.
	 */
	private static Map<String, Integer> roleIconMap = new HashMap<String, Integer>() {

		{
			put("专家", R.drawable.bg_chat_info_role_zhuanjia);
			put("医师", R.drawable.bg_chat_info_role_yishi);
			put("护师", R.drawable.bg_chat_info_role_hushi);
			put("公卫", R.drawable.bg_chat_info_role_gongwei);
			put("村医", R.drawable.bg_chat_info_role_cunyi);
		}
	};

	/**
	 * Set when the user confirms leaving; checkExitStatus measures the time limit from it. It is
	 * static, so it is shared by every instance of this activity.
	 */
	private static long exitStartTime;
	/**
	 * The first poll comes 5 s after confirming.
	 */
	private static final long EXIT_HANDLER_START_DELAY = 5*1000;
	/**
	 * Time between polls; the time limit in checkExitStatus is also a multiple of this.
	 */
	private static final long EXIT_HANDLER_PERIOD      = 5*1000;
	private LoadingDialog loadingDialog;
}
