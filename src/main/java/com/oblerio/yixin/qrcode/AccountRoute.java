/*
 * Opens the screen for an account named in a JSON payload holding accountType and accountId. A
 * public number account goes to its detail page. A user or doctor account goes to adding a
 * contracted patient when isAddContractedPatient is true, and otherwise to the friend info page.
 * Other account types, and payloads that fail to parse, do nothing.
 */
package com.oblerio.yixin.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.clinic.patients.AddContractedPatientActivity;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.pn.PublicNumberUtils;

import org.json.JSONObject;

public class AccountRoute extends Route {

    public AccountRoute(String payload) {
        super(payload);
    }

    @Override
    public void execute(Context context, Intent sourceIntent) {
        Intent intent = new Intent();
        try {
            JSONObject jsonObject = new JSONObject(getPayload());
            int accountType = jsonObject.optInt("accountType");
            if (accountType == (AccountType.PUBLIC_NUMBER).ordinal()) {
                // The cast needs an Activity context; a failing cast is swallowed by the empty
                // catch.
                PublicNumberUtils.startPublicNumberDetailActivity((Activity) context, jsonObject
                        .optString("accountId"));
            } else if (accountType == (AccountType.USER).ordinal() || accountType == (AccountType.DOCTOR).ordinal()) {
                boolean isAddContracedPatient = jsonObject.optBoolean("isAddContractedPatient");
                if (isAddContracedPatient) {
                    intent.putExtra("accountId", jsonObject.optString("accountId"));
                    intent.putExtra("accountType", jsonObject.optInt("accountType"));
                    intent.setClass(context, AddContractedPatientActivity.class);
                    context.startActivity(intent);
                } else {
                    ActivityUtils.startFriendInfoDetailActivity(context, jsonObject.optString("accountId"),
                            jsonObject.optInt("accountType"), 0);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getType() {
        // Shares the value 2 with ChatRoomRoute.
        return 2;
    }
}
