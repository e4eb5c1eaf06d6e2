/*
 * Lets a doctor pick one colleague from their signed teams and request that all of their signed
 * patients be handed over. onCreate builds the single-select list panel before it loads the teams,
 * so the load callback always has a panel to fill. Team members are merged without duplicates and
 * the current account is removed. Tapping a row asks for confirmation, then sends the transfer
 * request and closes the screen on success.
 */
package com.oblerio.yixin.clinic.patients;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.contact.ContactListPanel;
import com.oblerio.yixin.core.model.SignedGroup;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 转交签约患者给同团队成员
 */
public class TransferContractedPatientActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds the members shown; onItemClick reads its contacts list by tap position.
     */
    private ContactListPanel memberListAdapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_contracted_patient);

        initTitleBar();

        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        memberListAdapter = new ContactListPanel(mActivity);
        initList();

        loadGroups();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("选择转交给的同团队医生");
        titleBar.alignTitleLeft();
    }

    private void initList() {
        memberListAdapter.setOnItemClickListener(this);
        memberListAdapter.setMultiSelectMode(false);
    }

    private void loadGroups() {
        BusinessLogic.fetchSignedGroups(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to a list of SignedGroup without a check, so the callback
                // must deliver that type. The same message is shown when there are no groups and
                // when no other members remain.
                handleGroups((List<SignedGroup>)result);
            }

            @Override
            public void onFail(int status, String msg) {
                ToastUtils.showBottom(mActivity, "获取签约团队成员失败，请稍后再试");
            }

            public void handleGroups(List<SignedGroup> result) {
                if(result != null && !result.isEmpty()) {
                    List<UserInfo> memberList = collectMembers(result);
                    if (memberList != null && !memberList.isEmpty()) {
                        memberListAdapter.addContacts(memberList);
                        memberListAdapter.refresh();
                    } else {
                        ToastUtils.showBottom(mActivity, "暂无签约团队，不能转交");
                    }
                } else {
                    ToastUtils.showBottom(mActivity, "暂无签约团队，不能转交");
                }
            }
        });

    }

    /**
     * Merges the members of all groups keyed by account id, so someone in two groups appears once,
     * with the later group's entry winning. Returns null only when no group has any member; after
     * the current account is removed, the list can be empty. For example, groups {1,2} and {2,3}
     * with the user as 1 give {2,3}. The order follows the HashMap and is not fixed.
     */
    private List<UserInfo> collectMembers(List<SignedGroup> groups) {
        Map<String, UserInfo> memberMap = new HashMap<>();

        for(SignedGroup group : groups) {
            for(UserInfo info : group.getMembList()) {
                memberMap.put(info.getAccountId(), info);
            }
        }

        if(memberMap.isEmpty()) {
            return null;
        }

        String myAccountId = SessionStore.getAccountId(mActivity);
        memberMap.remove(myAccountId);

        List<UserInfo> result = new ArrayList<>();
        for(UserInfo u : memberMap.values()) {
            result.add(u);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the panel's contacts list being in the same order as the rows shown.
        UserInfo user = memberListAdapter.getContacts().get(position);
        if(user == null) {
            return;
        }
        confirmTransfer(user.getAccountId(), user.getUserName());
    }

    /**
     * Sends only the chosen colleague's account id. The spinner stays until a callback dismisses
     * it, and success shows a toast and closes the screen.
     */
    private void requestTransfer(String accountId) {
        loadingDialog.show();
        BusinessLogic.applySignedTransfer(accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleTransferSuccess((JSONObject)response);
            }

            @Override
            public void onFail(int status, String msg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "转交失败，请稍后再试" : msg);
            }

            public void handleTransferSuccess(JSONObject result) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "申请成功");
                finish();
            }
        });
    }

    /**
     * accountId is final so the click handler can use it; the negative button gets no handler.
     */
    private void confirmTransfer(final String accountId, String userName) {
        String message = "您将要把您的所有签约患者转交给 [" + userName + "] 医生，是否确定？";
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTransfer(accountId);
            }
        }, null);
    }
}
