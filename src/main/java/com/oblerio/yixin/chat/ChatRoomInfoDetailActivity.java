/*
 * Shows a chat room's name, member count and combined avatar, then lets the user join it and opens
 * the chat. onCreate reads channelId from the intent and closes on an invalid chat type. It
 * renders from the locally stored room, or else queries the server and renders from the parsed
 * reply. Tapping the commit button goes straight to the home screen if the room is already stored.
 * Otherwise a plain-user account may be refused by room type or because the group creator is a
 * doctor, while other accounts join at once; a join saves the room, fetches member info, then
 * opens the home screen two seconds later and closes.
 */
package com.oblerio.yixin.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.ImageLoadingDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.GroupAvatars;
import com.oblerio.yixin.core.chat.room.factory.ChatRoomParser;
import com.oblerio.yixin.core.date.GroupImageBuilder;
import com.oblerio.yixin.core.request.AccountQueryRequest;
import com.oblerio.yixin.core.request.QuerySessionInfoRequest;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.List;

import org.json.JSONObject;

public class ChatRoomInfoDetailActivity extends ActivityBase implements View.OnClickListener {

    private String channelId;
    private String friendAccountId; // 对方的帐号
    private LoadingDialog progressDialog;
    /**
     * Set only after a successful server query in loadRoomInfo; a room found locally in onCreate
     * is rendered but not kept here, so the creator check in onJoinClicked only ever sees a
     * server-loaded room.
     */
    private ChatRoom chatRoom; // 从服务器加载的聊天室
    private ImageLoadingDialog loadingOverlay;
    /**
     * Shared text for the join button, its description, the progress dialog message and the name
     * of non-group rooms; updateJoinHint picks it by room type.
     */
    private String joinHint = "";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_chat_room_info_detail);
        progressDialog = LoadingDialog.create(mActivity);
        loadingOverlay = ImageLoadingDialog.create(mActivity, true);
        if (getIntent() != null) {
            channelId = getIntent().getStringExtra("channelId");
            // Finishes before any view or field is set up, so none of the later steps run for an
            // invalid channel.
            if (ChatMessageUtils.isInvalidChatType(channelId)) {
                finish();
                return;
            }
            updateJoinHint();
            friendAccountId = getIntent().getStringExtra("friendAccountId");
        }
        initTitleBar();
        // The local store is checked first; the server is queried only when the room is not
        // stored, and in that case the screen stays empty until the reply arrives.
        ChatRoom room = BusinessLogic.getChatRoom(channelId);
        if (room == null) {
            loadRoomInfo();
        } else {
            showRoomInfo(room, null);
        }
    }

    /**
     * The room type checks run in this order and the first match wins; a channel matching none
     * keeps the field's initial value.
     */
    private void updateJoinHint() {
        if (ChatRoomType.isDownTrace(channelId)) {
            joinHint = "";
        } else if (ChatRoomType.isPeerConsult(channelId)) {
            joinHint = "";
        } else if (ChatRoomType.isCareHelper(channelId)) {
            joinHint = "";
        }
    }

    private void loadRoomInfo() {
        // The overlay is dismissed on both success and failure; if parsing yields no room, the
        // overlay closes and nothing is rendered.
        loadingOverlay.show();
        new QuerySessionInfoRequest(mActivity, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(int errorCode, String msg, JSONObject dataPackage) {
                if (errorCode == 0 && dataPackage != null) {
                    loadingOverlay.dismiss();
                    ChatRoom room = ChatRoomParser.parse(dataPackage);
                    // The server's actor list is passed on so that the member count and avatars
                    // come from the reply rather than from the room's own account list.
                    List userList = JSON.parseArray(dataPackage.optString("actorList"), String.class);
                    if (room != null) {
                        chatRoom = room;
                        showRoomInfo(chatRoom, userList);
                    }
                } else {
                    Logger.logDebug("ChatRoomInfoDetailActivity", msg + "");
                    loadingOverlay.dismiss();
                }
            }
        }).execute(channelId);
    }

    /**
     * A null userList means the room came from the local store. The name is set before the
     * fallback below so that updateGroupName still sees null in that case. Example: a list of 3
     * accounts shows "3" and builds the avatar from 3 bitmaps at 64dp.
     */
    private void showRoomInfo(ChatRoom room, List<String> userList) {
        TextView countTV = (TextView) findViewById(R.id.activity_group_chat_room_info_member);
        TextView joinTV = (TextView) findViewById(R.id.activity_group_chat_room_info_join_btn);
        joinTV.setText(joinHint + "");
        findViewById(R.id.activity_create_down_trace_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_group_chat_room_info_join_desc)).setText(joinHint + "");
        updateGroupName(room, userList);
        if (userList == null) {
            userList = room.getUserAccountList(mActivity);
        }
        countTV.setText(userList.size() + "");
        List<Bitmap> list = GroupAvatars.buildAvatarBitmaps(userList);
        Bitmap bitmap = GroupImageBuilder.createGroupImage(mActivity, list, DensityUtils.dp2px(mActivity, 64.0F));
        setHeadImage(bitmap);
    }

    /**
     * Only group chats get a real name: a stored room uses getChatRoomName, and a server-loaded
     * room uses its name, or a formatted member list when the name is empty. Other room types show
     * joinHint.
     */
    private void updateGroupName(ChatRoom room, List<String> userList) {
        TextView nameTV = (TextView) findViewById(R.id.activity_group_chat_room_info_group_name);
        if (ChatRoomType.isGroupChat(channelId)) {
            if (userList == null) {
                nameTV.setText(room.getChatRoomName(mActivity));
            } else {
                String roomName = room.getName();
                nameTV.setText(TextUtils.isEmpty(roomName) ? ChatMessageUtils.formatSessionList(userList) : roomName);
            }
        } else {
            nameTV.setText(joinHint);
        }
    }

    public void setHeadImage(Bitmap headImage) {
        ((ImageView) findViewById(R.id.activity_group_chat_room_info_head_image)).setImageBitmap(headImage);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_create_down_trace_commit) {
            onJoinClicked();
        }
    }

    /**
     * HomeActivity receives the channel id under the chat_message_channel_id key.
     */
    private void openChatHome() {
        Intent intent = new Intent(mActivity, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chat_message_channel_id", this.channelId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A room already stored locally means the user is in it, so the chat opens with no join
     * request.
     */
    private void onJoinClicked() {
        if (BusinessLogic.getChatRoom(channelId) != null) {
            openChatHome();
            return;
        }
        if (AccountType.isUser()) { // 用户身份
            if (ChatRoomType.isPeerConsult(channelId) || ChatRoomType.isDownTrace(channelId)) {
                ToastUtils.showBottom(mActivity, "您无法加入到此类型的群聊");
            } else if (ChatRoomType.isGroupChat(channelId)) {
                // Copied into a final local so the anonymous callback can use it; when chatRoom is
                // null nothing happens and no message is shown.
                final ChatRoom room = chatRoom;
                if (room != null) {
                    final String creatorId = room.getCreator(); // 群主
                    new AccountQueryRequest(mActivity, false, new ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(int errorCode, String msg, JSONObject dataPackage) {
                            if (errorCode == 0) {
                                // The reply is keyed by account id; when there is no entry for the
                                // creator, or the error code is non-zero, the tap silently does
                                // nothing.
                                if (!TextUtils.isEmpty(dataPackage.optString(creatorId))) {
                                    UserInfo creatorInfo = JSON
                                            .parseObject(dataPackage.optString(creatorId), UserInfo.class);
                                    if (AccountType.isDoctor(creatorInfo)) { // 群主是医生则不能加入
                                        ToastUtils.showBottom(mActivity, "您无法加入到此类型的群聊");
                                    } else if (AccountType.isUser()) {
                                        joinRoom();
                                    }
                                }
                            }
                        }

                    }).execute(creatorId);
                }
            }
        } else {
            joinRoom();
        }
    }

    /**
     * Joins with an empty invite array and the friend account from the intent; the progress dialog
     * stays open until loadMembersThenJoin or enterRoomDelayed closes it.
     */
    private void joinRoom() {
        progressDialog.setMessage(joinHint + "");
        progressDialog.show();
        BusinessLogic.joinChatRoom(channelId, new String[] {}, friendAccountId, new com.oblerio.yixin.common.callback.ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                // If the screen is closing, the room is neither saved nor entered.
                if (mActivity.isFinishing()) {
                    return;
                }
                ChatRoom room = (ChatRoom) obj;
                BusinessLogic.saveChatRoom(room);
                loadMembersThenJoin(room);
            }

            @Override
            public void onFail(int errCode, String msg) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, msg);
            }
        });
    }

    /**
     * An empty or null member list closes the dialog and stays on this screen without navigating.
     */
    private void loadMembersThenJoin(final ChatRoom room) {
        List<String> list = room.getUserAccountList(mActivity);
        if (list == null || list.isEmpty()) {
            progressDialog.dismiss();
            return;
        }
        BusinessLogic.fetchUserInfos(list.toArray(new String[0]), new com.oblerio.yixin.common.callback.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                enterRoomDelayed(room);
            }

            @Override
            public void onFail(int errCode, String msg) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * After 2000 ms the runnable closes the dialog, opens the home screen for this channel and
     * finishes.
     */
    protected void enterRoomDelayed(ChatRoom room) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                openChatHome();
                finish();
            }
        }, 2000);
    }
}
