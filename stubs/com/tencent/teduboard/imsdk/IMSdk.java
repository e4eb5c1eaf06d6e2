/*
 * Bridges to the in-process IM manager; removeMessageListener acts only on a handle that
 * addMessageListener returned and ignores anything else.
 */
package com.tencent.teduboard.imsdk;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the whiteboard SDK's bridge to the IM SDK, written over the stand-in IM in
 * com.tencent.imsdk.
 */
public class IMSdk {

    public static Object addMessageListener(final MessageCallback callback) {
        TIMMessageListener listener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                callback.onMessage(new ArrayList<Object>(msgs));
                return false;
            }
        };
        TIMManager.getInstance().addMessageListener(listener);
        return listener;
    }

    public static void removeMessageListener(Object handle) {
        if (handle instanceof TIMMessageListener) {
            TIMManager.getInstance().removeMessageListener((TIMMessageListener) handle);
        }
    }

    public static Object getManager() {
        return TIMManager.getInstance();
    }

    public static Object getConversation(Object manager, String type, String peer) {
        return ((TIMManager) manager).getConversation(TIMConversationType.valueOf(type), peer);
    }
}
