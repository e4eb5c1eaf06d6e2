/*
 * A contact picker whose behaviour depends on the launching intent. In transmit mode
 * (isFromTransmit) the user toggles several friends and forwards to their single-chat sessions. In
 * down-trace mode (hasDownTrace) a clicked doctor receives a patient transfer. Otherwise the
 * clicked contact is returned to the caller. onCreate builds the list panel and title bar before
 * filling the list, first from locally held friends and then again after a network fetch. Clicks,
 * title-bar buttons and results from SearchDocActivity each end by finishing with a result or by
 * dispatching a forward.
 */
package com.oblerio.yixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.oblerio.yixin.chat.AbsTransmitActivity;
import com.oblerio.yixin.clinic.SearchDocActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.contact.ContactListPanel;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.FriendInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectContactActivity extends AbsTransmitActivity implements AdapterView.OnItemClickListener {

    /**
     * The two request codes let onActivityResult tell a plain search result from a completed
     * transfer started through the search screen.
     */
    private static final int SEARCH_DOC_REQCODE = 323;
    private static final int TRANSFER_DOC_REQCODE = 324;
    private ContactListPanel contactList;
    private LoadingDialog loadingDialog;
    private TitleBar titleBar;
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_contact);

        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        if (getIntent() != null) {
            channelId = getIntent().getStringExtra("channelId");
        }

        // The panel must exist before setupTitleBar, bindListeners and loadContacts run, because
        // those calls use it.
        contactList = new ContactListPanel(mActivity);

        setupTitleBar();
        bindListeners();
        loadContacts();
    }

    /**
     * Fills the list at once from BusinessLogic.getFriendInfos, then asks for a fresh list. If the
     * fetch fails, the first list stays on screen with no message.
     */
    private void loadContacts() {
        showContacts(BusinessLogic.getFriendInfos());
        requestFriends();
    }

    private void requestFriends() {

        BusinessLogic.fetchFriends(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Unchecked cast: the callback result must be a List of FriendInfo, or a
                // ClassCastException is thrown here.
                List<FriendInfo> friends = (List<FriendInfo>) result;
                handleFriends(friends);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }

            public void handleFriends(List<FriendInfo> friends) {
                showContacts(friends);
            }
        });
    }

    /**
     * Builds the displayed list from the given friends. In transmit mode, any friend whose
     * single-chat session makes isTransmitAllowed return true is skipped, and is also removed from
     * the list passed in through the iterator.
     */
    private void showContacts(List<FriendInfo> friends) {
        List<UserInfo> contacts = new ArrayList<>();
        Iterator<FriendInfo> iterator = friends.iterator();
        while (iterator.hasNext()) {
            FriendInfo user = iterator.next();
            if (isFromTransmit()) {
                String sessionId = ChatMessageUtils.buildSingleChatSessionId(mActivity, user.getAccountId());
                if (isTransmitAllowed(sessionId)) {
                    iterator.remove();
                    continue;
                }
            }

            contacts.add(user);
        }
        // An empty result shows the no-result placeholder with its two drawables; otherwise the
        // placeholder is hidden, with -1 passed for both drawables.
        if (contacts.isEmpty()) {
            contactList.showNoResult(true, R.drawable.ic_common_default_addcontact, R.drawable.ic_common_default_no_shared_contact_no_add);
        } else {
            contactList.showNoResult(false, -1, -1);
        }

        // addContacts is called even when the list is empty, after the placeholder state has been
        // set.
        contactList.addContacts(contacts);
    }

    private void bindListeners() {
        contactList.setOnItemClickListener(this);
        contactList.setMultiSelectMode(false);
    }

    private void setupTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("选择联系人");

        // The search icon appears only when the caller sets this extra to true; a missing extra
        // counts as false.
        if (getIntent() != null && getIntent().getBooleanExtra("select_contact_display_search_icon", false)) {
            titleBar.setRightIconVisible(true);
            titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_search));
            titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, SearchDocActivity.class);
                    // Tells SearchDocActivity it was opened from this picker; its chosen contact
                    // comes back under SEARCH_DOC_REQCODE.
                    intent.putExtra("is_from_select_contact", true);
                    startActivityForResult(intent, SEARCH_DOC_REQCODE);
                }
            });
        }

        // In transmit mode, the left text cancels by finishing with no result, and the right text
        // runs shareSelected.
        if (isFromTransmit()) {
            titleBar.setRightTextVisibility(View.VISIBLE);
            titleBar.setRightText("完成");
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

        // This block runs after the transmit block, so when both modes hold, its title, right text
        // and right-button listener replace the ones set above.
        if (hasDownTrace()) {
            titleBar.setTitle("选择接收医生");
            titleBar.setRightText("找医生");
            titleBar.setRightTextVisibility(View.VISIBLE);
            titleBar.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the launching intent, retargeted to SearchDocActivity, so the search
                    // screen receives the same down-trace extras. This also changes the intent
                    // that getIntent returns later in this activity.
                    Intent intent = getIntent();
                    intent.setClass(mActivity, SearchDocActivity.class);
                    startActivityForResult(intent, TRANSFER_DOC_REQCODE);
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A contact picked on the search screen is returned exactly as a direct click would be. If
        // the extra is absent, a null contact is put in the result.
        if (requestCode == SEARCH_DOC_REQCODE && resultCode == Activity.RESULT_OK && data != null) {
            UserInfo userInfo = (UserInfo) data.getSerializableExtra("selected_contact");
            finishWithContact(userInfo);
        }
        // The transfer was completed on the search screen, so this screen only has to report
        // success.
        if (requestCode == TRANSFER_DOC_REQCODE && resultCode == Activity.RESULT_OK && data != null) {
            finishWithResult();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the panel's own contact list, and a null entry is ignored.
        UserInfo clickedContact = contactList.getContacts().get(position);
        if (clickedContact == null) {
            return;
        }
        // Transmit mode only toggles the selection by account id. Sending happens later, from the
        // title bar, through shareSelected.
        if (isFromTransmit()) {
            contactList.toggleSelection(clickedContact.getAccountId());
        } else if (hasDownTrace()) {
            // The creator extra may be absent. In that case the creator check below is skipped.
            final String downTraceId = getIntent().getStringExtra("transmit_down_trace");
            String transmitCreator = getIntent().getStringExtra("transmit_down_trace_creator");
            if (!TextUtils.isEmpty(transmitCreator) && transmitCreator.equals(clickedContact.getAccountId())) {
                ToastUtils.showBottomWithDuration(mActivity, "不能将该下转随访转给发起人", Toast.LENGTH_LONG);
                return;
            }

            // -1 means the hospital extra is absent. The same-hospital check also needs locally
            // cached doctor details, so a contact with no local details passes this check.
            int hospitalId = getIntent().getIntExtra("transmit_down_trace_creator_hospital_id", -1);
            DocDetailInfo docDetailInfo = BusinessLogic.getDocDetailInfoFromLocal(clickedContact.getAccountId());
            if (docDetailInfo != null && hospitalId != -1 && hospitalId == docDetailInfo.getHospitalAccountId()) {
                ToastUtils.showBottomWithDuration(mActivity, "无法转回给发起下转的同医院的医生", Toast.LENGTH_LONG);
                return;
            }

            // On success the screen finishes with the launching intent as its result. On failure
            // it stays open with no message.
            AppHelper.transferPatient(mActivity, clickedContact.getAccountId(), clickedContact.getAccountName(),
                    downTraceId, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            finishWithResult();
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {

                        }
                    });
        } else {
            finishWithContact(clickedContact);
        }
    }

    /**
     * Returns the launching intent itself as the result data, so the caller gets back the extras
     * it passed in.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    private void finishWithContact(UserInfo contact) {
        Intent intent = new Intent();
        intent.putExtra("selected_contact", contact);
        // Passes the caller's root view id back unchanged, and only when the caller supplied one.
        if (getIntent() != null && getIntent().hasExtra("select_contact_root_view_id")) {
            intent.putExtra("select_contact_root_view_id", getIntent().getIntExtra("select_contact_root_view_id", -1));
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Converts each selected account id into its single-chat session id and hands the whole list
     * to dispatchTransmit. A null or empty selection only shows a toast and keeps the screen open.
     */
    private void shareSelected() {
        ArrayList<String> ids = contactList.getSelectedIds();

        if (ids == null || ids.isEmpty()) {
            ToastUtils.showBottom(mActivity, "请选择您要分享的好友");
            return;
        }
        ArrayList<String> sessionIds = new ArrayList<>();
        for (String accountId : ids) {
            sessionIds.add(ChatMessageUtils.buildSingleChatSessionId(mActivity, accountId));
        }
        dispatchTransmit(sessionIds);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
