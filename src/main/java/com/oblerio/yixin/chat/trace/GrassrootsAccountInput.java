/*
 * Grassroots doctor input that gates each typed lookup behind a server permission check before the
 * normal base lookup runs. It loads picked contacts by id without the self check done in
 * DoctorAccountInput.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.UserInfo;

import org.json.JSONObject;

public class GrassrootsAccountInput extends DoctorAccountInput {

    public GrassrootsAccountInput(Activity activity, View rootView, AccountInputListener listener) {
        super(activity, rootView, listener);
    }

    @Override
    protected String getRolePrefix() {
        return "基层";
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_create_downtrace_find_doctor;
    }

    @Override
    protected String getSearchLabel() {
        return "查找医生";
    }

    @Override
    protected void lookupAccount(final EditText input, final AccountType type) {

        // Sends an empty first argument and the typed text. progressDialog stays showing until the
        // permission reply or the base lookup dismisses it.
        BusinessLogic.permitDownTraceTo("", input.getText().toString(), new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleAccount((JSONObject) result);
            }

            @Override
            public void onFail(int errorCode, String errorDesc) {
                progressDialog.dismiss();
                ToastUtils.showBottom(activity,"" + errorDesc);
            }

            public void handleAccount(JSONObject info) {
                // A permitFlag of 0, or a missing one, blocks the lookup and shows the server's
                // prompt. Any other value continues to AccountInputBase.lookupAccount, skipping
                // this override so it does not recurse.
                if (info.optInt("permitFlag") == 0) {
                    progressDialog.dismiss();
                    String prompt = info.optString("prompt");
                    ToastUtils.showBottom(activity,"" + prompt);
                } else {
                    GrassrootsAccountInput.super.lookupAccount(input, type);
                }
            }
        });
    }

    @Override
    public void onContactSelected(Intent data) {
        UserInfo contact = (UserInfo) data.getSerializableExtra("selected_contact");
        if (contact != null) {
            loadDoctorInfo(contact.getAccountId());
        }
    }
}
