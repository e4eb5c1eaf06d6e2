/*
 * Builds the text encoded in account and group QR codes: a URL from QrCodeUrls.qrCodeUrl that
 * carries a JSON payload.
 */
package com.oblerio.yixin.core.date;

import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.ServiceType;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeContentBuilder {

    /**
     * The format string uses only arguments 1 and 4, so accountType and accountId reach the result
     * only inside the JSON. Example: account "a1" of type 2 gives the qrcode base followed by
     * ?account={"accountId":"a1","accountType":2}.
     */
    public static String buildAccountQrContent(String accountId, int accountType) {
        String type = "account";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountId", accountId);
            jsonObject.put("accountType", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = String.format(QrCodeUrls.qrCodeUrl, type, accountType, accountId, jsonObject.toString());
        return content;
    }

    public static String buildGroupQrContent(String groupId, String friendAccountId, int friendAccountType) {
        String type = "group";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelId", groupId);
            jsonObject.put("friendAccountId", friendAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // The first matching ChatRoomType check picks the service type, falling back to 0. As with
        // accounts, the format string drops this value, and only the type and the JSON appear.
        int serviceType = 0 ;
        if(ChatRoomType.isPeerConsult(groupId)){
        	serviceType = ServiceType.PEER.getType();
        } else if(ChatRoomType.isDownTrace(groupId)){
        	serviceType = ServiceType.DOWN_TRACE.getType();
        } else if(ChatRoomType.isCareHelper(groupId)){
        	serviceType = ServiceType.CARE_HELPER.getType();
        } else {
        	serviceType = 0 ;
        }
        
        String content = String.format(QrCodeUrls.qrCodeUrl, type, serviceType, 0, jsonObject.toString());
        return content;
    }
}
