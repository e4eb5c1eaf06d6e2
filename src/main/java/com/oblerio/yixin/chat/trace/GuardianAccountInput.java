/*
 * Guardian-side input with its own role name, an empty search label and an icon id of -1. Its
 * showSelfSelectError builds the message from getRolePrefix and getRoleName, and all other
 * behaviour comes from AbstractPatientInfoForm.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;

import com.oblerio.yixin.common.utils.ToastUtils;

public class GuardianAccountInput extends AbstractPatientInfoForm {
    public GuardianAccountInput(Activity activity, AccountInputListener listener) {
        super(activity, listener);
    }

    @Override
    protected String getRoleName() {
        return "看护对象";
    }

    @Override
    protected void showSelfSelectError() {
        ToastUtils.showBottom(activity,"不能选择自己作为" + getRolePrefix() + getRoleName());
    }

    @Override
    protected int getIconResId() {
        return -1;
    }

    @Override
    protected String getSearchLabel() {
        return "";
    }

}
