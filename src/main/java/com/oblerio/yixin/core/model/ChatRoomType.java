/*
 * Maps a session id to its session kind by prefix, and each kind to the full name of its room
 * class in the core.chat.room.model package. getChatType scans the kinds in declaration order and
 * falls back to SINGLE_CHAT. The is helpers each test one prefix and return false for null or
 * empty ids, and the RTAV checks are built on top of those helpers.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

/**
 * The session kinds. A session id starts with its kind's prefix, and each kind names the ChatRoom
 * subclass that shows it.
 */
public enum ChatRoomType {
    /**
     * Each prefix ends with "/", so none is a leading part of another and at most one kind matches
     * an id: "ss/9" does not start with "s/".
     */
    SINGLE_CHAT("s/", "SingleChatRoom"),
    GROUP_CHAT("g/", "GroupChatRoom"),
    PUBLIC_NUMBER("p/", "PublicNumberChatRoom"),
    DOWN_TRACE("t/", "DownTraceChatRoom"),
    CARE_HELPER("h/", "CareHelperChatRoom"),
    PEER_CONSULT("c/", "PeerConsultChatRoom"),
    SIGNED_SERVICE("ss/", "SignedServiceChatRoom"),
    SIGHED_GROUP_CHAT("sg/", "SignedGroupChatRoom"),
    HYBRID_BUS_CHAT("b/", "HybridBusChatRoom"),
    LIVE_CONS("lc/", "LiveConsChatRoom"),
    YUGE_LIVE("l/", "LiveChatRoom");

    private final String prefix;
    private final String clazzName;

    ChatRoomType(String prefix, String simpleClassName) {
        this.prefix = prefix;
        // Only the simple name is given per constant; the package is added here.
        this.clazzName = "com.oblerio.yixin.core.chat.room.model." + simpleClassName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getClazzName() {
        return clazzName;
    }

    /**
     * The kind whose prefix the session id starts with; SINGLE_CHAT when none does.
     */
    public static ChatRoomType getChatType(String sessionId) {
        // An unknown prefix also falls back: "x/1" yields SINGLE_CHAT, although
        // isSingleChat("x/1") is false.
        if (!TextUtils.isEmpty(sessionId)) {
            for (ChatRoomType type : values()) {
                if (sessionId.startsWith(type.prefix)) {
                    return type;
                }
            }
        }
        return SINGLE_CHAT;
    }

    private static boolean is(String sessionId, ChatRoomType type) {
        return !TextUtils.isEmpty(sessionId) && sessionId.startsWith(type.prefix);
    }

    public static boolean isSingleChat(String sessionId) {
        return is(sessionId, SINGLE_CHAT);
    }

    public static boolean isGroupChat(String sessionId) {
        return is(sessionId, GROUP_CHAT);
    }

    public static boolean isPublicNumber(String sessionId) {
        return is(sessionId, PUBLIC_NUMBER);
    }

    public static boolean isDownTrace(String sessionId) {
        return is(sessionId, DOWN_TRACE);
    }

    public static boolean isCareHelper(String sessionId) {
        return is(sessionId, CARE_HELPER);
    }

    public static boolean isPeerConsult(String sessionId) {
        return is(sessionId, PEER_CONSULT);
    }

    public static boolean isSignedService(String sessionId) {
        return is(sessionId, SIGNED_SERVICE);
    }

    public static boolean isSignedGroupChat(String sessionId) {
        return is(sessionId, SIGHED_GROUP_CHAT);
    }

    public static boolean isHybridBusChatRoom(String sessionId) {
        return is(sessionId, HYBRID_BUS_CHAT);
    }

    public static boolean isLiveConsChatRoom(String sessionId) {
        return is(sessionId, LIVE_CONS);
    }

    public static boolean isLiveStream(String sessionId) {
        return is(sessionId, YUGE_LIVE);
    }

    /**
     * The service sessions: down trace, care helper and peer consult (ServiceType).
     */
    public static boolean isServiceChatRoom(String sessionId) {
        return isDownTrace(sessionId) || isCareHelper(sessionId) || isPeerConsult(sessionId);
    }

    public static boolean isSupportSingleRTAV(String sessionId) {
        return isSingleChat(sessionId) || isSignedService(sessionId);
    }

    /**
     * Service rooms count as group rooms here, so down trace, care helper and peer consult ids
     * pass.
     */
    public static boolean isSupportGroupRTAV(String sessionId) {
        return isGroupChat(sessionId) || isSignedGroupChat(sessionId) || isLiveConsChatRoom(sessionId)
                || isServiceChatRoom(sessionId);
    }

    public static boolean isSupportRTAV(String sessionId) {
        return isSupportSingleRTAV(sessionId) || isSupportGroupRTAV(sessionId);
    }

    /**
     * Gives the same answer as isSupportRTAV for every id.
     */
    public static boolean isNeedAddRTAVFunc(String sessionId) {
        return isSupportRTAV(sessionId);
    }
}
