/*
 * Friend variant of UserInfo that adds a display-name rule and a clone that returns the subtype.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

public class FriendInfo extends UserInfo implements Cloneable {

    /**
     * 取昵称
     */
    public String getFriendName() {
        // A non-empty accountName wins; otherwise alias is returned as is, even if it is null or
        // empty.
        if (!TextUtils.isEmpty(accountName))
            return accountName;
        else
            return alias;
    }

    @Override
    public FriendInfo clone() {
        FriendInfo o = null;
        try {
            // If super.clone throws, the stack trace is printed and null is returned, so callers
            // must handle null.
            o = (FriendInfo) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

}
