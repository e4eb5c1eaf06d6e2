/*
 * Shows the members of a chat room and filters them live by name. loadMembers reads channelId from
 * the intent, gets the room's account list and puts the count in the title. It then fetches
 * UserInfo records asynchronously; on success it fills the ContactListPanel and keeps a copy in
 * allMembers. Each text change in the search box clears the panel and refills it from allMembers,
 * either in full when the text is empty or through filterMembers. Tapping a row casts that contact
 * to FriendInfo and opens its detail screen.
 */
package com.oblerio.yixin.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.contact.ContactListPanel;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.FriendInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组成员
 */
public class ChatRoomAllMembersActivity extends SlideAnimActivity {

    private EditText searchEdit;
    ContactListPanel memberAdapter;//聊天室成员列表adapter

    private LoadingDialog loadingDialog;

    /**
     * Stays null until the fetch succeeds. Until then filterMembers returns an empty list.
     */
    private List<UserInfo> allMembers;//原始成员

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_all_members);

        // Cancelable, so the user can dismiss the loading dialog with back while the fetch is
        // still running.
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setMessage("正在加载成员信息...");
        loadingDialog.setCancelable(true);

        memberAdapter = new ContactListPanel(mActivity);
        memberAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FriendInfo friendInfo = (FriendInfo) memberAdapter.getContacts().get(i);
                ActivityUtils.startFriendInfoDetailActivity(mActivity, friendInfo.getAccountId(), friendInfo.getAccountType(), 0);
            }
        });
        initSearch();
        loadMembers();
    }

    private void initSearch() {
        searchEdit = (EditText) findViewById(R.id.activity_chat_room_all_members_et);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The panel's list is cleared before adding, so results replace the previous
                // contents instead of piling up.
                if (TextUtils.isEmpty(s)) {
                    memberAdapter.getContacts().clear();
                    memberAdapter.addContacts(allMembers);
                } else {
                    List<UserInfo> filterMembers = filterMembers(s.toString());
                    memberAdapter.getContacts().clear();
                    memberAdapter.addContacts(filterMembers);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds a new TitleBar on each call. A count of 5 gives "聊天成员(5)", while 0 gives the plain
     * title.
     */
    private void updateTitle(int count) {
        TitleBar titleBar = new TitleBar(this);
        if (count == 0)
            titleBar.setTitle("聊天成员");
        else
            titleBar.setTitle("聊天成员(" + count + ")");
    }


    /**
     * Does a case-sensitive substring match on user names and keeps the original order. For
     * example, the filter "张" keeps "张三" and drops "李四".
     */
    private List<UserInfo> filterMembers(String filter) {
        List<UserInfo> data = new ArrayList<>();
        if (allMembers == null || allMembers.isEmpty())
            return data;
        for (UserInfo m : allMembers) {
            if (m.getUserName().contains(filter)) {
                data.add(m);
            }
        }
        return data;
    }


    /**
     * 获取群组成员信息
     */
    private void loadMembers() {
        // With no channelId the method returns before the loading dialog is shown.
        String channelId = getIntent().getStringExtra("channelId");
        if (TextUtils.isEmpty(channelId)) return;
        final ChatRoom chatRoom = BusinessLogic.getChatRoom(channelId);
        loadingDialog.show();
        List<String> list = chatRoom.getUserAccountList(mActivity);
        if (list == null || list.isEmpty()) {
            return;
        }
        updateTitle(list.size());
        // Both callbacks dismiss the loading dialog. allMembers is a new list, separate from the
        // one passed to the panel.
        BusinessLogic.fetchUserInfos(list.toArray(new String[0]), new ResultCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> data) {
                loadingDialog.dismiss();
                ChatRoomAllMembersActivity.this.memberAdapter.addContacts(data);
                ChatRoomAllMembersActivity.this.allMembers = new ArrayList<>(data);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // The "" prefix turns a null message into the text "null" instead of passing null
                // to the toast.
                ToastUtils.showBottom(mActivity, "" + errorMsg);
                loadingDialog.dismiss();
            }
        });
    }
}
