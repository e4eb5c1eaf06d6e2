/*
 * Peer-consult list specialised for down-trace rooms: it supplies the room type, service name,
 * create action, empty-state images and status text, and it tags listed rooms with a received
 * status. After data loads, doctors fetch rooms by role (0, then 2) and other accounts fetch
 * offline signed statuses (0, then 2). The first pass sets each room to 0 or 1, the second sets
 * matches to 2, and both save through BusinessLogic. Accounts that are not users, unless they
 * arrive from the patient list, get a header showing the stored unhandled count; tapping it opens
 * UnhandledDownTraceActivity, whose result puts the handled room at the top. Push messages adjust
 * statuses and the count.
 */
package com.oblerio.yixin.chat.trace;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.peer.PeerConsultActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.ServiceType;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.push.PushMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DownTraceActivity extends PeerConsultActivity {

    /**
     * Marks results coming from UnhandledDownTraceActivity. Every other request code is passed to
     * the superclass.
     */
    private static final int REQUEST_CODE_UNHANDLED = 1002;

    private LinearLayout headerView;
    private FrameLayout headerFrame;
    private TextView countText;
    private ImageView loadingIcon;
    private Animation rotateAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launching intent can set "is_start_unhandled_activity" so the unhandled list opens
        // straight away.
        if (getIntent() != null && getIntent().getBooleanExtra("is_start_unhandled_activity", false)){
            openUnhandledActivity();
        }
        loadHospitalNumberRule();
    }

    private void loadHospitalNumberRule() {
        BusinessLogic.fetchHospitalNumberRule(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onRuleLoaded((JSONObject) result);
            }

            public void onRuleLoaded(JSONObject ruleValue) {
            }

            @Override
            public void onFail(int errorCode, String message) {
            }
        });
    }

    @Override
    protected ChatRoomType getChatRoomType() {
        return ChatRoomType.DOWN_TRACE;
    }

    @Override
    protected String getServiceName() {
        return ServiceType.DOWN_TRACE.getName();
    }

    @Override
    protected void openCreateActivity() {
        ActivityUtils.startCreateDownTraceActivity(mActivity,null,-1);
    }

    @Override
    protected void updateEmptyView() {
        // When the adapter is empty, the shared empty view is switched to the down-trace image and
        // text drawables.
        if (adapter.getData().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            View view = emptyView.findViewById(R.id.iv_no_result_image);
            view.setBackgroundResource(R.drawable.ic_common_default_no_down_trace);
            View view1 = emptyView.findViewById(R.id.iv_no_result_txt);
            view1.setBackgroundResource(R.drawable.ic_common_default_no_down_trace_txt);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createHeaderView() {
        boolean isFromMyPatientList = getIntent().getBooleanExtra("isFromMyPatientList", false);
        if (AccountType.isUser() || isFromMyPatientList) {
            //患者端或者医生端从我的患者列表过来则不显示这个header
            return super.createHeaderView();
        }
        // The header fields are assigned only in this branch. That is why showLoading,
        // hideLoading, hideHeader and showHeader all test for null first.
        headerView = (LinearLayout) (LayoutInflater.from(mActivity).inflate(R.layout.view_unhandled_down_trace_list_header, null));
        countText = headerView.findViewById(R.id.unhandled_down_trace_count);
        headerFrame = headerView.findViewById(R.id.unhandled_down_trace_header_layout);
        headerFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUnhandledActivity();
            }
        });
        // The stored count is shown before any network refresh. For example, a stored 0 hides the
        // header until a later update raises it.
        int unhandledSessionIdCount = NoEncryptCorePref.getInstance(mActivity).getUnhandledSessionIdCount();
        updateUnhandledCount(unhandledSessionIdCount);
        loadingIcon = headerView.findViewById(R.id.unhandled_down_trace_header_loading);
        rotateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_loading);
        // The spinner runs until loadRoomsByRole reaches hideLoading in one of its callbacks.
        showLoading();
        return headerView;
    }

    /**
     * Started for a result so onActivityResult can insert and open the room the user handled.
     */
    private void openUnhandledActivity() {
        Intent intent = new Intent(mActivity, UnhandledDownTraceActivity.class);
        startActivityForResult(intent, REQUEST_CODE_UNHANDLED);
    }

    @Override
    protected void onDownTraceStatusChanged() {
        // Only the stored count is re-read here; nothing is fetched.
        int unhandledSessionIdCount = NoEncryptCorePref.getInstance(mActivity).getUnhandledSessionIdCount();
        updateUnhandledCount(unhandledSessionIdCount);
    }
    public void showLoading() {
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.setAnimation(rotateAnimation);
        }
    }

    public void hideLoading() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 更新下转随访header文字
     *
     * @param count
     */
    private void updateUnhandledCount(final int count) {
        // A count of 0 hides the header; any other count shows it with text. For example, 3
        // becomes "您有3条未处理事项", since %s formats the int with String.valueOf.
        if (count == 0) {
            hideHeader();
        } else {
            showHeader();
            if (countText != null) {
                countText.setText(String.format("您有%s条未处理事项", count));
            }
        }
    }

    /**
     * Uses the size of the getChatRooms result as the unhandled count, stores it and shows it. A
     * null list or a failure leaves the stored count unchanged.
     */
    private void refreshUnhandledCount(){
        BusinessLogic.getChatRooms(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onRoomsLoaded((List<ChatRoom>) result);
            }

            public void onRoomsLoaded(List<ChatRoom> rooms) {
                if (rooms != null) {
                    //刷完新header显示的数量
                    NoEncryptCorePref.getInstance(mActivity).setUnhandledSessionIdCount(rooms.size());
                    updateUnhandledCount(rooms.size());
                }
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

    /**
     * 获取所有下转随访会话ID：我创建的，我是接收方，我是主管理方
     * @param roomsByRole
     * @return
     */
    private List<String> collectSessionIds(Map<String, List<ChatRoom>> roomsByRole) {
        // Merges the three role lists in the order creator, mainDoctor, baseDoctor. Missing lists
        // and null rooms are skipped, and contains() drops repeated ids. Example: creator [A,B],
        // mainDoctor [B], baseDoctor [C] gives [A,B,C].
        List<ChatRoom> creatorRooms = roomsByRole.get("creator");
        List<ChatRoom> baseDoctorRooms = roomsByRole.get("baseDoctor");
        List<ChatRoom> mainDoctorRooms = roomsByRole.get("mainDoctor");
        List<String> allSessionIds = new ArrayList<>();
        if (creatorRooms != null) {
            for (ChatRoom room : creatorRooms) {
                if(room != null){
                    if (!allSessionIds.contains(room.getSessionId())) {
                        allSessionIds.add(room.getSessionId());
                    }
                }
            }
        }
        if (mainDoctorRooms != null) {
            for (ChatRoom room : mainDoctorRooms) {
                if(room != null){
                    if (!allSessionIds.contains(room.getSessionId())) {
                        allSessionIds.add(room.getSessionId());
                    }
                }
            }
        }
        if (baseDoctorRooms != null) {
            for (ChatRoom room : baseDoctorRooms) {
                if(room != null){
                    if (!allSessionIds.contains(room.getSessionId())) {
                        allSessionIds.add(room.getSessionId());
                    }
                }
            }
        }
        return allSessionIds;
    }

    /**
     * 获取下转随访会话，供医生端使用
     */
    private void loadRoomsByRole() {
        // The first request uses role 0. Only the size of its "baseDoctor" list becomes the header
        // count, but the ids from all three lists drive the first status pass.
        BusinessLogic.getChatRoomsByRole(0, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onMapLoaded((Map<String, List<ChatRoom>>) result);
            }

            public void onMapLoaded(Map<String, List<ChatRoom>> roomsByRole) {
                // A null or empty map ends the chain here, so the role 2 request is never made.
                if (roomsByRole != null && !roomsByRole.isEmpty()) {
                    List<ChatRoom> rawRooms = roomsByRole.get("baseDoctor");
                    if (rawRooms != null) {
                        //刷新头部展示
                        NoEncryptCorePref.getInstance(mActivity).setUnhandledSessionIdCount(rawRooms.size());
                        updateUnhandledCount(rawRooms.size());
                    }
                    List<String> baseDoctorSessionIds = collectSessionIds(roomsByRole);
                    applyUnreceivedRooms(baseDoctorSessionIds);
                    // Nested inside the first callback so that the second pass, which sets status
                    // 2, always runs after the 0/1 marks and overrides them for matching rooms.
                    BusinessLogic.getChatRoomsByRole(2, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            onSecondMapLoaded((Map<String, List<ChatRoom>>) result);
                        }

                        public void onSecondMapLoaded(Map<String, List<ChatRoom>> fullRoomsByRole) {
                            hideLoading();
                            if (fullRoomsByRole != null && !fullRoomsByRole.isEmpty()) {
                                List<String> allSessionIds = collectSessionIds(fullRoomsByRole);
                                applyReceivedRooms(allSessionIds);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String message) {
                            hideLoading();
                            // On failure the 0/1 marks from the first pass stay in place, and the
                            // list is redrawn to show them.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                hideLoading();
            }
        });
    }

    @Override
    protected void onDataLoaded() {
        //处理已接收和未接收
        if (AccountType.isDoctor()) {
            loadRoomsByRole();
        } else {
            // Non-doctor accounts run the same two passes from offline signed status lists. A
            // failure of the first request stops the chain and changes nothing.
            BusinessLogic.getOfflineSignedInfoStatuses(0, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    onSessionIdsLoaded((List<String>) result);
                }

                public void onSessionIdsLoaded(List<String> sessionIds) {
                    //获取到未接收的会话列表
                    applyUnreceivedRooms(sessionIds);
                    BusinessLogic.getOfflineSignedInfoStatuses(2, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            onReceivedSessionIdsLoaded((List<String>) result);
                        }

                        public void onReceivedSessionIdsLoaded(List<String> receivedSessionIds) {
                            //已接收的会话ID
                            applyReceivedRooms(receivedSessionIds);
                        }

                        @Override
                        public void onFail(int errorCode, String message) {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String message) {
                }
            });
        }
    }

    /**
     * 过滤已接收的患者
     * @param receivedSessionIds
     */
    private void applyReceivedRooms(List<String> receivedSessionIds) {
        // A null list does nothing. An empty list marks nothing but still saves and redraws. Rooms
        // that match an id get status 2, and all others keep their current status.
        if (receivedSessionIds != null) {
            if (!receivedSessionIds.isEmpty()) {
                for (ChatRoom room : adapter.getData()) {
                    boolean isReceivedRoom = false;
                    for (String sessionId : receivedSessionIds) {
                        if (room.getSessionId().equals(sessionId)) {
                            isReceivedRoom = true;
                        }
                    }
                    if (isReceivedRoom) {
                        room.setReceivedStatus(2);
                    }
                }
            }
            BusinessLogic.saveChatRooms(adapter.getData());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 过滤未接收的患者
     * @param sessionIds
     */
    private void applyUnreceivedRooms(List<String> sessionIds) {
        // A null list does nothing. In a non-empty list, a matched room gets 0 and an unmatched
        // room gets 1; an empty list sets every room to 1. The adapter is saved but not redrawn,
        // so the next pass or its failure path refreshes the view.
        if (sessionIds != null) {
            if (!sessionIds.isEmpty()) {
                List<ChatRoom> unreceivedRooms = new ArrayList<ChatRoom>();
                for (ChatRoom room : adapter.getData()) {
                    boolean isUnReceivedRoom = false;
                    for (String sessionId : sessionIds) {
                        if (room.getSessionId().equals(sessionId)) {
                            isUnReceivedRoom = true;
                        }
                    }
                    if (isUnReceivedRoom) {
                        room.setReceivedStatus(0);
                        unreceivedRooms.add(room);
                    } else {
                        room.setReceivedStatus(1);
                    }
                }
            } else {
                for (ChatRoom room : adapter.getData()) {
                    room.setReceivedStatus(1);
                }
            }
            BusinessLogic.saveChatRooms(adapter.getData());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK with a non-empty "handled_chat_room" id that resolves to a
        // locally known room. That room goes to the top of the list, role data is reloaded, and
        // the room is opened.
        if (requestCode == REQUEST_CODE_UNHANDLED) {
            if (resultCode == RESULT_OK && data != null && data.hasExtra("handled_chat_room")) {
                String sessionId = data.getStringExtra("handled_chat_room");
                if (!TextUtils.isEmpty(sessionId)) {
                    ChatRoom chatRoom = BusinessLogic.getChatRoom(sessionId);
                    if (chatRoom != null) {
                        adapter.add(0, chatRoom);
                        adapter.notifyDataSetChanged();
                        // Called here for any account type, not only for doctors.
                        loadRoomsByRole();
                        openChatRoom(sessionId);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActionArrived(int pushType, String value) {
        // Push types are compared by ordinal. Everything except CHAT_RECEIVE_MESSAGE goes to the
        // superclass.
        if (pushType == PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal()) {
            ChatMessage chatMessage = ChatMessageCodec.parseMessage(value);
            if (chatMessage == null) {
                return;
            }
            ChatRoom chatRoom = BusinessLogic.getChatRoom(chatMessage.getSessionId());
            // For unknown rooms, or rooms whose isYugeHelper() is false, a down-trace message with
            // a confirm or reject flag of 1 updates the matching listed room. Confirm sets 1 and
            // takes priority; reject sets 2. Rooms not in the adapter are ignored.
            if (chatRoom == null || !chatRoom.isYugeHelper()) {
                if (ChatRoomType.isDownTrace(chatMessage.getSessionId())) {
                    int downTraceConfirmFlag = chatMessage.getDownTraceConfirmFlagFromExtData();
                    int downTraceRejectFlag = chatMessage.getDownTraceRejectFlagFromExtData();
                    if (downTraceConfirmFlag == 1 || downTraceRejectFlag == 1) {
                        ChatRoom targetRoom = null;
                        for (ChatRoom room : adapter.getData()) {
                            if (room.getSessionId().equals(chatMessage.getSessionId())) {
                                targetRoom = room;
                                break;
                            }
                        }
                        if (targetRoom != null) {
                            if (downTraceConfirmFlag == 1) {
                                targetRoom.setReceivedStatus(1);
                            } else if (downTraceRejectFlag == 1) {
                                targetRoom.setReceivedStatus(2);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // For rooms where isYugeHelper() is true, a non-empty waiting-confirm value with
                // role "receiver" shows the stored count plus one without saving it.
                // refreshUnhandledCount then replaces that number with the fetched size. The roles
                // "user" and "main" change nothing.
                String sessionToken = chatMessage.getDownTraceWaitingConfirmFlagFromExtData();
                if (!TextUtils.isEmpty(sessionToken)) {
                    String role = chatMessage.getDownTraceRoleFromExtData();
                    if (!TextUtils.isEmpty(role)) {
                        if (role.equals("receiver")) {
                            int count = NoEncryptCorePref.getInstance(mActivity).getUnhandledSessionIdCount() + 1;
                            updateUnhandledCount(count);
                            refreshUnhandledCount();
                        } else if (role.equals("user")) {
                            //患者端
                        } else if (role.equals("main")) {
                            //主管理方
                        }
                    }
                }
            }
        } else {
            super.onActionArrived(pushType, value);
        }
    }

    /**
     * Zeroing the padding removes the header's space from the list. showHeader puts back a
     * 12-dimen top padding. Both do nothing until the header has been inflated.
     */
    private void hideHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
            headerView.setPadding(0, 0, 0, 0);
            headerFrame.setVisibility(View.GONE);
        }
    }

    private void showHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
            headerView.setPadding(0, mActivity.getResources().getDimensionPixelOffset(R.dimen.common_size_12), 0, 0);
            headerFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getStatusText() {
        return "正在随访";
    }
}
