/*
 * Opens the chat room info screen with the channelId and friendAccountId from the JSON payload; a
 * missing key gives an empty string, and a payload that is not JSON starts nothing.
 */
package com.oblerio.yixin.qrcode;

import android.content.Context;
import android.content.Intent;

import com.oblerio.yixin.chat.ChatRoomInfoDetailActivity;

import org.json.JSONObject;

public class ChatRoomRoute extends Route {

    public ChatRoomRoute(String payload) {
        super(payload);
    }

    @Override
    public void execute(Context context, Intent sourceIntent) {
        Intent intent = new Intent(context, ChatRoomInfoDetailActivity.class);
        try {
            JSONObject jsonObject = new JSONObject(getPayload());
            intent.putExtra("channelId", jsonObject.optString("channelId"));
            intent.putExtra("friendAccountId", jsonObject.optString("friendAccountId"));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public int getType() {
        // Same type value as AccountRoute.
        return 2;
    }
}
