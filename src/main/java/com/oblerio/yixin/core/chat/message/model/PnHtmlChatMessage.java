/*
 * Public-number link message whose type is the first PN_HTML type string and whose summary is the
 * shared prefix, a link tag and the title.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageType;

public class PnHtmlChatMessage extends HtmlChatMessage {

    @Override
    public String getMessageType() {
        return ChatMessageType.PN_HTML.getMessageType()[0];
    }
    
    @Override
    public String getLatestMsg(Context context) {
        return getLasestMsgPrefix(context) + "[链接]" + getMessageTitle();
    }
}
