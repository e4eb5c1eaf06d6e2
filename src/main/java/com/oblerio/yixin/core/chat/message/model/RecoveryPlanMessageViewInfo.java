/*
 * Reuses the health-log chat item for recovery plans by overriding its bind and open hooks.
 * Binding fills the owner name from the JSON body, sets a fixed icon and title, and hides the text
 * line. Opening sends OPEN_RECOVERY_PLAN to the action listener.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.view.View;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryPlanMessageViewInfo extends HealthLogMessageViewInfo{


    @Override
    public MessageViewType getViewType() {
        return MessageViewType.RECOVERY_PLAN;
    }

    @Override
    protected void bindHealthLog(HealthLogViewHolder holder, String message) {
        String ownerName = null;
        try {
            // If the body is not valid JSON the parse throws first, so name, icon, title and text
            // visibility all keep their prior state; a missing "name" shows an empty string.
            JSONObject object = new JSONObject(message);
            ownerName = object.optString("name");
            if (ownerName != null) {
                holder.ownerName.setText(ownerName);
            }
            holder.image.setImageResource(R.drawable.ic_chat_window_item_recovery_plan);
            holder.title.setText("康复计划");
            holder.text.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void openHealthLog(ChatMessage message) {
        if (actionListener != null) {
            actionListener.onAction(ActionType.OPEN_RECOVERY_PLAN, message);
        }
    }

}
