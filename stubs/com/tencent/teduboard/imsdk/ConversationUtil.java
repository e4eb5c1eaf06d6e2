/*
 * Casts untyped handles to the in-process IM types; send results reach the callback's
 * onDownloadFailed or onDownloadSucceeded.
 */
package com.tencent.teduboard.imsdk;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

/**
 * Stand-in for the whiteboard SDK's bridge to the IM SDK, written over the stand-in IM in
 * com.tencent.imsdk.
 */
public class ConversationUtil {

    public static Object getType(Object conversation) {
        return conversation == null ? null : ((TIMConversation) conversation).getType();
    }

    public static String getPeer(Object conversation) {
        return conversation == null ? null : ((TIMConversation) conversation).getPeer();
    }

    public static void sendMessage(Object conversation, Object message, final MessageCallback callback) {
        ((TIMConversation) conversation).sendMessage((TIMMessage) message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                callback.onDownloadFailed(code, desc);
            }

            @Override
            public void onSuccess(TIMMessage value) {
                callback.onDownloadSucceeded();
            }
        });
    }
}
