package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent's IM SDK (a cloud service): groups, logins and messages live in this
 * process only.
 */
public class TIMManager {

    private static final TIMManager instance = new TIMManager();
    private final List<TIMMessageListener> listeners = new ArrayList<>();
    private String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (identifier == null || identifier.isEmpty()) {
            callBack.onError(6017, "invalid identifier");
            return;
        }
        loginUser = identifier;
        callBack.onSuccess();
    }

    public void logout(TIMCallBack callBack) {
        loginUser = null;
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /** There is one login per process, so a sent message reaches no other listener here. */
    void deliver(TIMConversation conversation, TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        if (loginUser == null) {
            callBack.onError(6014, "not logged in");
            return;
        }
        if (conversation.getType() == TIMConversationType.Group
                && !TIMGroupManager.getInstance().isMember(conversation.getPeer(), loginUser)) {
            callBack.onError(10007, "not a group member");
            return;
        }
        msg.setSender(loginUser);
        msg.setConversation(conversation);
        callBack.onSuccess(msg);
    }

    /** Hands messages that arrive from the cloud to the listeners, newest listener last. */
    public void onReceive(List<TIMMessage> msgs) {
        for (TIMMessageListener listener : new ArrayList<>(listeners)) {
            listener.onNewMessages(msgs);
        }
    }
}
