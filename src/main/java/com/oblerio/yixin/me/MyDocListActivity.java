/*
 * Lists the doctors among the user's friends and opens a doctor's detail page on tap. The doctors
 * list and the adapter's names are filled together in onResume, so a row position is also the
 * index into doctors. The add button drops down a popup whose choose action opens the add-friend
 * screen.
 */
package com.oblerio.yixin.me;

import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.contact.AddFriendActivity;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.FriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的医生：好友中的医生，标题栏"+"可添加医生
 */
public class MyDocListActivity extends ActivityBase {

    /**
     * Parallel to the adapter: entry i here is the doctor whose name is shown in row i.
     */
    private final List<FriendInfo> doctors = new ArrayList<FriendInfo>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doc_list);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("我的医生");
        titleBar.alignTitleLeft();
        titleBar.setRightText("添加");
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDocPopupWindow popup = new AddDocPopupWindow(mActivity);
                popup.setChoseDocClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(mActivity, AddFriendActivity.class));
                    }
                });
                // A new popup is built on each tap and anchored below the tapped button.
                popup.showAsDropDown(v);
            }
        });

        ListView listView = (ListView) findViewById(R.id.lv_my_doc_list);
        // The ListView shows this view while the adapter is empty, including when no friends are
        // loaded.
        listView.setEmptyView(findViewById(R.id.tv_my_doc_list_empty));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: friends user A, doctor B and doctor C give rows B and C; tapping row 1
                // opens C.
                FriendInfo doctor = doctors.get(position);
                ActivityUtils.startFriendInfoDetailActivity(mActivity, doctor.getAccountId(), doctor.getAccountType(), 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are cleared and rebuilt on every resume, so they match the friend list as it
        // stands on return.
        doctors.clear();
        adapter.clear();
        List<FriendInfo> friends = BusinessLogic.getFriendInfos();
        // A null friend list leaves both lists empty.
        if (friends != null) {
            for (FriendInfo friend : friends) {
                // A friend counts as a doctor when its stored account type equals the DOCTOR
                // ordinal.
                if (friend.getAccountType() == AccountType.DOCTOR.ordinal()) {
                    doctors.add(friend);
                    adapter.add(friend.getFriendName());
                }
            }
        }
    }
}
