/*
 * Picks contacts either to start a chat or to invite more members into an existing group. With a
 * channelId extra, the room's members other than the signed-in account are preselected and treated
 * as already present. The friend list is shown from the local store first and then again from the
 * server. Checking contacts updates the count, the enabled state of the title bar button and a
 * scrolling row of avatars for newly chosen ids. Confirming with one selection opens a one-to-one
 * chat; otherwise it creates a new group when there is no channel or the channel is a single chat,
 * or returns the new ids to the caller.
 */
package com.oblerio.yixin.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.contact.ContactListPanel;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.FriendInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人以创建讨论组或邀请成员加入讨论组的Activity
 */
public class CreateGroupChatActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener {

    private LoadingDialog loadingDialog;
    private ContactListPanel friendAdapter;
    private LinearLayout selectedContainer;
    private String channelId; // 当前讨论组id；为空为创建讨论组
    /**
     * Excludes blank ids and the signed-in account; null when creating a new chat. Its ids are
     * subtracted from the selection to find newly added members.
     */
    private ArrayList<String> selectedAccounts; // 当前讨论组已有成员
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_create_group_chat);
        loadingDialog = LoadingDialog.create(this.mActivity);
        loadingDialog.setCancelable(true);
        if (getIntent() != null) {
            channelId = getIntent().getStringExtra("channelId");
            if (!TextUtils.isEmpty(channelId)) {
                // Assumes the room is already stored locally whenever a channelId is passed.
                List<String> list = BusinessLogic.getChatRoom(channelId).getUserAccountList(mActivity);
                selectedAccounts = new ArrayList<String>();
                for (String account : list) {
                    if (!TextUtils.isEmpty(account) && !SessionStore.getAccountId(mActivity).equals(account)) {
                        selectedAccounts.add(account);
                    }
                }
            }
        }
        friendAdapter = new ContactListPanel(this.mActivity);
        setupTitleBar();
        setupFriendList();
        refreshSelectedAvatars(null);
        loadFriends();
    }

    /**
     * Cached friends are shown at once; requestFriendList shows the server list again when it
     * arrives.
     */
    private void loadFriends() {
        List<FriendInfo> cachedFriends = BusinessLogic.getFriendInfos();
        showFriends(cachedFriends);
        requestFriendList();
    }

    private void requestFriendList() {
        BusinessLogic.fetchFriends(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleFriendsLoaded((List<FriendInfo>) obj);
            }

            private void handleFriendsLoaded(List<FriendInfo> users) {
                showFriends(users);
            }

            // On failure the cached list stays on screen and no message is shown.
            @Override
            public void onFail(int errCode, String msg) {
            }
        });
    }

    /**
     * Each FriendInfo is added as a UserInfo for the panel; an empty list shows the no-contact
     * placeholder instead of hiding the panel.
     */
    private void showFriends(List<FriendInfo> list) {
        List<UserInfo> friends = new ArrayList<UserInfo>();
        for (FriendInfo info : list) {
            friends.add(info);
        }
        if (friends.isEmpty()) {
            friendAdapter.showNoResult(true, R.drawable.ic_common_default_addcontact,
                    R.drawable.ic_common_default_no_contact_no_add);
        } else {
            friendAdapter.showNoResult(false, -1, -1);
        }
        friendAdapter.addContacts(friends);
    }

    private void setupFriendList() {
        selectedContainer = (LinearLayout) findViewById(R.id.activity_create_group_chat_container);
        friendAdapter.setOnItemClickListener(this);
        if (selectedAccounts != null)
            friendAdapter.addSelectedIds(selectedAccounts);
        friendAdapter.setMultiSelectMode(true);
        friendAdapter.setOnCheckedChangeListener(new ContactListPanel.ContactCheckedListener() {
            @Override
            public void onContactChecked(UserInfo contact, boolean isChecked) {
                // Only ids not already in the group drive the UI. Example: selected {a, b, c} with
                // existing {a} gives newIds {b, c}, a count of 2, an enabled button and two
                // avatars.
                ArrayList<String> selectedIds = friendAdapter.getSelectedIds();
                if (selectedIds == null)
                    return;
                List<String> newIds = new ArrayList<String>(); // 新添加的成员
                newIds.addAll(selectedIds);
                if (selectedAccounts != null && !selectedAccounts.isEmpty()) {
                    newIds.removeAll(selectedAccounts);
                }
                updateSelectedCount(newIds);
                titleBar.setRightTextEnabled(newIds.size() >= 1);
                refreshSelectedAvatars(newIds);
            }
        });

    }

    private void setupTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("");
        if (!TextUtils.isEmpty(this.channelId)) {
            titleBar.setTitle("");
        }
        titleBar.alignTitleLeft();
        // This first state counts preselected members too, unlike the checked listener, so in
        // invite mode the button starts enabled when the group already has other members.
        titleBar.setRightTextEnabled(friendAdapter.getSelectedIds().size() >= 1);
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        // Fixes the right button width at 80dp.
        titleBar.styleRightButton(DensityUtils.dp2px(mActivity, 80.0F));
        updateSelectedCount(friendAdapter.getSelectedIds());
        if (getIntent() != null) {
            String title = getIntent().getStringExtra("select_contact_title_bar_text");
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitle(title);
            }
        }
    }

    private void updateSelectedCount(List<String> selectedIds) {
        int count = 0;
        if (selectedIds != null && !selectedIds.isEmpty()) {
            count = selectedIds.size();
        }
        // A null or empty list shows a count of 0.
        titleBar.setRightText(count + ")");
    }

    /**
     * Null or empty hides the row; otherwise the row is rebuilt from scratch on each change, with
     * one 30dp avatar per id, 12dp apart, using the stored image URL or a default head image, and
     * tagged with the id.
     */
    private void refreshSelectedAvatars(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            selectedContainer.setVisibility(View.GONE);
        } else {
            selectedContainer.setVisibility(View.VISIBLE);
            selectedContainer.removeAllViews();
            Map<String, String> imageMap = BusinessLogic.getUserAccountImages(ids);
            for (int i = 0; i < ids.size(); i++) {
                SimpleDraweeView iv = new SimpleDraweeView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(mActivity, 30.0F), DensityUtils.dp2px(mActivity, 30.0F));
                params.rightMargin = DensityUtils.dp2px(mActivity, 12.0F);
                iv.setLayoutParams(params);
                String id = ids.get(i);
                String imgUrl = imageMap.get(id);
                if (!TextUtils.isEmpty(imgUrl))
                    iv.setImageURI(ChatMessageUtils.toFullImageUrl(imgUrl));
                else
                    iv.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image));
                iv.setTag(id);
                selectedContainer.addView(iv);
            }
            scrollSelectedToEnd();
        }
    }

    private void scrollSelectedToEnd() {
        // The container's parent must be a HorizontalScrollView. measure(0, 0) gives the full
        // unconstrained width, and the scroll is posted so it runs after layout; it is skipped if
        // the screen is closing.
        final HorizontalScrollView scrollView = (HorizontalScrollView) selectedContainer.getParent();
        selectedContainer.measure(0, 0);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing()) {
                    return;
                }
                scrollView.smoothScrollTo(selectedContainer.getMeasuredWidth(), 0);
            }
        });
    }

    /**
     * The count covers every selected id, preselected members included, so a group whose only
     * other member is still checked opens a one-to-one chat with that member.
     */
    protected void confirmSelection() {
        if (friendAdapter.getSelectedIds().size() == 1) {// 只选择一个的情况
            Intent intent = new Intent(mActivity, HomeActivity.class);
            intent.putExtra("send_p2p_message_from_friend_account", friendAdapter.getSelectedIds().get(0));
            startActivity(intent);
            finish();
        } else {
            // 没有会话id或当前为单聊时，创建新的群聊
            if (ChatRoomType.isSingleChat(channelId) || TextUtils.isEmpty(this.channelId)) {
                loadingDialog.setMessage("正在创建聊天...");
                loadingDialog.show();
                // Creates the room from all selected ids; on success the room is saved and opened,
                // and on failure the server message is shown.
                BusinessLogic.fetchChatRooms(friendAdapter.getSelectedIds().toArray(new String[0]),
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                handleRoomCreated((ChatRoom) obj);
                            }

                            private void handleRoomCreated(ChatRoom room) {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, "");
                                enterNewChat(room);
                            }

                            @Override
                            public void onFail(int errCode, String msg) {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, msg);
                            }
                        });
            } else { // 邀请朋友进入群聊
                inviteMembers();
            }
        }
    }

    /**
     * Reached only with a non-empty channelId, for which onCreate filled selectedAccounts. Only
     * ids not already in the group are returned, under invite_join_group_chat; if there are none,
     * a toast is shown and the screen stays open.
     */
    private void inviteMembers() {
        ArrayList<String> newIds = new ArrayList<String>();
        for (String id : friendAdapter.getSelectedIds()) {
            if (!selectedAccounts.contains(id)) {
                newIds.add(id);
            }
        }
        if (newIds.isEmpty()) {
            ToastUtils.showBottom(mActivity, "请选择一个联系人");
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("invite_join_group_chat", newIds);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Saves the new room locally before opening the home screen with every selected id and the
     * room's session id.
     */
    private void enterNewChat(ChatRoom room) {
        BusinessLogic.saveChatRoom(room);

        Intent intent = new Intent(mActivity, HomeActivity.class);
        intent.putStringArrayListExtra("send_group_chat_message_from_friend_account", friendAdapter.getSelectedIds());
        intent.putExtra("mChannelId", room.getSessionId());
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // Item clicks are only logged; selection changes come through the checked listener set in
        // setupFriendList.
        Logger.logDebug("CreateGroupChatActivity", "position = " + position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
