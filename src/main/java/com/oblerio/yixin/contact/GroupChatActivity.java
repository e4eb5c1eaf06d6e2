/*
 * Shows the user's group chat rooms, which are queried on a background thread and posted back to
 * the main thread through messageHandler with code 20. When isFromTransmit() is true, tapping a
 * row toggles its selection, and the title bar's right button passes the selected session ids to
 * dispatchTransmit. Otherwise, tapping a row opens ChatWindowActivity with request code 301, and
 * the right icon starts CreateGroupChatActivity. If the chat window returns RESULT_OK with the
 * exit_group flag, the room is dropped from the list, the list is reloaded, and the returned
 * intent is sent as a local broadcast. initListView must run before loadGroupChats, because the
 * handler uses chatAdapter, emptyView and headerTitle.
 */
package com.oblerio.yixin.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.AbsTransmitActivity;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.chat.CreateGroupChatActivity;
import com.oblerio.yixin.chat.GroupChatListAdapter;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupChatActivity extends AbsTransmitActivity {
    private ListView groupListView;
    /**
     * This starting list is replaced in initListView by the adapter's own list, so it only holds
     * rooms until then.
     */
    private List<ChatRoom> groupChatList =new LinkedList<ChatRoom>();
    private GroupChatListAdapter chatAdapter;
    private TextView headerTitle;
    private View emptyView;
    /**
     * The Handler is built without a Looper argument, so it binds to the thread that creates the
     * activity (the main thread), and handleMessage can touch views.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The worker thread may post after the activity has started closing, so late results
            // are dropped here.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // 20 is the code loadGroupChats posts its query result under.
                case 20:
                    List<ChatRoom> rooms = (List<ChatRoom>) msg.obj;
                    // groupChatList is the adapter's own list after initListView, so rooms
                    // added here are what notifyDataSetChanged shows.
                    groupChatList.clear();
                    groupChatList.addAll(rooms);
                    chatAdapter.notifyDataSetChanged();
                    // For example, 3 rooms hide the empty view and set the header to "3" followed
                    // by the label, while 0 rooms show the empty view and hide the header.
                    if(rooms.size()==0) {
                        emptyView.setVisibility(View.VISIBLE);
                        headerTitle.setVisibility(View.GONE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                        headerTitle.setVisibility(View.VISIBLE);
                        headerTitle.setText(rooms.size()+"个群聊");
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        initTitleBar();
        initListView();
        loadGroupChats();
    }

    private void initListView() {
        emptyView = findViewById(R.id.iv_no_result);
        groupListView = (ListView) findViewById(R.id.activity_group_chat_list_view);
        View headView = createHeaderView();
        // The header is added as not selectable, but it still takes list position 0, which is why
        // the click handler shifts positions.
        groupListView.addHeaderView(headView, null, false);
        headerTitle = (TextView) headView.findViewById(R.id.activity_group_chat_list_title);
        chatAdapter = new GroupChatListAdapter(mActivity, groupListView);
        groupListView.setAdapter(chatAdapter);
        // The activity now edits the same list the adapter draws, so changes made by the handler
        // and onActivityResult appear after notifyDataSetChanged.
        groupChatList = chatAdapter.getData();
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, tapping the first room gives position 1, which becomes index 0
                // in the adapter data.
                if (groupListView.getHeaderViewsCount() > 0) {
                    position--;
                }
                ChatRoom chatRoom = chatAdapter.getData().get(position);
                // In this mode, a tap only toggles selection by session id and never opens the
                // chat window.
                if (isFromTransmit()) {
                    chatAdapter.toggleSelection(chatRoom.getSessionId());
                    return;
                }
                openChatWindow(chatRoom.getSessionId());
            }
        });
    }

    private View createHeaderView() {
        return LayoutInflater.from(mActivity).inflate(R.layout.view_group_chat_header, null);
    }
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("群聊");
        if (!isFromTransmit()) {
            titleBar.alignTitleLeft();
            titleBar.setRightIconVisible(true);
            titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
            titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, CreateGroupChatActivity.class);
                    intent.putExtra("select_contact_title_bar_text", "发起群聊");
                    startActivity(intent);
                }
            });
        } else {
            titleBar.setRightText("完成");
            titleBar.setRightTextVisibility(View.VISIBLE);
            titleBar.setLeftText("取消");
            titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleBar.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelected();
                }
            });
        }
    }

    private void shareSelected() {
        ArrayList<String> sessionIdList = chatAdapter.getSelectedSessions();
        // If the adapter returns null or an empty list, a toast is shown and nothing is
        // dispatched.
        if (sessionIdList == null || sessionIdList.isEmpty()) {
            ToastUtils.showBottom(mActivity, "请选择您要分享的好友");
            return;
        }
        dispatchTransmit(sessionIdList);
    }

    private void openChatWindow(String sessionId) {
        Intent intent = new Intent(mActivity, ChatWindowActivity.class);
        intent.putExtra("channelId", sessionId);
        // Request code 301 is what onActivityResult checks to handle a group exit.
        startActivityForResult(intent,301);
    }

    private void loadGroupChats() {
        // Each call starts a fresh thread. It runs from onCreate and again after a group exit, so
        // two loads can overlap, and the later message overwrites the list.
        new Thread() {
            @Override
            public void run() {
                List<ChatRoom> rooms = queryGroupChats();
                messageHandler.obtainMessage(20, rooms).sendToTarget();
            }
        }.start();
    }

    /**
     * Runs on the worker thread and fills in each remaining room's latest message from one map
     * lookup.
     */
    private List<ChatRoom> queryGroupChats() {
        List<ChatRoom> rooms = BusinessLogic.getChatRoomsByType(ChatRoomType.GROUP_CHAT);
        Map<String, ChatMessage> latestMessages = BusinessLogic.getLatestMessages(rooms);
        Iterator<ChatRoom> iterator = rooms.iterator();
        while (iterator.hasNext()) {
            ChatRoom room = iterator.next();
            // In transmit mode, rooms for which isTransmitAllowed returns true are removed through
            // the iterator. Calling rooms.remove during this loop would throw
            // ConcurrentModificationException.
            if (isFromTransmit()) {
                if (isTransmitAllowed(room.getSessionId())) {
                    iterator.remove();
                    continue;
                }
            }
            // A room with no entry in the map gets a null latest message.
            room.setLatestChatMessage(latestMessages.get(room.getSessionId()));
        }
        return rooms;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // chatAdapter is still null if the activity is destroyed before initListView ran.
        if(chatAdapter!=null)
            chatAdapter.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==301&&resultCode==RESULT_OK){
            if(data!=null&&data.getBooleanExtra("exit_group",false)){
                String sessionid=data.getStringExtra("channelId");
                ChatRoom removeRoom=null;
                // This is a linear search by session id that stops at the first match.
                for(ChatRoom room:groupChatList){
                    if(room.getSessionId().equals(sessionid)){
                        removeRoom=room;
                        break;
                    }
                }
                // Removing the room locally makes the row disappear at once, before the reload
                // started next has finished.
                groupChatList.remove(removeRoom);
                chatAdapter.notifyDataSetChanged();
                loadGroupChats();
                // The same result intent is reused as the broadcast, so its channelId and
                // exit_group extras go with it.
                data.setAction("com.oblerio.yixin.exit_chat_from_group_chat");
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(data);
            }
        }
    }
}
