/*
 * Patient form variant: supplies the "患者" role name used in hints and messages, the find-patient
 * icon, the search label and the account type the base form asks for.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.AccountType;

public class PatientInfoForm extends AbstractPatientInfoForm{

    public PatientInfoForm(Activity activity, AccountInputListener listener) {
        super(activity, listener);
    }

    @Override
    protected String getRoleName(){
        return "患者";

    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_create_downtrace_find_patient;
    }

    @Override
    protected String getSearchLabel() {
        return "查找患者";
    }

    @Override
    protected AccountType getAccountType() {
        return AccountType.DOCTOR;
    }
}
