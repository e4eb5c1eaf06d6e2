/*
 * Creates and fills ChatRoom objects whose concrete class is chosen from the session id through
 * ChatRoomType. getRoomInstance keeps one instance per class name in a synchronized map and clones
 * it on later requests. copyRoom and parse both get an instance that way and then fill it, from
 * another room via copyFields or from JSON via parseInto. Failures while resolving a class yield
 * null rather than an exception.
 */
package com.oblerio.yixin.core.chat.room.factory;

import android.text.TextUtils;

import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatRoomParser {

    /**
     * Keyed by class name; the first instance made for a class is stored here and also returned,
     * and later lookups get clones of it.
     */
    private static Map<String, ChatRoom> roomCache =
            Collections.synchronizedMap(new HashMap<String, ChatRoom>());

    /**
     * Returns null for a null input, for a session id that yields no instance, or when anything
     * throws during copying.
     */
    public static ChatRoom copyRoom(ChatRoom chatRoom) {
        if (chatRoom == null) {
            return null;
        }
        ChatRoom result = null;
        try {
            ChatRoom newRoom = getRoomInstance(chatRoom.getSessionId());
            if (newRoom != null) {
                result = copyFields(newRoom, chatRoom);
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * An empty or null session id gives null; any reflection, cast or clone exception is swallowed
     * and also gives null.
     */
    public static ChatRoom getRoomInstance(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        ChatRoomType chatRoomType = ChatRoomType.getChatType(sessionId);
        ChatRoom newRoom = null;
        try {
            if (roomCache.containsKey(chatRoomType.getClazzName())) {
                ChatRoom room = roomCache.get(chatRoomType.getClazzName());
                newRoom = room.clone();
            } else {
                Class<?> clazz = Class.forName(chatRoomType.getClazzName());
                newRoom = (ChatRoom) clazz.newInstance();
                roomCache.put(chatRoomType.getClazzName(), newRoom);
            }
        } catch (Exception e) {
        }
        return newRoom;
    }

    /**
     * Overwrites newRoom's listed fields with sourceRoom's values and returns newRoom itself;
     * neither argument may be null. The group head image flag is not copied but reset to false.
     */
    public static ChatRoom copyFields(ChatRoom newRoom, ChatRoom sourceRoom) {
        newRoom.setAccountId(sourceRoom.getAccountId());
        newRoom.setSessionId(sourceRoom.getSessionId());
        newRoom.setTopicName(sourceRoom.getTopicName());
        newRoom.setName(sourceRoom.getName());
        newRoom.setImage(sourceRoom.getImage());
        newRoom.setCreator(sourceRoom.getCreator());
        newRoom.setCreateTime(sourceRoom.getCreateTime());
        newRoom.setDescription(sourceRoom.getDescription());
        newRoom.setLatestNotice(sourceRoom.getLatestNotice());
        newRoom.setViewFlag(sourceRoom.getViewFlag());
        newRoom.setInitTime(sourceRoom.getInitTime());
        newRoom.setMsgSyncCompleted(sourceRoom.getMsgSyncCompleted());
        newRoom.setCurrentMsgCheckpoint(sourceRoom.getCurrentMsgCheckpoint());
        newRoom.setLastMsgCheckpoint(sourceRoom.getLastMsgCheckpoint());
        newRoom.setFetchMsgCheckpoint(sourceRoom.getFetchMsgCheckpoint());
        newRoom.setStatus(sourceRoom.getStatus());
        newRoom.setNote(sourceRoom.getNote());
        newRoom.setExt01(sourceRoom.getExt01());
        newRoom.setExt02(sourceRoom.getExt02());
        newRoom.setExt03(sourceRoom.getExt03());
        newRoom.setExt04(sourceRoom.getExt04());
        newRoom.setExt05(sourceRoom.getExt05());
        newRoom.setExt06(sourceRoom.getExt06());
        newRoom.setManager(sourceRoom.getManager());
        newRoom.setUser(sourceRoom.getUser());
        newRoom.setMainAccountId(sourceRoom.getMainAccountId());
        newRoom.setGroupHeadImageCreated(false);
        return newRoom;
    }

    /**
     * The concrete room class is resolved from the JSON's sessionId before any field is read; a
     * missing sessionId becomes an empty string and so returns null.
     */
    public static ChatRoom parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        String sessionId = jsonObject.optString("sessionId");
        ChatRoom chatRoom = getRoomInstance(sessionId);
        if (chatRoom != null) {
            return parseInto(jsonObject, chatRoom);
        }
        return null;
    }

    /**
     * jsonObject must be non-null, and a null room falls back to a plain ChatRoom. The opt getters
     * do not throw on absent keys: they give an empty string for strings and 0 for ints and longs,
     * so absent fields overwrite earlier values with these defaults.
     */
    public static ChatRoom parseInto(JSONObject jsonObject, ChatRoom chatRoom) {
        if (chatRoom == null) {
            chatRoom = new ChatRoom();
        }
        chatRoom.setAccountId(jsonObject.optInt("accountId"));
        chatRoom.setSessionId(jsonObject.optString("sessionId"));
        chatRoom.setTopicName(jsonObject.optString("topicName"));
        chatRoom.setName(jsonObject.optString("name"));
        chatRoom.setImage(jsonObject.optString("image"));
        chatRoom.setCreator(jsonObject.optString("creator"));
        chatRoom.setCreateTime(jsonObject.optLong("createTime"));
        chatRoom.setDescription(jsonObject.optString("description"));
        chatRoom.setLatestNotice(jsonObject.optString("latestNotice"));
        chatRoom.setViewFlag(jsonObject.optInt("viewFlag"));
        chatRoom.setInitTime(jsonObject.optLong("initTime"));
        chatRoom.setMsgSyncCompleted(jsonObject.optInt("msgSyncCompleted"));
        chatRoom.setCurrentMsgCheckpoint(jsonObject.optString("currentMsgCheckpoint"));
        chatRoom.setLastMsgCheckpoint(jsonObject.optString("lastMsgCheckpoint"));
        chatRoom.setFetchMsgCheckpoint(jsonObject.optString("fetchMsgCheckpoint"));
        chatRoom.setStatus(jsonObject.optInt("status"));
        chatRoom.setNote(jsonObject.optString("note"));
        chatRoom.setExt01(jsonObject.optString("ext01"));
        chatRoom.setExt02(jsonObject.optString("ext02"));
        chatRoom.setExt03(jsonObject.optString("ext03"));
        chatRoom.setExt04(jsonObject.optString("ext04"));
        chatRoom.setExt05(jsonObject.optString("ext05"));
        chatRoom.setExt06(jsonObject.optString("ext06"));
        chatRoom.setManager(jsonObject.optString("manager"));
        chatRoom.setUser(jsonObject.optString("user"));
        chatRoom.setMainAccountId(jsonObject.optString("mainAccountId"));
        // Cleared here too, as in copyFields, whatever the JSON holds.
        chatRoom.setGroupHeadImageCreated(false);
        return chatRoom;
    }
}
