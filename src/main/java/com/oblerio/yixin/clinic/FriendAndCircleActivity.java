/*
 * Lists the user's friends under a title chosen by whether the account is a doctor. It first shows
 * the friend list BusinessLogic already holds, then fetches the list from the server and shows it
 * again on success. Each showFriends call sets the no-result image for the doctor or non-doctor
 * case and hands the list to ContactListPanel. Tapping a row opens the friend detail screen, and
 * the title bar's right icon opens AddFriendActivity.
 */
package com.oblerio.yixin.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.contact.AddFriendActivity;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.contact.ContactListPanel;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.FriendInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendAndCircleActivity extends ActivityBase implements AdapterView.OnItemClickListener {

    protected ContactListPanel adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_and_circle);
        initTitleBar();
        initListView();
        loadFriends();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        if(AccountType.isDoctor())
        {
            titleBar.setTitle("专业圈");
        }
        else {
            titleBar.setTitle("好友");
        }
        titleBar.alignTitleLeft();
        titleBar.setRightIconVisible(true);
        titleBar.setRightIcon(getResources().getDrawable(
                R.drawable.ic_activity_contact_add));
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AddFriendActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The panel holds the displayed contacts, and this activity receives its item clicks through
     * onItemClick.
     */
    protected void initListView() {
        adapter = new ContactListPanel(mActivity);
        adapter.setOnItemClickListener(this);
    }

    private void loadFriends() {
        // Held data is shown at once, then the server fetch calls showFriends a second time with
        // the fresh list.
        showFriends(BusinessLogic.getFriendInfos());
        fetchFriends();
    }

    private void showFriends(List<FriendInfo> friendInfos) {
        List<UserInfo> infos = new ArrayList<UserInfo>();
        // FriendInfo elements are assignable to UserInfo, so this loop only widens the list type
        // for addContacts; friendInfos must be non-null or the loop throws.
        for (UserInfo info : friendInfos) {
            infos.add(info);
        }

        if (infos.isEmpty()) {
            if(AccountType.isDoctor()) {
                adapter.showNoResult(true, R.drawable.ic_common_default_no_circle, R.drawable.ic_common_default_no_circle_txt);
            }
            else {
                adapter.showNoResult(true, R.drawable.ic_common_default_no_friends, R.drawable.ic_common_default_no_friends_txt);
            }
        } else {
            // When hiding the no-result view, -1 is passed for both image resources.
            adapter.showNoResult(false, -1, -1);
        }
        adapter.addContacts(infos);
    }

    private void fetchFriends() {
        BusinessLogic.fetchFriends(new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                // Unchecked cast to a list of FriendInfo; a failure does nothing, so the list
                // shown first stays.
                List<FriendInfo> friends = (List<FriendInfo>) result;
                handleFriendList(friends);
            }

            @Override
            public void onFail(int code, String info) {

            }

            public void handleFriendList(List<FriendInfo> result) {
                showFriends(result);
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int event, String accountId) {
        super.onActionArrived(event, accountId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Contacts added here come from FriendInfo lists, so the cast back holds for them; the
        // position indexes getContacts directly.
        FriendInfo friendInfo = (FriendInfo) adapter.getContacts().get(position);
        ActivityUtils.startFriendInfoDetailActivity(this, friendInfo.getAccountId(), friendInfo.getAccountType(), 0);
    }

}
