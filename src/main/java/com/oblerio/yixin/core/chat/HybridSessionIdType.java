package com.oblerio.yixin.core.chat;

import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.YixinApplication;

public enum HybridSessionIdType {
    P2P("p2p") {
        @Override
        public String createSessionId(String sessionIdPrefix, String[] targetIds) {
            String receiverId = targetIds[0];
            String senderId = SessionStore.getAccountId(YixinApplication.instance);

            boolean senderFirst = Long.parseLong(senderId) < Long.parseLong(receiverId);
            String sessionIdSuffix = senderFirst ? senderId + "_" + receiverId : receiverId + "_" + senderId;
            return sessionIdPrefix.concat(sessionIdSuffix);
        }

        @Override
        public String getTargetAccountId(String sessionId) {
            // Takes the text after the last slash and returns the first part that differs from the
            // current account. It returns null when every part matches, e.g. "x/5_5" for account
            // 5.
            String suffix = sessionId.substring(sessionId.lastIndexOf("/") + 1);
            String[] split = suffix.split("_");

            if (split != null) {
                for (int i = 0; i < split.length; i++) {
                    if (!split[i].equals(SessionStore.getAccountId(YixinApplication.instance))) {
                        return split[i];
                    }
                }
            }
            return null;
        }
    };

    private String type;

    HybridSessionIdType(String type) {
        this.type = type;
    }


    /**
     * Returns null for empty input or for a type string that matches no constant.
     */
    public static HybridSessionIdType getHybridSessionIdType(String strType) {
        if (TextUtils.isEmpty(strType)) {
            return null;
        }
        for (HybridSessionIdType bizType : values()) {
            if (bizType.type.equals(strType)) {
                return bizType;
            }
        }
        return null;
    }

    public abstract String createSessionId(String sessionIdPrefix, String[] targetIds);

    public abstract String getTargetAccountId(String sessionId);

}
