/*
 * Shared base for contract-apply screens. It offers two BusinessLogic calls keyed by an encrypted
 * path and a check of service packages for a paid one.
 */
package com.oblerio.yixin.clinic.patients;

import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResponseCallback;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.SignedServicePkg;

import java.util.List;

import org.json.JSONObject;

public class BaseContractApplyActivity extends SlideAnimActivity {

    protected void loadContractDetail(String encryptedPath) {
        // The success payload is cast to JSONObject before it is handed on.
        BusinessLogic.acceptResAuthorizeApply(encryptedPath,new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                onDetailLoaded((JSONObject)data);
            }

            public void onDetailLoaded(JSONObject result) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });

    }

    protected void uploadSignature(String encryptedPath, ResponseCallback responseCallback) {
        // The caller's callback receives the upload result directly.
        BusinessLogic.uploadAuthorizedFile(encryptedPath, responseCallback);
    }


    /**
     * Returns true at the first package whose pay flag equals "1", and false for a null or empty
     * list. Calling equals on the constant handles a null flag.
     */
    protected boolean hasPaidPackage(List<SignedServicePkg> packages) {
        if (packages == null || packages.isEmpty()) {
            return false;
        }
        for (SignedServicePkg pkg : packages) {
            if ("1".equals(pkg.getPayFlag())) {
                return true;
            }
        }
        return false;
    }
}
