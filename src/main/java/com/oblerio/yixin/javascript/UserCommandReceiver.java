/*
 * Answers user commands from the page. action dispatches by reflection to a declared two-String
 * method and reports failures as resultCode -1.
 */
package com.oblerio.yixin.javascript;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.YixinApplication;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class UserCommandReceiver extends CommandReceiver {

    @Override
    public void action(String method, String param, String callbackName) {
        try {
            Method action = this.getClass().getDeclaredMethod(method, String.class, String.class);
            action.invoke(this, param, callbackName);
        } catch (Exception e) {
            Map<String, Object> map = new HashMap<String, Object>();
            super.handleCallbackResult(callbackName, -1, e.getMessage(), map);
        }
    }

    /**
     * The page callback gets resultCode 0, an empty errorMsg and data holding accountId and
     * accountName, read from SessionStore with the application context; param is ignored.
     */
    private void getInfo(String param, String callbackName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accountId", SessionStore.getAccountId(YixinApplication.instance));
        map.put("accountName", SessionStore.getSavedAccount(YixinApplication.instance));
        super.handleCallbackResult(callbackName, 0, "", map);
    }

}
