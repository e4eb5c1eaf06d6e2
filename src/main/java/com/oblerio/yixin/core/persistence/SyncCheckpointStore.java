/*
 * Keeps sync checkpoint strings in CacheStore so a later sync can resume from where the last one
 * stopped. Session and friend-request checkpoints are keyed by the account id that SessionStore
 * reports at each call, while message checkpoints are keyed by session id alone. Checkpoints
 * default to "" when none is stored.
 */
package com.oblerio.yixin.core.persistence;

import android.content.Context;

import com.oblerio.yixin.common.SessionStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步数据校验码 数据处理类
 */
public class SyncCheckpointStore {

    private CacheStore pref;
    private Context context;

    public SyncCheckpointStore(Context context) {
        this.context = context;
        // Reuses CacheStore's shared instance, so every SyncCheckpointStore writes to the same
        // store.
        pref = CacheStore.getInstance(context);
    }

    /**
     * 设置当前最后同步的一次本地SESSION数据校验码
     *
     * @param checkpoint
     */
    public void setCurrentSessionSyncCheckpoint(String checkpoint) {
        String userName = SessionStore.getAccountId(context);
        // The account id is read on every call, so switching accounts switches which checkpoint is
        // used.
        pref.putString(userName + "_current_session_sync_checkpoint", checkpoint);
    }

    /**
     * 获得当前最后同步的一次本地SESSION数据校验码
     */
    public String getCurrentSessionSyncCheckpoint() {
        String userName = SessionStore.getAccountId(context);
        return pref.getString(userName + "_current_session_sync_checkpoint", "");
    }

    /**
     * 设置当前最后同步的一次本地MESSAGE数据校验码
     *
     * @param checkpoint
     */
    public void setCurrentMessageSyncCheckpoint(String sessionId, String checkpoint) {
        // Keyed by session id only, with no account prefix.
        pref.putString(sessionId + "_current_message_sync_checkpoint", checkpoint);
    }

    /**
     * 设置当前最后同步的一次本地MESSAGE数据校验码
     * @param map  map.key = sessionId   map.values = checkpoint
     */
    public void setCurrentMessageSyncCheckpoints(Map<String, String> map) {
        // A null or empty map writes nothing.
        if(map == null || map.isEmpty()){
            return;
        }
        Map<String, Object> maps = new HashMap<String, Object>();
        for(Map.Entry<String, String> temp : map.entrySet()){
            String key = temp.getKey();
            String value = temp.getValue();
            // Builds the same key format as setCurrentMessageSyncCheckpoint, so
            // getCurrentMessageSyncCheckpoint reads these values back.
            maps.put(key+"_current_message_sync_checkpoint", value);
        }
        // Writes every entry through one batch call instead of one write per session.
        pref.putStringBatchly(maps);
    }

    /**
     * 获得当前最后同步的一次本地MESSAGE数据校验码
     *
     * @param sessionId 会话ID
     */
    public String getCurrentMessageSyncCheckpoint(String sessionId) {
        return pref.getString(sessionId + "_current_message_sync_checkpoint", "");
    }

    /**
     * 设置当前最后同步的一次本地添加好友数据校验码
     * @param checkpoint
     */
    public void setAddFriendRequestSyncCheckpoint(String checkpoint){
        String userName = SessionStore.getAccountId(context);
        // Prefixed with the current account id, like the session checkpoint.
        pref.putString(userName + "_add_friend_request_sync_checkpoint", checkpoint);
    }

    /**
     * 获得当前最后同步的一次本地添加好友数据校验码
     */
    public String getAddFriendRequestSyncCheckpoint(){
        String userName = SessionStore.getAccountId(context);
        return pref.getString(userName + "_add_friend_request_sync_checkpoint", "");
    }
}
