/*
 * Doctor input for the attending role. It sets the hint prefix, search icon and label, and turns
 * adding off, so typing your own account shows a fixed message and intent-supplied doctors are not
 * auto-loaded.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;
import android.view.View;

import com.oblerio.yixin.R;

public class ClinicAccountInput extends DoctorAccountInput {

    public ClinicAccountInput(Activity activity, View rootView, AccountInputListener listener) {
        super(activity, rootView, listener);
    }

    @Override
    protected String getRolePrefix() {
        return "主治";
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
    protected boolean isAddingDisabled() {
        return true;
    }

}
