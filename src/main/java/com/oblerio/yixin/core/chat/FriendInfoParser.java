/*
 * Turns a JSON object into a FriendInfo by cloning a shared blank template and copying seven
 * fields with the opt getters, so a missing string key gives an empty string and a missing int key
 * gives 0.
 */
package com.oblerio.yixin.core.chat;

import com.oblerio.yixin.core.model.FriendInfo;

import org.json.JSONObject;

public class FriendInfoParser {

    private static FriendInfo template = new FriendInfo();

    public static FriendInfo parseFriendInfo(JSONObject data) {
        // The template is never changed here, so each clone starts out blank.
        FriendInfo friend = template.clone();
        friend.setAccountName(data.optString("accountName"));
        friend.setAccountFuncDesc(data.optString("accountFuncDesc"));
        friend.setAccountId(data.optString("accountId"));
        friend.setAccountImage(data.optString("accountImage"));
        friend.setAccountType(data.optInt("accountType"));
        friend.setAlias(data.optString("alias"));
        friend.setStatus(data.optInt("status"));
        return friend;
    }
}
