package com.oblerio.yixin.core;

import android.content.Context;

import java.sql.SQLException;

import com.j256.ormlite.sqlcipher.android.apptools.OpenHelperManager;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.persistence.DatabaseHelper;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

/**
 * 业务逻辑入口：本地数据库的读写，以及向服务器发出的请求。
 * 网络请求在后台完成，结果通过回调返回主线程。
 */
public class BusinessLogic {

    private static final String TAG = "BusinessLogic";

    private static Context appContext;
    private static DatabaseHelper databaseHelper;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // 新的应用实例打开它自己的数据库
        synchronized (BusinessLogic.class) {
            if (databaseHelper != null) {
                OpenHelperManager.setHelper(null);
                databaseHelper = null;
            }
        }
    }

    /** 当前的数据库，第一次使用时打开 */
    static synchronized DatabaseHelper db() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * 旧版本的未加密数据库迁移到新数据库，只保留当前账号的用户信息
     */
    public static void migrateOldDatabase(Context context) {
        DatabaseHelper helper = new EncryptDatabaseUpgrader(context).upgradeToEncryptedDatabase();
        if (helper != null) {
            synchronized (BusinessLogic.class) {
                databaseHelper = helper;
            }
            NoEncryptCorePref.getInstance(context).setNoEncryptDatabase(false);
        }
    }

    // ---------- 本地数据：用户 ----------

    private static <T> T first(java.util.List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public static com.oblerio.yixin.core.model.UserInfo getUserInfo(String accountId) {
        return getUserInfoFromLocal(accountId);
    }

    public static com.oblerio.yixin.core.model.UserInfo getUserInfoFromLocal(String accountId) {
        if (accountId == null) {
            return null;
        }
        try {
            return first(db().getUserInfoDao().queryForEq("accountId", accountId));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getUserInfo", e);
            return null;
        }
    }

    public static java.util.Map<String, com.oblerio.yixin.core.model.UserInfo> getUserInfoMapFromLocal(String[] accountIds) {
        java.util.Map<String, com.oblerio.yixin.core.model.UserInfo> map = new java.util.HashMap<>();
        for (String accountId : accountIds) {
            com.oblerio.yixin.core.model.UserInfo info = getUserInfoFromLocal(accountId);
            if (info != null) {
                map.put(accountId, info);
            }
        }
        return map;
    }

    /** 按 accountId 新增或替换 */
    public static void saveUserInfo(com.oblerio.yixin.core.model.UserInfo userInfo) {
        if (userInfo == null || userInfo.getAccountId() == null) {
            return;
        }
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.UserInfo, Integer> builder = db().getUserInfoDao().deleteBuilder();
            builder.where().eq("accountId", userInfo.getAccountId());
            builder.delete();
            db().getUserInfoDao().create(userInfo);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveUserInfo", e);
        }
    }

    public static void saveUserInfos(java.util.List<com.oblerio.yixin.core.model.UserInfo> userInfos) {
        if (userInfos != null) {
            for (com.oblerio.yixin.core.model.UserInfo info : userInfos) {
                saveUserInfo(info);
            }
        }
    }

    // ---------- 本地数据：会话 ----------

    public static com.oblerio.yixin.core.model.ChatRoom getChatRoom(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        try {
            return first(db().getChatRoomDao().queryForEq("sessionId", sessionId));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getChatRoom", e);
            return null;
        }
    }

    /** 在后台读出会话，结果在主线程回调；不存在时 onSuccess(null) */
    public static void getChatRoom(final String sessionId, final com.oblerio.yixin.common.callback.ResultCallback callback) {
        runInBackground(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                return getChatRoom(sessionId);
            }
        }, callback);
    }

    public static void getChatRoomAsync(String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        getChatRoom(sessionId, callback);
    }

    /** 按 sessionId 新增或替换 */
    public static void saveChatRoom(com.oblerio.yixin.core.model.ChatRoom chatRoom) {
        if (chatRoom == null || chatRoom.getSessionId() == null) {
            return;
        }
        try {
            com.oblerio.yixin.core.model.ChatRoom old = getChatRoom(chatRoom.getSessionId());
            if (old != null) {
                chatRoom.setId(old.getId());
            }
            db().getChatRoomDao().createOrUpdate(chatRoom);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveChatRoom", e);
        }
    }

    public static void saveChatRooms(java.util.List<com.oblerio.yixin.core.model.ChatRoom> chatRooms) {
        if (chatRooms != null) {
            for (com.oblerio.yixin.core.model.ChatRoom room : chatRooms) {
                saveChatRoom(room);
            }
        }
    }

    public static void updateChatRoom(com.oblerio.yixin.core.model.ChatRoom chatRoom) {
        saveChatRoom(chatRoom);
    }

    public static void updateChatRooms(java.util.List<com.oblerio.yixin.core.model.ChatRoom> chatRooms) {
        saveChatRooms(chatRooms);
    }

    /** 删除会话及其消息 */
    public static void removeChatRoom(String sessionId) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.ChatRoom, Integer> builder = db().getChatRoomDao().deleteBuilder();
            builder.where().eq("sessionId", sessionId);
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "removeChatRoom", e);
        }
        deleteSessionMessages(sessionId);
    }

    public static java.util.List<com.oblerio.yixin.core.model.ChatRoom> getAllChatRooms() {
        try {
            return db().getChatRoomDao().queryForAll();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getAllChatRooms", e);
            return new java.util.ArrayList<>();
        }
    }

    public static java.util.List<com.oblerio.yixin.core.model.ChatRoom> getChatRoomsByType(com.oblerio.yixin.core.model.ChatRoomType type) {
        java.util.List<com.oblerio.yixin.core.model.ChatRoom> rooms = new java.util.ArrayList<>();
        for (com.oblerio.yixin.core.model.ChatRoom room : getAllChatRooms()) {
            if (room.getSessionId() != null && room.getSessionId().startsWith(type.getPrefix())) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    public static java.util.List<String> getAllSessionIds() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (com.oblerio.yixin.core.model.ChatRoom room : getAllChatRooms()) {
            ids.add(room.getSessionId());
        }
        return ids;
    }

    /** 各类会话的未读消息数之和；没有给出类型时统计所有类型 */
    public static java.util.Map<com.oblerio.yixin.core.model.ChatRoomType, Integer> getUnreadCountMap(com.oblerio.yixin.core.model.ChatRoomType[] types) {
        if (types == null || types.length == 0) {
            types = com.oblerio.yixin.core.model.ChatRoomType.values();
        }
        java.util.Map<com.oblerio.yixin.core.model.ChatRoomType, Integer> counts = new java.util.HashMap<>();
        for (com.oblerio.yixin.core.model.ChatRoomType type : types) {
            counts.put(type, 0);
        }
        for (com.oblerio.yixin.core.model.ChatRoom room : getAllChatRooms()) {
            for (com.oblerio.yixin.core.model.ChatRoomType type : types) {
                if (room.getSessionId() != null && room.getSessionId().startsWith(type.getPrefix())) {
                    counts.put(type, counts.get(type) + room.getUnreadMessageCount());
                    break;
                }
            }
        }
        return counts;
    }

    public static int getTotalUnreadCount() {
        int total = 0;
        for (com.oblerio.yixin.core.model.ChatRoom room : getAllChatRooms()) {
            total += room.getUnreadMessageCount();
        }
        return total;
    }

    // ---------- 本地数据：消息 ----------

    /** 按 messageId（没有时按 requestId）新增或替换 */
    public static void saveChatMessage(com.oblerio.yixin.core.model.ChatMessage message) {
        if (message == null) {
            return;
        }
        try {
            com.oblerio.yixin.core.model.ChatMessage old = null;
            if (message.getMessageId() != null) {
                old = first(db().getChatMessageDao().queryForEq("messageId", message.getMessageId()));
            }
            if (old == null && message.getRequestId() != null) {
                old = getMessageByRequestId(message.getRequestId());
            }
            if (old != null) {
                message.setId(old.getId());
            }
            db().getChatMessageDao().createOrUpdate(message);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveChatMessage", e);
        }
    }

    /**
     * 会话中按时间倒序跳过 offset 条后的 limit 条消息，按时间正序返回；messageTypes 不为空时只取这些类型
     */
    public static java.util.List<com.oblerio.yixin.core.model.ChatMessage> getChatMessages(String sessionId, int offset, int limit, String[] messageTypes) {
        try {
            com.j256.ormlite.stmt.QueryBuilder<com.oblerio.yixin.core.model.ChatMessage, Integer> builder = db().getChatMessageDao().queryBuilder();
            com.j256.ormlite.stmt.Where<com.oblerio.yixin.core.model.ChatMessage, Integer> where = builder.where().eq("sessionId", sessionId);
            if (messageTypes != null && messageTypes.length > 0) {
                where.and().in("messageType", (Object[]) messageTypes);
            }
            builder.orderBy("createTime", false).offset((long) offset).limit((long) limit);
            java.util.List<com.oblerio.yixin.core.model.ChatMessage> messages = builder.query();
            java.util.Collections.reverse(messages);
            return messages;
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getChatMessages", e);
            return new java.util.ArrayList<>();
        }
    }

    public static com.oblerio.yixin.core.model.ChatMessage getMessageByRequestId(String requestId) {
        try {
            return first(db().getChatMessageDao().queryForEq("requestId", requestId));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getMessageByRequestId", e);
            return null;
        }
    }

    /** 删除并返回被删的消息，没有时返回 null */
    public static com.oblerio.yixin.core.model.ChatMessage deleteMessageByMessageId(String messageId) {
        try {
            com.oblerio.yixin.core.model.ChatMessage message = first(db().getChatMessageDao().queryForEq("messageId", messageId));
            if (message != null) {
                db().getChatMessageDao().delete(message);
            }
            return message;
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteMessageByMessageId", e);
            return null;
        }
    }

    public static com.oblerio.yixin.core.model.ChatMessage getLatestMessage(String sessionId) {
        return first(getChatMessages(sessionId, 0, 1, null));
    }

    public static void deleteSessionMessages(String sessionId) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.ChatMessage, Integer> builder = db().getChatMessageDao().deleteBuilder();
            builder.where().eq("sessionId", sessionId);
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteSessionMessages", e);
        }
    }

    // ---------- 本地数据：配置、通知、好友请求 ----------

    /** 服务器下发的配置项（如某功能页的网址），没有时为 null */
    public static String getSystemConfigFromLocal(com.oblerio.yixin.core.model.SystemConfigEnum config) {
        try {
            com.oblerio.yixin.core.model.SystemConfig item = first(db().getSystemConfigDao().queryForEq("name", config.getName()));
            return item == null ? null : item.getValue();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getSystemConfigFromLocal", e);
            return null;
        }
    }

    public static String getConfigValue(com.oblerio.yixin.core.model.SystemConfigEnum config) {
        return getSystemConfigFromLocal(config);
    }

    public static void saveNotification(com.oblerio.yixin.core.model.Notification notification) {
        try {
            db().getNotificationDao().create(notification);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveNotification", e);
        }
    }

    /** 同一 requestId 只存一次，返回是否是新的请求 */
    public static boolean saveAddFriendRequest(com.oblerio.yixin.core.model.AddFriendRequest request) {
        try {
            if (request.getRequestId() != null
                    && !db().getAddFriendRequestDao().queryForEq("requestId", request.getRequestId()).isEmpty()) {
                return false;
            }
            db().getAddFriendRequestDao().create(request);
            return true;
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveAddFriendRequest", e);
            return false;
        }
    }

    /** 医生的认证通过后，本地的医生信息记为已认证 */
    public static void markSelfAuthenticated() {
        try {
            com.oblerio.yixin.core.model.DocDetailInfo info = first(db().getDocDetailInfoDao().queryForEq("accountId",
                    com.oblerio.yixin.common.SessionStore.getAccountId(appContext)));
            if (info != null) {
                info.setAuthentication(1);
                db().getDocDetailInfoDao().update(info);
            }
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "markSelfAuthenticated", e);
        }
    }

    // ---------- 本地数据：任务埋点 ----------

    public static com.oblerio.yixin.core.model.MissionData getMissionDataByType(com.oblerio.yixin.core.model.MissionDataType type) {
        try {
            return first(db().getMissionDataDao().queryForEq("eventId", type.getEventId()));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getMissionDataByType", e);
            return null;
        }
    }

    public static void saveMissionDataLocally(com.oblerio.yixin.core.model.MissionData data) {
        try {
            db().getMissionDataDao().createOrUpdate(data);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveMissionDataLocally", e);
        }
    }

    public static java.util.List<com.oblerio.yixin.core.model.MissionData> getTodayMissionData() {
        try {
            return db().getMissionDataDao().queryForAll();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getTodayMissionData", e);
            return new java.util.ArrayList<>();
        }
    }

    public static void deleteMissionDataByType(com.oblerio.yixin.core.model.MissionDataType type) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.MissionData, Integer> builder = db().getMissionDataDao().deleteBuilder();
            builder.where().eq("eventId", type.getEventId());
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteMissionDataByType", e);
        }
    }

    // ---------- 本地数据：搜索历史 ----------

    /** 该类搜索的历史，最近的在前 */
    public static java.util.List<com.oblerio.yixin.core.model.SearchHistory> getSearchHistory(com.oblerio.yixin.core.model.SearchHistory.SearchType type) {
        try {
            return db().getSearchHistoryDao().queryBuilder().orderBy("id", false).where().eq("type", type).query();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getSearchHistory", e);
            return new java.util.ArrayList<>();
        }
    }

    /** 同类型同关键字的旧记录先删掉，新记录排到最前 */
    public static void addOrUpdateSearchHistory(com.oblerio.yixin.core.model.SearchHistory history) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.SearchHistory, Integer> builder = db().getSearchHistoryDao().deleteBuilder();
            builder.where().eq("type", history.getType()).and().eq("keyWord", history.getKeyWord());
            builder.delete();
            db().getSearchHistoryDao().create(history);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "addOrUpdateSearchHistory", e);
        }
    }

    public static void deleteSearchHistory(com.oblerio.yixin.core.model.SearchHistory history) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.SearchHistory, Integer> builder = db().getSearchHistoryDao().deleteBuilder();
            builder.where().eq("type", history.getType()).and().eq("keyWord", history.getKeyWord());
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteSearchHistory", e);
        }
    }

    public static void deleteAllSearchHistory(com.oblerio.yixin.core.model.SearchHistory.SearchType type) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.SearchHistory, Integer> builder = db().getSearchHistoryDao().deleteBuilder();
            builder.where().eq("type", type);
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteAllSearchHistory", e);
        }
    }

    // ---------- 本地数据：首页快捷图标 ----------

    /** 服务器下发的快捷图标分组（含各组的图标），以 JSON 保存 */
    private static final String KEY_SHORTCUT_GROUPS = "landing_shortcut_groups";

    /** 图标的本地状态（顺序、是否在首页）按 id 存在数据表中 */
    private static java.util.Map<Integer, com.oblerio.yixin.core.model.LandingPageShortCut> localShortcuts() {
        java.util.Map<Integer, com.oblerio.yixin.core.model.LandingPageShortCut> map = new java.util.HashMap<>();
        try {
            for (com.oblerio.yixin.core.model.LandingPageShortCut shortCut : db().getLandingPageShortCutDao().queryForAll()) {
                map.put(shortCut.getId(), shortCut);
            }
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "localShortcuts", e);
        }
        return map;
    }

    /** 各分组及其图标，组内按 groupOrder 排列；图标用数据表中的本地状态 */
    public static java.util.List<com.oblerio.yixin.core.model.LandingPageShortCutGroup> getLocalShortcutGroups() {
        String json = com.oblerio.yixin.core.persistence.CoreDataPref.getInstance(appContext).getString(KEY_SHORTCUT_GROUPS, "");
        java.util.List<com.oblerio.yixin.core.model.LandingPageShortCutGroup> groups = new java.util.ArrayList<>();
        if (android.text.TextUtils.isEmpty(json)) {
            return groups;
        }
        java.util.Map<Integer, com.oblerio.yixin.core.model.LandingPageShortCut> local = localShortcuts();
        for (com.oblerio.yixin.core.model.LandingPageShortCutGroup group
                : com.alibaba.fastjson.JSON.parseArray(json, com.oblerio.yixin.core.model.LandingPageShortCutGroup.class)) {
            java.util.List<com.oblerio.yixin.core.model.LandingPageShortCut> list = new java.util.ArrayList<>();
            if (group.getShortcutList() != null) {
                for (com.oblerio.yixin.core.model.LandingPageShortCut shortCut : group.getShortcutList()) {
                    com.oblerio.yixin.core.model.LandingPageShortCut stored = local.get(shortCut.getId());
                    if (stored != null) {
                        list.add(stored);
                    }
                }
            }
            java.util.Collections.sort(list, new java.util.Comparator<com.oblerio.yixin.core.model.LandingPageShortCut>() {
                @Override
                public int compare(com.oblerio.yixin.core.model.LandingPageShortCut a, com.oblerio.yixin.core.model.LandingPageShortCut b) {
                    return a.getGroupOrder() - b.getGroupOrder();
                }
            });
            group.setShortcutList(list);
            groups.add(group);
        }
        return groups;
    }

    public static java.util.List<com.oblerio.yixin.core.model.LandingPageShortCut> getShortcutsByGroupId(int groupId) {
        for (com.oblerio.yixin.core.model.LandingPageShortCutGroup group : getLocalShortcutGroups()) {
            if (group.getGroupId() == groupId) {
                return group.getShortcutList();
            }
        }
        return new java.util.ArrayList<>();
    }

    public static java.util.List<com.oblerio.yixin.core.model.LandingPageShortCut> getAllLandingPageShortCuts() {
        return new java.util.ArrayList<>(localShortcuts().values());
    }

    /**
     * 放在首页的图标，按 mainOrder 排列；withAllEntry 为 true 时末尾加上“全部”入口
     */
    public static java.util.List<com.oblerio.yixin.core.model.LandingPageShortCut> getTopLandingPageShortCuts(boolean withAllEntry) {
        java.util.List<com.oblerio.yixin.core.model.LandingPageShortCut> top = new java.util.ArrayList<>();
        String mainPage = String.valueOf(com.oblerio.yixin.core.model.LandingPageShortCut.Status.MAIN_PAGE.ordinal());
        for (com.oblerio.yixin.core.model.LandingPageShortCut shortCut : localShortcuts().values()) {
            if (mainPage.equals(shortCut.getExt01())) {
                top.add(shortCut);
            }
        }
        java.util.Collections.sort(top, new java.util.Comparator<com.oblerio.yixin.core.model.LandingPageShortCut>() {
            @Override
            public int compare(com.oblerio.yixin.core.model.LandingPageShortCut a, com.oblerio.yixin.core.model.LandingPageShortCut b) {
                return a.getMainOrder() - b.getMainOrder();
            }
        });
        if (withAllEntry && !top.isEmpty()) {
            com.oblerio.yixin.core.model.LandingPageShortCut all = new com.oblerio.yixin.core.model.LandingPageShortCut();
            all.setName(appContext.getString(com.oblerio.yixin.core.R.string.landing_shortcut_all));
            all.setUrl(com.oblerio.yixin.core.model.LandingPageShortCutType.QUANBUSHORTCUT.getUrl());
            top.add(all);
        }
        return top;
    }

    /** 有该说明（描述）的图标的网址 */
    public static java.util.List<String> getShortcutUrlsByDescription(String description) {
        java.util.List<String> urls = new java.util.ArrayList<>();
        for (com.oblerio.yixin.core.model.LandingPageShortCut shortCut : localShortcuts().values()) {
            if (description != null && description.equals(shortCut.getDescription())) {
                urls.add(shortCut.getUrl());
            }
        }
        return urls;
    }

    /** 保存用户整理后的图标顺序与首页位置 */
    public static void saveLandingPageShortCuts(java.util.List<com.oblerio.yixin.core.model.LandingPageShortCut> shortCuts) {
        try {
            for (com.oblerio.yixin.core.model.LandingPageShortCut shortCut : shortCuts) {
                db().getLandingPageShortCutDao().createOrUpdate(shortCut);
            }
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveLandingPageShortCuts", e);
        }
    }

    public static void clearLocalShortcuts() {
        db().recreateLandingPageTables();
        com.oblerio.yixin.core.persistence.CoreDataPref.getInstance(appContext).putString(KEY_SHORTCUT_GROUPS, "");
    }

    /**
     * 从服务器取快捷图标分组，保存后回调 onSuccess（服务器返回的 JSON）。
     * 已在本地的图标保留用户整理的顺序与位置，新图标用服务器给的
     */
    public static void syncLandingPageShortcuts(final com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LandingpageShortcutGroupRequest(appContext, new com.oblerio.yixin.common.network.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                org.json.JSONObject json = (org.json.JSONObject) data;
                org.json.JSONArray groups = json == null ? null : json.optJSONArray("groups");
                if (groups == null) {
                    callback.onFail(-1, "no shortcut groups");
                    return;
                }
                java.util.Map<Integer, com.oblerio.yixin.core.model.LandingPageShortCut> local = localShortcuts();
                java.util.List<com.oblerio.yixin.core.model.LandingPageShortCut> fresh = new java.util.ArrayList<>();
                for (com.oblerio.yixin.core.model.LandingPageShortCutGroup group
                        : com.alibaba.fastjson.JSON.parseArray(groups.toString(), com.oblerio.yixin.core.model.LandingPageShortCutGroup.class)) {
                    if (group.getShortcutList() == null) {
                        continue;
                    }
                    for (com.oblerio.yixin.core.model.LandingPageShortCut shortCut : group.getShortcutList()) {
                        com.oblerio.yixin.core.model.LandingPageShortCut old = local.get(shortCut.getId());
                        if (old != null) {
                            shortCut.setExt01(old.getExt01());
                            shortCut.setMainOrder(old.getMainOrder());
                            shortCut.setGroupOrder(old.getGroupOrder());
                        }
                        fresh.add(shortCut);
                    }
                }
                saveLandingPageShortCuts(fresh);
                com.oblerio.yixin.core.persistence.CoreDataPref.getInstance(appContext).putString(KEY_SHORTCUT_GROUPS, groups.toString());
                callback.onSuccess(json);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        }).execute(String.valueOf(com.oblerio.yixin.core.model.AccountType.getMyAccountType().ordinal()));
    }

    // ---------- 本地数据：整体 ----------

    /** 升级安装前清空本地数据表 */
    public static void clearLocalTable() {
        db().resetDatabase(false);
    }

    /** 清除用户数据前关闭数据库；之后的读写会重新打开它 */
    public static void setSecureFlag(boolean secure) {
        synchronized (BusinessLogic.class) {
            if (secure && databaseHelper != null) {
                databaseHelper.close();
                databaseHelper = null;
                OpenHelperManager.releaseHelper();
            }
        }
    }

    // ---------- 网络请求 ----------

    /** 在后台执行，结果在主线程回调 */
    private static void runInBackground(final java.util.concurrent.Callable<Object> work,
                                        final com.oblerio.yixin.common.callback.ResultCallback callback) {
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    final Object result = work.call();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(-1, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 启动页的运营配置：保存到本地，供启动页显示
     */
    public static void fetchWelcomeConfig(final com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.WelcomeConfigQuery(appContext, new com.oblerio.yixin.common.network.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                org.json.JSONObject json = (org.json.JSONObject) data;
                if (json == null) {
                    callback.onFail(-1, "no welcome config");
                    return;
                }
                com.oblerio.yixin.core.model.WelcomeConfig config = com.alibaba.fastjson.JSON.parseObject(json.toString(),
                        com.oblerio.yixin.core.model.WelcomeConfig.class);
                com.oblerio.yixin.core.persistence.NoEncryptCorePref pref = com.oblerio.yixin.core.persistence.NoEncryptCorePref.getInstance(appContext);
                pref.setWelcomeConfigImagePath(config.getResourceImage());
                pref.setWelcomeConfigImageClickAction(config.getClickAction());
                callback.onSuccess(config);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        }).execute("1");
    }

    /**
     * 网页的分享信息（标题、摘要、图片）
     */
    public static void fetchWebPageInfo(final String url, final com.oblerio.yixin.common.callback.ResultCallback callback) {
        runInBackground(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() throws Exception {
                org.jsoup.nodes.Document document = org.jsoup.Jsoup.connect(url).get();
                com.oblerio.yixin.core.model.SharedContent content = new com.oblerio.yixin.core.model.SharedContent();
                content.setTitle(document.title());
                content.setLinkedUrl(url);
                org.jsoup.nodes.Element description = document.selectFirst("meta[name=description]");
                content.setDesc(description == null ? "" : description.attr("content"));
                org.jsoup.nodes.Element image = document.selectFirst("img[src]");
                content.setImageUrl(image == null ? "" : image.absUrl("src"));
                return content;
            }
        }, callback);
    }

    /** 微信支付的预下单参数 */
    public static void requestWxPrepay(String appType, String businessNo, String subject, String totalAmount,
                                       final com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.WxPayPrepayRequest(appContext, new com.oblerio.yixin.common.network.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    callback.onFail(-1, "no prepay");
                    return;
                }
                callback.onSuccess(com.alibaba.fastjson.JSON.parseObject(data.toString(), com.oblerio.yixin.common.pay.WXPayPre.class));
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        }).execute(appType, businessNo, subject, totalAmount);
    }

    /**
     * 请求返回 data（JSON 对象）后交给 convert 转换再回调 onSuccess；请求失败原样回调 onFail
     */
    private static <T> com.oblerio.yixin.common.network.ResultCallback<T> adapt(
            final com.oblerio.yixin.common.callback.ResultCallback callback, final JsonConverter convert) {
        return new com.oblerio.yixin.common.network.ResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                if (callback == null) {
                    return;
                }
                try {
                    callback.onSuccess(convert.convert((org.json.JSONObject) data));
                } catch (Exception e) {
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        };
    }

    private interface JsonConverter {
        Object convert(org.json.JSONObject data) throws Exception;
    }

    /** 返回的数据中某个字段的文本 */
    private static JsonConverter field(final String name) {
        return new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                return data == null ? null : data.optString(name);
            }
        };
    }

    private static final JsonConverter AS_IS = new JsonConverter() {
        @Override
        public Object convert(org.json.JSONObject data) {
            return data;
        }
    };

    /** 是否类的请求：返回 data.result（true/false） */
    private static final JsonConverter FLAG = new JsonConverter() {
        @Override
        public Object convert(org.json.JSONObject data) {
            return data != null && data.optBoolean("result");
        }
    };

    /** 返回的 data 是一个会话：保存到本地后交给回调 */
    private static final JsonConverter CHAT_ROOM = new JsonConverter() {
        @Override
        public Object convert(org.json.JSONObject data) {
            return parseServerRoom(data, true);
        }
    };

    /** 服务器给的会话：本地已有时只更新服务器的字段（未读数等本地状态保留）；save 为 true 时保存 */
    private static com.oblerio.yixin.core.model.ChatRoom parseServerRoom(org.json.JSONObject json, boolean save) {
        com.oblerio.yixin.core.model.ChatRoom old = getChatRoom(json.optString("sessionId"));
        com.oblerio.yixin.core.model.ChatRoom room = com.oblerio.yixin.core.chat.room.factory.ChatRoomParser.parse(json);
        if (old != null && room != null) {
            room.setUnreadMessageCount(old.getUnreadMessageCount());
            room.setUnreadMessageCountExceptPnHtml(old.getUnreadMessageCountExceptPnHtml());
            room.setAtUnreadMessage(old.getAtUnreadMessage());
        }
        if (save && room != null) {
            saveChatRoom(room);
        }
        return room;
    }

    /**
     * 同步会话（/im/authorize/sync/session，返回 data.dataList 与新的 sessionSyncCheckpoint），
     * 保存后回调 List&lt;ChatRoom&gt;；type 不为空时只回调该类会话
     */
    private static void syncRooms(final com.oblerio.yixin.core.model.ChatRoomType type, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SessionSyncRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                java.util.List<com.oblerio.yixin.core.model.ChatRoom> rooms = new java.util.ArrayList<>();
                org.json.JSONArray list = data.optJSONArray("dataList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    com.oblerio.yixin.core.model.ChatRoom room = parseServerRoom(list.optJSONObject(i), true);
                    if (room != null && (type == null || room.getSessionId().startsWith(type.getPrefix()))) {
                        rooms.add(room);
                    }
                }
                String checkpoint = data.optString("sessionSyncCheckpoint");
                if (!android.text.TextUtils.isEmpty(checkpoint)) {
                    new com.oblerio.yixin.core.persistence.SyncCheckpointStore(appContext).setCurrentSessionSyncCheckpoint(checkpoint);
                }
                return rooms;
            }
        })).execute();
    }

    /**
     * 同步会话的消息（/im/authorize/sync/messageForMultipleSession，返回 data.syncList，
     * 每项为 sessionId、msgSyncCheckpoint 与 messageList），回调 List&lt;ChatMessage&gt;（byRoom 为 true 时回调
     * 会话 → 消息列表的 Map）；save 为 true 时保存到本地
     */
    private static void syncMessages(String[] sessionIds, final boolean save, final boolean byRoom, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SessionMessageSyncRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                java.util.List<com.oblerio.yixin.core.model.ChatMessage> messages = new java.util.ArrayList<>();
                java.util.Map<String, java.util.List<com.oblerio.yixin.core.model.ChatMessage>> rooms = new java.util.HashMap<>();
                java.util.Map<String, String> checkpoints = new java.util.HashMap<>();
                org.json.JSONArray syncList = data.optJSONArray("syncList");
                for (int i = 0; syncList != null && i < syncList.length(); i++) {
                    org.json.JSONObject item = syncList.optJSONObject(i);
                    org.json.JSONArray list = item.optJSONArray("messageList");
                    java.util.List<com.oblerio.yixin.core.model.ChatMessage> roomMessages = new java.util.ArrayList<>();
                    rooms.put(item.optString("sessionId"), roomMessages);
                    for (int j = 0; list != null && j < list.length(); j++) {
                        com.oblerio.yixin.core.model.ChatMessage message =
                                com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec.fromJson(list.optJSONObject(j), null);
                        if (message != null) {
                            if (save) {
                                saveChatMessage(message);
                            }
                            messages.add(message);
                            roomMessages.add(message);
                        }
                    }
                    if (save && !android.text.TextUtils.isEmpty(item.optString("msgSyncCheckpoint"))) {
                        checkpoints.put(item.optString("sessionId"), item.optString("msgSyncCheckpoint"));
                    }
                }
                if (!checkpoints.isEmpty()) {
                    new com.oblerio.yixin.core.persistence.SyncCheckpointStore(appContext).setCurrentMessageSyncCheckpoints(checkpoints);
                }
                return byRoom ? rooms : messages;
            }
        })).execute(sessionIds);
    }

    /** 返回的 data（name 为空时）或其中的对象字段转成 type */
    private static JsonConverter model(final String name, final Class<?> type) {
        return new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                Object value = data == null ? null : name == null ? data : data.opt(name);
                return value == null || value == org.json.JSONObject.NULL ? null : com.alibaba.fastjson.JSON.parseObject(value.toString(), type);
            }
        };
    }

    /** 返回的 data 为 键 → 对象 时，转成 键 → type 的 Map */
    private static JsonConverter mapOf(final Class<?> type) {
        return new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
                java.util.Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    org.json.JSONObject item = data.optJSONObject(key);
                    if (item != null) {
                        map.put(key, com.alibaba.fastjson.JSON.parseObject(item.toString(), type));
                    }
                }
                return map;
            }
        };
    }

    /** 返回的 data 为 键 → 数组 时，转成 键 → List&lt;type&gt; 的 Map */
    private static JsonConverter listMapOf(final Class<?> type) {
        return new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
                java.util.Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, listOf(key, type).convert(data));
                }
                return map;
            }
        };
    }

    /** 返回的 data 本身是数组时：转成 List&lt;type&gt; 回调 */
    private static <T> com.oblerio.yixin.common.network.ResultCallback<T> adaptList(
            final com.oblerio.yixin.common.callback.ResultCallback callback, final Class<?> type) {
        return new com.oblerio.yixin.common.network.ResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                try {
                    callback.onSuccess(data == null ? new java.util.ArrayList<>() : com.alibaba.fastjson.JSON.parseArray(data.toString(), type));
                } catch (Exception e) {
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        };
    }

    /** 各类体征记录的数据类 */
    private static Class<?> healthLogClass(com.oblerio.yixin.core.model.HealthLogType type) {
        switch (type) {
            case WEIGHT:
                return com.oblerio.yixin.core.model.Weight.class;
            case BLOODPRESSURE:
                return com.oblerio.yixin.core.model.BloodPressure.class;
            case GLYCEMIA:
                return com.oblerio.yixin.core.model.Glycemia.class;
            case TEMPERATURE:
                return com.oblerio.yixin.core.model.Temperature.class;
            case HEIGHT:
                return com.oblerio.yixin.core.model.Height.class;
            case STEP:
                return com.oblerio.yixin.core.model.Step.class;
            case HEALTHSTATUS:
                return com.oblerio.yixin.core.model.HealthStatus.class;
            case SPO2:
            case PRBMP:
            case PI:
                return com.oblerio.yixin.core.model.OximeterHealthLog.class;
            default:
                return com.oblerio.yixin.core.model.OtherHealthLog.class;
        }
    }

    /** 好友（系统标签成员）列表：data.dataList，整体替换本地的好友表 */
    private static final JsonConverter FRIENDS = new JsonConverter() {
        @Override
        public Object convert(org.json.JSONObject data) throws Exception {
            java.util.List<com.oblerio.yixin.core.model.FriendInfo> friends = new java.util.ArrayList<>();
            org.json.JSONArray list = data.optJSONArray("dataList");
            for (int i = 0; list != null && i < list.length(); i++) {
                friends.add(com.oblerio.yixin.core.chat.FriendInfoParser.parseFriendInfo(list.optJSONObject(i)));
            }
            db().getFriendInfoDao().deleteBuilder().delete();
            for (com.oblerio.yixin.core.model.FriendInfo friend : friends) {
                db().getFriendInfoDao().create(friend);
            }
            return friends;
        }
    };

    /** 返回的 data 中某个数组字段的各项是会话：解析（不保存）后成 List&lt;ChatRoom&gt; */
    private static java.util.List<com.oblerio.yixin.core.model.ChatRoom> rooms(org.json.JSONObject data, String name) {
        java.util.List<com.oblerio.yixin.core.model.ChatRoom> rooms = new java.util.ArrayList<>();
        org.json.JSONArray list = data.optJSONArray(name);
        for (int i = 0; list != null && i < list.length(); i++) {
            com.oblerio.yixin.core.model.ChatRoom room = parseServerRoom(list.optJSONObject(i), false);
            if (room != null) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    /** 用户的详细信息按 accountId 以 JSON 存在本地缓存中（其数据表没有 accountId 列） */
    private static final String KEY_USER_DETAIL = "user_detail_";

    private static void cacheUserDetail(String accountId, com.oblerio.yixin.core.model.UserDetailInfo info) {
        if (accountId != null && info != null) {
            com.oblerio.yixin.core.persistence.CacheStore.getInstance(appContext).putString(KEY_USER_DETAIL + accountId,
                    com.alibaba.fastjson.JSON.toJSONString(info));
        }
    }

    /** 医生的详细信息按 accountId（没有时取 basicInfo 的）新增或替换 */
    private static void saveDocDetailInfo(com.oblerio.yixin.core.model.DocDetailInfo info) {
        if (info == null) {
            return;
        }
        if (info.getAccountId() == null && info.getBasicInfo() != null) {
            info.setAccountId(info.getBasicInfo().getAccountId());
        }
        if (info.getAccountId() == null) {
            return;
        }
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.DocDetailInfo, Integer> builder = db().getDocDetailInfoDao().deleteBuilder();
            builder.where().eq("accountId", info.getAccountId());
            builder.delete();
            db().getDocDetailInfoDao().create(info);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveDocDetailInfo", e);
        }
    }

    /** 返回的 data 中某个数组字段转成 List（没有时为空列表） */
    private static JsonConverter listOf(final String name, final Class<?> type) {
        return new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                org.json.JSONArray array = data == null ? null : data.optJSONArray(name);
                return array == null ? new java.util.ArrayList<>() : com.alibaba.fastjson.JSON.parseArray(array.toString(), type);
            }
        };
    }

    /** 没有专门请求类的接口：把 键、值、键、值… 作为 data 发到 path */
    private static void post(String path, com.oblerio.yixin.common.callback.ResultCallback callback, JsonConverter convert, Object... keyValues) {
        java.util.Map<String, Object> fields = new java.util.LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            fields.put((String) keyValues[i], keyValues[i + 1]);
        }
        new com.oblerio.yixin.core.request.JsonPostRequest(appContext, path, fields, adapt(callback, convert)).execute();
    }

    /** 在后台准备好要上传的文件（如压缩图片，prepare 返回路径的 List），再一起上传（/im/authorize/system/uploadFile） */
    private static void uploadPrepared(java.util.concurrent.Callable<Object> prepare, final JsonConverter convert,
                                       final com.oblerio.yixin.common.callback.ResultCallback callback) {
        runInBackground(prepare, new com.oblerio.yixin.common.callback.ResultCallback() {
            @Override
            public void onSuccess(Object paths) {
                new com.oblerio.yixin.core.request.UploadFileList(appContext, (java.util.List<String>) paths, adapt(callback, convert)).execute();
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /** 会话中 createTime 之后属于该房间的音视频通话消息（types 为消息类型），按时间正序 */
    private static java.util.List<com.oblerio.yixin.core.model.ChatMessage> rtavMessages(String sessionId, String roomId, long createTime, String[] types) {
        java.util.List<com.oblerio.yixin.core.model.ChatMessage> messages = new java.util.ArrayList<>();
        try {
            for (com.oblerio.yixin.core.model.ChatMessage message : db().getChatMessageDao().queryBuilder().orderBy("createTime", true).where()
                    .eq("sessionId", sessionId).and().ge("createTime", createTime).and().in("messageType", (Object[]) types).query()) {
                com.oblerio.yixin.core.model.RTAVBaseModel model = com.oblerio.yixin.core.model.RTAVBaseModel.parseBaseModel(message);
                if (model != null && android.text.TextUtils.equals(roomId, model.getRoomId())) {
                    messages.add(message);
                }
            }
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "rtavMessages", e);
        }
        return messages;
    }

    /** 返回的 data 为 账号 → 用户详细信息：各自存入本地缓存后回调 Map */
    private static final JsonConverter USER_DETAILS = new JsonConverter() {
        @Override
        public Object convert(org.json.JSONObject data) throws Exception {
            java.util.Map<String, com.oblerio.yixin.core.model.UserDetailInfo> details =
                    (java.util.Map<String, com.oblerio.yixin.core.model.UserDetailInfo>) mapOf(com.oblerio.yixin.core.model.UserDetailInfo.class).convert(data);
            for (java.util.Map.Entry<String, com.oblerio.yixin.core.model.UserDetailInfo> entry : details.entrySet()) {
                cacheUserDetail(entry.getKey(), entry.getValue());
            }
            return details;
        }
    };

    /** 上传类的请求交给 ResponseCallback：data 给 onResponse，失败给 onError */
    private static com.oblerio.yixin.common.network.ResultCallback<org.json.JSONObject> respond(
            final com.oblerio.yixin.common.callback.ResponseCallback callback) {
        return new com.oblerio.yixin.common.network.ResultCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject data) {
                callback.onResponse(data);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onError(code, msg);
            }
        };
    }

    /**
     * 用保存的账号和密钥换新的 access token（/im/getToken，返回 data 中的 access_token、expires_in），
     * 保存后回调 data；服务器拒绝时回调其 HTTP 状态码（400、401）
     */
    public static void fetchAccessToken(final com.oblerio.yixin.common.callback.ResultCallback callback) {
        com.oblerio.yixin.common.okhttp.OkHttpClientWrapper wrapper = com.oblerio.yixin.common.okhttp.OkHttpClientWrapper.getInstance();
        wrapper.setContext(appContext);
        com.oblerio.yixin.common.okhttp.builder.RequestBuilder builder = com.oblerio.yixin.common.okhttp.OkHttpClientWrapper.newRequestBuilder()
                .url(ApiEndpoints.getBaseUrl() + "/im/getToken")
                .params(com.oblerio.yixin.common.network.ImTokenTask.buildLoginParams(appContext,
                        com.oblerio.yixin.common.SessionStore.getAccountId(appContext),
                        com.oblerio.yixin.common.SessionStore.getSavedSecret(appContext)))
                .headers(com.oblerio.yixin.common.okhttp.helper.CommonHeaders.getHeaders(appContext));
        wrapper.execute(builder.build(), new com.oblerio.yixin.common.okhttp.callback.ResponseCallback() {
            @Override
            public Object parseResponse(okhttp3.Response response, int retryCount) throws Exception {
                return new org.json.JSONObject(response.body().string()).optJSONObject("data");
            }

            @Override
            public void onSuccess(Object data, Object tag, int retryCount) {
                org.json.JSONObject json = (org.json.JSONObject) data;
                String token = json == null ? null : json.optString("access_token");
                if (android.text.TextUtils.isEmpty(token)) {
                    callback.onFail(-1, "no access token");
                    return;
                }
                com.oblerio.yixin.common.SessionStore.setAccountPref(appContext, token);
                com.oblerio.yixin.common.SessionStore.saveLastRefreshTime(appContext, json.optLong("expires_in"));
                com.oblerio.yixin.common.SessionStore.saveRefreshInterval(appContext, System.currentTimeMillis());
                callback.onSuccess(json);
            }

            @Override
            public void onFailure(okhttp3.Call call, int code, Exception e, Object tag, int retryCount) {
                callback.onFail(code, e == null ? "" : String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * 按账号查询用户信息（返回 data 为 账号 → 用户信息），保存到本地后回调 List&lt;UserInfo&gt;
     */
    public static void fetchUserInfos(String[] accountIds, final com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AccountQueryRequest(appContext, false, new com.oblerio.yixin.common.network.ResultCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject data) {
                java.util.List<com.oblerio.yixin.core.model.UserInfo> infos = new java.util.ArrayList<>();
                if (data != null) {
                    java.util.Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        org.json.JSONObject item = data.optJSONObject(keys.next());
                        if (item != null) {
                            infos.add(com.alibaba.fastjson.JSON.parseObject(item.toString(), com.oblerio.yixin.core.model.UserInfo.class));
                        }
                    }
                }
                saveUserInfos(infos);
                if (callback != null) {
                    callback.onSuccess(infos);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        }).execute(accountIds);
    }

    /** useCache 为 true 时已在本地的账号不再查询 */
    public static void fetchUserInfos(String[] accountIds, boolean useCache, com.oblerio.yixin.common.callback.ResultCallback callback) {
        if (useCache) {
            java.util.List<com.oblerio.yixin.core.model.UserInfo> cached = new java.util.ArrayList<>();
            java.util.List<String> missing = new java.util.ArrayList<>();
            for (String accountId : accountIds) {
                com.oblerio.yixin.core.model.UserInfo info = getUserInfoFromLocal(accountId);
                if (info != null) {
                    cached.add(info);
                } else {
                    missing.add(accountId);
                }
            }
            if (missing.isEmpty()) {
                callback.onSuccess(cached);
                return;
            }
            accountIds = missing.toArray(new String[0]);
        }
        fetchUserInfos(accountIds, callback);
    }

    public static void fetchUserInfosFromServer(String[] accountIds, boolean useCache, com.oblerio.yixin.common.callback.ResultCallback callback) {
        fetchUserInfos(accountIds, useCache, callback);
    }

    // ---------- 支付 ----------

    /** 支付宝支付的订单串（data.orderInfo） */
    public static void requestPayUrl(String appType, String businessNo, String subject, String totalAmount,
                                     com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AlipayPrepayRequest(appContext, adapt(callback, field("orderInfo")))
                .execute(appType, businessNo, subject, totalAmount);
    }

    /** 扫码支付的二维码内容（data.qrCode） */
    public static void getPaymentQrCode(com.oblerio.yixin.core.model.PaymentType type, String app, String businessNo,
                                        String subject, String totalAmount, com.oblerio.yixin.common.callback.ResultCallback callback) {
        if (type == com.oblerio.yixin.core.model.PaymentType.WEIXIN) {
            new com.oblerio.yixin.core.request.WxPayQrCodeRequest(appContext, adapt(callback, field("qrCode")))
                    .execute(app, businessNo, subject, totalAmount);
        } else {
            new com.oblerio.yixin.core.request.AlipayQrCodeRequest(appContext, adapt(callback, field("qrCode")))
                    .execute(app, businessNo, subject, totalAmount);
        }
    }

    public static void fetchPaymentQrCode(com.oblerio.yixin.core.model.PaymentType type, String app, String businessNo,
                                          String subject, String totalAmount, com.oblerio.yixin.common.callback.ResultCallback callback) {
        getPaymentQrCode(type, app, businessNo, subject, totalAmount, callback);
    }

    /** 商品的价格（data.price） */
    public static void queryPaymentPrice(String app, String businessNo, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.GoodsDetailRequest(appContext, adapt(callback, field("price"))).execute(app, businessNo);
    }

    public static void fetchGoodsPrice(String app, String businessNo, com.oblerio.yixin.common.callback.ResultCallback callback) {
        queryPaymentPrice(app, businessNo, callback);
    }

    /** 该商品可用的支付方式 */
    public static void queryPaymentPlatform(String app, String businessNo, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PaymentPlatformRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                return com.alibaba.fastjson.JSON.parseObject(data.toString(), com.oblerio.yixin.core.model.PaymentPlatForm.class);
            }
        })).execute(app, businessNo);
    }

    /** 用余币支付，回调服务器返回的 data */
    public static void payByYuCoin(String app, String businessNo, String subject, String totalAmount,
                                   com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.YubiPayRequest(appContext, adapt(callback, AS_IS)).execute(app, businessNo, subject, totalAmount);
    }

    // ---------- 以下方法尚未接到请求或数据表上 ----------

    private static void notJoined(String name, com.oblerio.yixin.common.callback.ResultCallback callback) {
        Logger.logError(TAG, name + " is not joined to its request or table yet");
        if (callback != null) {
            callback.onFail(-1, name + " is not available");
        }
    }

    public static void ackAcceptedPlanAlerts(java.util.List<com.oblerio.yixin.core.model.AcceptedPlanAlertItem> data, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DeleteAcceptedPlan(appContext, data, adapt(callback, AS_IS)).execute();
    }

    public static void addDoctorPatientRelation(String accountId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        addFriend(accountId, arg, callback);
    }

    public static void addFriend(String accountId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SendFriendRequest(appContext, java.util.Collections.singletonList(accountId), adapt(callback, AS_IS)).execute();
    }

    public static void addOrUpdatePatientInfoToLocal(com.oblerio.yixin.core.model.PatientInfo patientInfo) {
        if (patientInfo == null || patientInfo.getAccountId() == null) {
            return;
        }
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.PatientInfo, Integer> builder = db().getPatientInfoDao().deleteBuilder();
            builder.where().eq("accountId", patientInfo.getAccountId());
            builder.delete();
            db().getPatientInfoDao().create(patientInfo);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "addOrUpdatePatientInfoToLocal", e);
        }
    }

    public static void addOrUpdatePublicNumberToLocal(com.oblerio.yixin.core.model.PublicNumber publicNumber) {
        try {
            db().getPublicNumberDao().createOrUpdate(publicNumber);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "addOrUpdatePublicNumberToLocal", e);
        }
    }

    public static void addOrUpdatePublicNumbersToLocal(java.util.List<com.oblerio.yixin.core.model.PublicNumber> numbers) {
        if (numbers != null) {
            for (com.oblerio.yixin.core.model.PublicNumber number : numbers) {
                addOrUpdatePublicNumberToLocal(number);
            }
        }
    }

    public static void addOrUpdateStepData(com.oblerio.yixin.core.model.StepData stepData) {
        try {
            db().getStepDataDao().createOrUpdate(stepData);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "addOrUpdateStepData", e);
        }
    }

    public static void addRecoveryPlanItem(String arg, String arg2, String remindInterval, String arg3, String remindDescription, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateRecoveryPlanItemRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RecoveryPlanItem.class)))
                .execute(arg, arg2, remindInterval, arg3, remindDescription);
    }

    public static void addRecoveryPlanItem(String sessionId, String arg, String arg2, String count, String arg3, String remarks, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateRecoveryPlanInstRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RecoveryPlanItem.class)))
                .execute(sessionId, arg, arg2, count, arg3, remarks);
    }

    public static void checkAccessGranted(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.EcgAccessRequest(appContext, adapt(callback, FLAG)).execute();
    }

    public static void checkAccountValid(String channelId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CheckGroupMemberRequest(appContext, adapt(callback, FLAG)).execute(channelId);
    }

    public static void checkFlagPair(String streamName, String inputText, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CheckPasswordRequest(appContext, adapt(callback, FLAG)).execute(streamName, inputText);
    }

    public static void checkFlagSingle(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CheckMyFollowRequest(appContext, adapt(callback, FLAG)).execute(accountId);
    }

    public static void checkIsNeeded(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.VerifyCodeNeededRequest(appContext, adapt(callback, FLAG)).execute();
    }

    public static void checkPersonFaceExist(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ExistPersonFaceRequest(appContext, adapt(callback, FLAG)).execute(accountId);
    }

    public static void checkPlanFlag(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PlanAcceptedTodayRequest(appContext, adapt(callback, FLAG)).execute(arg);
    }

    public static void checkRoomExists(String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CheckMeetingPasswordRequest(appContext, adapt(callback, FLAG)).execute(arg, arg2);
    }

    public static void checkSignAccount(java.util.Map params, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ValidateMobileRequest(appContext, params, adapt(callback, AS_IS)).execute();
    }

    public static void checkSignAuth(java.util.Map params, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ValidateMobileRequest(appContext, params, adapt(callback, AS_IS)).execute();
    }

    public static void clearDataReports() {
        try {
            db().getDataReportDao().deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "clearDataReports", e);
        }
    }

    public static void copyFileAsync(String thumbnailPath, String thumbnailSave, String videoPath, String videoSave, com.oblerio.yixin.common.callback.ResultCallback callback) {
        runInBackground(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (!com.oblerio.yixin.common.utils.FileUtils.copyFile(thumbnailPath, thumbnailSave)
                        || !com.oblerio.yixin.common.utils.FileUtils.copyFile(videoPath, videoSave)) {
                    throw new java.io.IOException("copy failed");
                }
                return thumbnailSave;
            }
        }, new com.oblerio.yixin.common.callback.ResultCallback() {
            @Override
            public void onSuccess(Object path) {
                new com.oblerio.yixin.core.request.UploadAuthorizedFile(appContext, (String) path, adapt(callback, AS_IS)).execute();
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public static void createDocResume(String arg, String universityName, String major, String degree, String fromDate, String endDate, String experence, String awards, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateDoctorResumeRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.DocResumeInfo.class)))
                .execute(arg, universityName, major, degree, fromDate, endDate, experence, awards);
    }

    public static void createRecoveryChatRoom(com.oblerio.yixin.core.model.RecoveryPlan plan, String arg, String arg2, String arg3, String grapherId, java.lang.String arg4, java.lang.String arg5, java.util.List<String> imagePaths, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CareHelperChatRequest(appContext, adapt(callback, CHAT_ROOM), imagePaths, plan)
                .execute(arg, arg2, arg3, grapherId, arg4, arg5);
    }

    /** 下转诊：患者、主治医生和 ICD-10 诊断随会话一起提交 */
    public static void createRecoveryChatRoomWithExtra(com.oblerio.yixin.core.model.RecoveryPlan plan, String targetAccountId, String name, String description, String patientAccountId, String patientMobile, String patientName, java.util.List<String> imagePaths, String mainAccountId, String icd10Codes, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DownTraceChatRequest(appContext, adapt(callback, CHAT_ROOM), imagePaths, plan)
                .execute(targetAccountId, name, description, patientAccountId, patientMobile, patientName, mainAccountId, icd10Codes);
    }

    /** 同行会诊：向 targetAccountId 发起的服务会话 */
    public static void createChatRoom(String targetAccountId, String name, String description, java.util.List<String> imagePaths, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ServiceChatRequest(appContext, adapt(callback, CHAT_ROOM), imagePaths)
                .execute(targetAccountId, name, description);
    }

    public static void createRecoveryPlanItem(String arg, String sessionId, String arg2, String arg3, String arg4, String content, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ModifyRecoveryPlanInstRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RecoveryPlanItem.class)))
                .execute(arg, sessionId, arg2, arg3, arg4, content);
    }

    public static void createVideoMeeting(String name, String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateMeetingRoomRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.VideoMeeting.class)))
                .execute(name, arg, arg2);
    }

    public static void deleteAllAppPrivacyDataCollectHis() {
        try {
            db().getAppPrivacyDataCollectHisDao().deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteAllAppPrivacyDataCollectHis", e);
        }
    }

    public static void deleteAllOfflineSigned() {
        try {
            db().getOfflineSignedDao().deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteAllOfflineSigned", e);
        }
    }

    public static void deleteArticle(String articleId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RemoveArticleFromCircle(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void deleteAttachment(String roomId, String taskId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DeleteRoomFileRequest(appContext, roomId, taskId, adapt(callback, FLAG)).execute();
    }

    public static void deleteCarePlanItem(String sessionId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DeleteRecoveryPlanInstRequest(appContext, adapt(callback, AS_IS)).execute(sessionId, arg);
    }

    public static void deleteChatMessage(String requestId) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.ChatMessage, Integer> builder = db().getChatMessageDao().deleteBuilder();
            builder.where().eq("requestId", requestId);
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteChatMessage", e);
        }
    }

    public static void deleteFile(String filePath, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UploadAuthorizedFile(appContext, filePath, adapt(callback, AS_IS)).execute();
    }

    public static void deleteFile(String accountId, String nodeId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LogicDeleteFile(appContext, adapt(callback, AS_IS)).execute(nodeId);
    }

    public static void deleteFriendInfo(String accountId) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.FriendInfo, Integer> builder = db().getFriendInfoDao().deleteBuilder();
            builder.where().eq("accountId", accountId);
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteFriendInfo", e);
        }
    }

    public static void deleteHealthLog(String rowKey, String accountId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DeleteHealthLogRequest(appContext, adapt(callback, AS_IS)).execute(rowKey, accountId, arg);
    }

    public static void deleteOfflineSignedByTime(long createTime) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.OfflineSigned, Integer> builder = db().getOfflineSignedDao().deleteBuilder();
            builder.where().eq("createTime", createTime);
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteOfflineSignedByTime", e);
        }
    }

    public static void deletePublicNumberFromLocal(String accountId) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.PublicNumber, Integer> builder = db().getPublicNumberDao().deleteBuilder();
            builder.where().eq("accountId", accountId);
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deletePublicNumberFromLocal", e);
        }
    }

    public static void deleteRecoveryPlanItem(String sessionId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DeleteRecoveryPlanInstRequest(appContext, adapt(callback, AS_IS)).execute(sessionId, arg);
    }

    public static void deleteSimpleEcgDataByPath(String path) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.SimpleECGData, Integer> builder = db().getSimpleECGDataDao().deleteBuilder();
            builder.where().eq("localPath", path);
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "deleteSimpleEcgDataByPath", e);
        }
    }

    public static void downloadFile(String filepath, com.oblerio.yixin.common.callback.ResponseCallback callback) {
        new com.oblerio.yixin.core.request.UploadAuthorizedFile(appContext, filepath, new com.oblerio.yixin.common.network.ResultCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject data) {
                callback.onResponse(data);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onError(code, msg);
            }
        }).execute();
    }

    public static void fetchAccountDetail(String imagePath, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateIconRequest(appContext, imagePath, adapt(callback, AS_IS)).execute();
    }

    public static void fetchAddFriendRequests(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SyncRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                String checkpoint = data.optString("currentRequestSyncCheckpoint");
                if (!android.text.TextUtils.isEmpty(checkpoint)) {
                    new com.oblerio.yixin.core.persistence.SyncCheckpointStore(appContext).setAddFriendRequestSyncCheckpoint(checkpoint);
                }
                return listOf("dataList", com.oblerio.yixin.core.model.AddFriendRequest.class).convert(data);
            }
        })).execute();
    }

    public static void fetchAddFriendRequestsByAccounts(java.util.List<String> accountIds, String inputText, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SendFriendRequest(appContext, accountIds,
                adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.AddFriendRequest.class))).execute(inputText);
    }

    public static void fetchAllItems(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.MyFollowCountRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchAllRecoveryPlans(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAllRecoveryPlanRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.RecoveryPlan.class))).execute();
    }

    public static void fetchAmount(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAccountForWalletRequest(appContext, adapt(callback, field("amount"))).execute(arg);
    }

    public static void fetchAnchorRooms(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LiveStreamAnchorsRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.LiveRoomInfo.class))).execute(arg);
    }

    public static void fetchAppPrivacyDataCollectHisGroups(java.util.List<Integer> typeList, int periodDays, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PrivacyCollectHistoryRequest(appContext, typeList, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.Map<String, java.util.List<com.oblerio.yixin.core.model.AppPrivacyDataCollectHis>> groups = new java.util.LinkedHashMap<>();
                java.util.Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    groups.put(key, (java.util.List<com.oblerio.yixin.core.model.AppPrivacyDataCollectHis>)
                            listOf(key, com.oblerio.yixin.core.model.AppPrivacyDataCollectHis.class).convert(data));
                }
                return groups;
            }
        })).execute(String.valueOf(periodDays));
    }

    public static void fetchAppUpdate(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAndroidVersionRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.AppUpdateInfo.class))).execute();
    }

    public static void fetchApplyDocHisInfo(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryApplyHospitalmembHisRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.ApplyDocHisInfo.class))).execute();
    }

    public static void fetchArticleMyLikes(String classId, String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AccountTypeListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.ArticleMyLike.class))).execute(classId, arg, arg2);
    }

    public static void fetchAudienceCount(String streamName, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryStreamVisitCount(appContext, adapt(callback, field("count"))).execute(streamName);
    }

    public static void fetchBaseJson(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.EcgGroupRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchByAccountKey(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UnfollowRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchByTypeAndKey(int menuId, String serviceAccountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CallApiForMenu(appContext, adapt(callback, AS_IS)).execute(String.valueOf(menuId), serviceAccountId);
    }

    public static void fetchCarePlanConfirmDate(String planSessionId, String arg, String confirmDate, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ConfirmPlanRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.CarePlanConfirmDate.class)))
                .execute(planSessionId, arg, confirmDate);
    }

    public static void fetchCareSummary(String mobile, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.InviteSmsSender(appContext, adapt(callback, AS_IS)).execute(mobile);
    }

    public static void fetchChatMessages(String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncMessages(new String[]{sessionId}, true, false, callback);
    }

    public static void fetchChatMessages(String channelId, boolean flag, com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncMessages(new String[]{channelId}, flag, false, callback);
    }

    public static void fetchChatRoom(String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        fetchChatRoom(sessionId, true, callback);
    }

    public static void fetchChatRoom(String sessionId, boolean flag, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QuerySessionInfoRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                return parseServerRoom(data, flag);
            }
        })).execute(sessionId);
    }

    public static void fetchChatRooms(com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncRooms(null, callback);
    }

    public static void fetchChatRooms(com.oblerio.yixin.core.model.ChatRoomType chatRoomType, com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncRooms(chatRoomType, callback);
    }

    public static void fetchChatRoomsByType(com.oblerio.yixin.core.model.ChatRoomType chatRoomType, com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncRooms(chatRoomType, callback);
    }

    public static void fetchClassRoomInfo(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ClassroomInfoRequest(appContext, arg, adapt(callback, model(null, com.oblerio.yixin.core.model.ClassRoomInfo.class))).execute();
    }

    public static void fetchClinicJson(String channelId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateLiveConsEndTime(appContext, adapt(callback, AS_IS)).execute(channelId);
    }

    public static void fetchConfigJson(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.MarathonHosListRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchCostAmount(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DoctorCostAmountRequest(appContext, adapt(callback, field("costAmount"))).execute();
    }

    public static void fetchDepartments(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryDepartmentsByHospital(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DepartmentDetailInfo.class))).execute(arg);
    }

    public static void fetchDetailJson(String streamName, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.StartLiveStreamRequest(appContext, adapt(callback, AS_IS)).execute(streamName);
    }

    public static void fetchDiseaseTags(String id, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryChildrenRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DiseaseTag.class))).execute(id);
    }

    public static void fetchDocArticleTags(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ArticleTagsRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.DocArticleTagList.class))).execute();
    }

    public static void fetchDocArticles(String arg, String arg2, String category, String tag, boolean flag, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DoctorArticleListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DocArticleInfo.class))).execute(arg, arg2, category, tag);
    }

    public static void fetchDocDetail(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryDoctorByCode(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.DocDetailInfo.class))).execute(arg);
    }

    public static void fetchDocDetailInfo(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.GenAccountDetailRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                com.oblerio.yixin.core.model.DocDetailInfo info = com.alibaba.fastjson.JSON.parseObject(data.toString(), com.oblerio.yixin.core.model.DocDetailInfo.class);
                saveDocDetailInfo(info);
                return info;
            }
        })).execute(accountId);
    }

    public static void fetchDocDetailInfos(String[] accountIds, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AccountDetailListRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.Map<String, com.oblerio.yixin.core.model.DocDetailInfo> infos =
                        (java.util.Map<String, com.oblerio.yixin.core.model.DocDetailInfo>) mapOf(com.oblerio.yixin.core.model.DocDetailInfo.class).convert(data);
                for (com.oblerio.yixin.core.model.DocDetailInfo info : infos.values()) {
                    saveDocDetailInfo(info);
                }
                return infos;
            }
        })).execute(accountIds);
    }

    public static void fetchDocDetailInfos(java.util.List<String> ids, String sinceId, String lastKey, String keyword, String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LiveCourseListRequest(appContext, ids, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DocDetailInfo.class)))
                .execute(sinceId, lastKey, keyword, arg, arg2);
    }

    public static void fetchDocList(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryRecommendDoctors(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DocDetailInfo.class))).execute();
    }

    public static void fetchDocsOfHospital(String arg, String arg2, String arg3, String arg4, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryHospitalMembersByHospital(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DocDetailInfo.class))).execute(arg, arg2, arg3, arg4);
    }

    public static void fetchEcgFileList(String accountId, java.util.List<String> filePaths, String busNumber, boolean flag, int fileVersion, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SaveEcgHealthFileRequest(appContext, accountId, filePaths, busNumber, flag, fileVersion,
                adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.EcgFile.class))).execute();
    }

    public static void fetchEcgPayResults(java.util.List<String> busNumbers, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.OrderStatusListQuery(appContext, busNumbers, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.EcgPayResult.class))).execute();
    }

    public static void fetchExpiredSigns(String offset, String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HospitalMembExpSignedListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.HospitalMembSign.class))).execute(offset, arg, arg2);
    }

    public static void fetchExtraJson(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.EmojiGroupsRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchFaceToFaceRecords(int count, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PagedListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FaceToFaceRecord.class))).execute(String.valueOf(count));
    }

    public static void fetchFeedList(String articleId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.IncreaseShareCountRequest(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void fetchFeedList(String lastArticleId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ArticlePagingRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FeedInfo.class))).execute(lastArticleId, arg);
    }

    public static void fetchFollowLiveRooms(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LiveStreamFollowsQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.LiveRoomInfo.class))).execute();
    }

    public static void fetchFollowShips(String pageIndex, String pageSize, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.MyFollowListRequest(appContext, adapt(callback, listMapOf(com.oblerio.yixin.core.model.UserInfoForFollowShip.class))).execute(pageIndex, pageSize);
    }

    public static void fetchFollowShipsByKey(String startIndex, String pageSize, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FollowMeListRequest(appContext, adapt(callback, listMapOf(com.oblerio.yixin.core.model.UserInfoForFollowShip.class))).execute(startIndex, pageSize);
    }

    public static void fetchFollowedMePersons(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryFollowedPersonListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FollowPerson.class))).execute();
    }

    public static void fetchFollowers(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.MyFollowListRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.List<com.oblerio.yixin.core.model.UserInfo> users = new java.util.ArrayList<>();
                for (Object list : ((java.util.Map<String, Object>) listMapOf(com.oblerio.yixin.core.model.UserInfo.class).convert(data)).values()) {
                    users.addAll((java.util.List<com.oblerio.yixin.core.model.UserInfo>) list);
                }
                return users;
            }
        })).execute();
    }

    public static void fetchFriendInfos(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SystemTagMembRequest(appContext, adapt(callback, FRIENDS)).execute();
    }

    public static void fetchFriendList(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SystemTagMembRequest(appContext, adapt(callback, FRIENDS)).execute();
    }

    public static void fetchFriends(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SystemTagMembRequest(appContext, adapt(callback, FRIENDS)).execute();
    }

    public static void fetchGamePlayerInfos(String gameId, String arg, int count, int number, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.TopPlayInfoRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.GamePlayerInfo.class)))
                .execute(gameId, arg, String.valueOf(count), String.valueOf(number));
    }

    public static void fetchGatherFlag(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LogGatherFlagRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchGrade(String channelId, String target, String score, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.GradeServiceRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.Grade.class))).execute(channelId, target, score, arg);
    }

    public static void fetchHealthClubLabels(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ServiceAccountTagListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.pn.model.HealthClubLabel.class))).execute(arg);
    }

    public static void fetchHealthClubMyState(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ServiceAccountMyStateRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.pn.model.HealthClubMyState.class))).execute(arg);
    }

    public static void fetchHealthClubMyStates(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ServiceAccountStateListRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.List<com.oblerio.yixin.core.pn.model.HealthClubMyState> states = (java.util.List<com.oblerio.yixin.core.pn.model.HealthClubMyState>)
                        listOf("dataList", com.oblerio.yixin.core.pn.model.HealthClubMyState.class).convert(data);
                com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.pn.model.HealthClubMyState, Integer> builder = db().getHealthClubMyStateDao().deleteBuilder();
                builder.where().eq("publicNumberId", arg);
                builder.delete();
                for (com.oblerio.yixin.core.pn.model.HealthClubMyState state : states) {
                    state.setPublicNumberId(arg);
                    db().getHealthClubMyStateDao().create(state);
                }
                return states;
            }
        })).execute(arg);
    }

    public static void fetchHealthClubQuestionnaires(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ServiceAccountQuestionnaireListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.pn.model.HealthClubQuestionnaire.class))).execute(arg);
    }

    public static void fetchHealthInfo(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HealthBasicInfoRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                com.oblerio.yixin.core.model.UserBasicHealthInfo info = com.alibaba.fastjson.JSON.parseObject(data.toString(), com.oblerio.yixin.core.model.UserBasicHealthInfo.class);
                info.setAccountId(accountId);
                com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.UserBasicHealthInfo, Integer> builder = db().getUserBasicHealthInfoDao().deleteBuilder();
                builder.where().eq("accountId", accountId);
                builder.delete();
                db().getUserBasicHealthInfoDao().create(info);
                return info;
            }
        })).execute(accountId);
    }

    public static void fetchHealthLogHistory(String accountId, String arg, String beginDate, String endDate, int number, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.MetricsLogRequest(appContext, adaptList(callback, healthLogClass(com.oblerio.yixin.core.model.HealthLogType.getHealthLogTypeById(arg))))
                .execute(accountId, arg, beginDate, endDate, String.valueOf(number));
    }

    public static void fetchHealthLogs(java.util.List<String> requestTypeStrings, String accountId, String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LatestMetricsLogListRequest(appContext, requestTypeStrings, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                java.util.Map<com.oblerio.yixin.core.model.HealthLogType, Object> logs = new java.util.HashMap<>();
                java.util.Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String metricsId = keys.next();
                    com.oblerio.yixin.core.model.HealthLogType type = com.oblerio.yixin.core.model.HealthLogType.getHealthLogTypeById(metricsId);
                    Object value = data.opt(metricsId);
                    if (value instanceof org.json.JSONArray) {
                        logs.put(type, com.alibaba.fastjson.JSON.parseArray(value.toString(), healthLogClass(type)));
                    } else if (value instanceof org.json.JSONObject) {
                        logs.put(type, com.alibaba.fastjson.JSON.parseObject(value.toString(), healthLogClass(type)));
                    }
                }
                return logs;
            }
        })).execute(accountId, sessionId);
    }

    public static void fetchHealthLogs(String arg, String date, int maxLength, String accountId, String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.MetricsLogByMonthRequest(appContext, adaptList(callback, healthLogClass(com.oblerio.yixin.core.model.HealthLogType.getHealthLogTypeById(arg))))
                .execute(arg, date, String.valueOf(maxLength), accountId, sessionId);
    }

    public static void fetchHealthRecord(String accountId, String relation, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RemoveSystemTagMember(appContext, adapt(callback, AS_IS)).execute(accountId, relation);
    }

    public static void fetchHospitalMembSigns(String arg, String arg2, String arg3, String strIds, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HospitalMembSignedListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.HospitalMembSign.class))).execute(arg, arg2, arg3, strIds);
    }

    public static void fetchHospitalMembers(String arg, String arg2, String arg3, String arg4, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryHospitalMembersByDepartment(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DocDetailInfo.class))).execute(arg, arg2, arg3, arg4);
    }

    public static void fetchHospitalMembersByRegion(String regionCode, String departmentId, String searchKey, String loadingStatus, String loadingPageNum, String loadInfoNum, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HospitalMemberQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DocDetailInfo.class)))
                .execute(searchKey, loadingStatus, loadingPageNum, loadInfoNum, regionCode, departmentId);
    }

    public static void fetchHospitalNumberRule(com.oblerio.yixin.common.callback.ResultCallback callback) {
        notJoined("fetchHospitalNumberRule", callback);
    }

    public static void fetchHospitals(String arg, String keyword, String sortKey, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HospitalByRegionQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.HospitalDetailInfo.class))).execute(arg, keyword, sortKey);
    }

    public static void fetchHospitals2(String arg, String arg2, String arg3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HospitalByNameQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.HospitalDetailInfo.class))).execute(arg, arg2, arg3);
    }

    public static void fetchHospitalsByRegion(String arg, String arg2, String keyword, String sortKey, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HospitalByRegionLevelQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.HospitalDetailInfo.class))).execute(arg, arg2, keyword, sortKey);
    }

    public static void fetchIdFromResponse(String contentType, String code, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAccountRelation(appContext, adapt(callback, field("id"))).execute(contentType, code);
    }

    public static void fetchJsonByCode(String collectId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryByIdRequest(appContext, adapt(callback, AS_IS)).execute(collectId);
    }

    public static void fetchJsonByCode2(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryTagListRequest(appContext, adapt(callback, listOf("dataList", String.class))).execute();
    }

    public static void fetchJsonByCode2(String id, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ArticleDetailQuery(appContext, adapt(callback, AS_IS)).execute(id);
    }

    public static void fetchJsonByCodeAlt(String gameId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.TotalPlayerRequest(appContext, adapt(callback, AS_IS)).execute(gameId);
    }

    public static void fetchJsonByIds(String signedId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DeleteSignedCheckinRecordRequest(appContext, adapt(callback, AS_IS)).execute(signedId, arg);
    }

    public static void fetchJsonByIds(String conferenceId, String userPhone, String password, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SaveCancerTasksRequest(appContext, adapt(callback, AS_IS)).execute(conferenceId, userPhone, password);
    }

    public static void fetchJsonByKey(String url, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ShareUrlRequest(appContext, adapt(callback, AS_IS)).execute(url);
    }

    public static void fetchJsonByKey2(String articleId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RemoveArticleFromCircle(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void fetchJsonByKey3(String key, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ArticleListQuery(appContext, adapt(callback, AS_IS)).execute(key);
    }

    public static void fetchJsonByName(String hRequestName, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UploadEcgReport(appContext, adapt(callback, AS_IS)).execute(hRequestName);
    }

    public static void fetchJsonByNumber(String orderId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RefundEcgOrderRequest(appContext, adapt(callback, AS_IS)).execute(orderId);
    }

    public static void fetchJsonByPair(String transferId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateSignedTransferStatusRequest(appContext, adapt(callback, AS_IS)).execute(transferId, arg);
    }

    public static void fetchJsonByPlan(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UnfollowLiveStreamRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchJsonByRecord(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FollowLiveStreamRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchJsonByString(String pendingId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateIntelligentEcgOrderRequest(appContext, adapt(callback, AS_IS)).execute(pendingId);
    }

    public static void fetchJsonByThreeKeys(String gameId, String gameLevel, String score, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateGamePlayInfoRequest(appContext, adapt(callback, AS_IS)).execute(gameId, gameLevel, score);
    }

    public static void fetchJsonByToken(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SignedTransferApply(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchJsonByToken2(String streamName, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DeleteLiveStreamRequest(appContext, adapt(callback, AS_IS)).execute(streamName);
    }

    public static void fetchJsonData(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ResAuthorizeApplyRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchJsonData2(String sessionIdSuffix, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateCirclesGroupChatRequest(appContext, adapt(callback, AS_IS)).execute(sessionIdSuffix);
    }

    public static void fetchJsonDataById(String otherAccountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ApplyResAuthorizeRequest(appContext, adapt(callback, AS_IS)).execute(otherAccountId);
    }

    public static void fetchJsonDataForCode(String businessNo, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CheckPaymentRequest(appContext, adapt(callback, AS_IS)).execute(businessNo);
    }

    public static void fetchJsonDataForType(String id, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RefundLiveCons(appContext, adapt(callback, AS_IS)).execute(id);
    }

    public static void fetchJsonDataList(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LogoutAccount(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchJsonDataPair(String roomSessionId, String reason, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PendingSessionReject(appContext, adapt(callback, AS_IS)).execute(roomSessionId, reason);
    }

    public static void fetchJsonDataPairAlt(String targetId, String patientId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.TransferAcceptorRequest(appContext, adapt(callback, AS_IS)).execute(patientId, targetId);
    }

    public static void fetchJsonDataWithParams(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DestroyRoomRequest(appContext, arg, adapt(callback, AS_IS)).execute();
    }

    public static void fetchJsonNoArgs(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.IcConfigQuery(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchJsonNoParams(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.EcgHospitalListRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchKaData(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RemoveResAuthorization(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchLatestHealthLogs(java.util.List<String> healthLogIds, String accountId, String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        fetchHealthLogs(healthLogIds, accountId, sessionId, callback);
    }

    public static void fetchLatestMessages(String[] string, com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncMessages(string, true, true, callback);
    }

    public static void fetchLatestMessagesBySessionIds(String[] string, com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncMessages(string, true, true, callback);
    }

    public static void fetchList(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ServerTimeRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchLiveStreamInfos(java.util.List<String> searchGroupIds, String selectedStatusId, String selectedGroupId, String searchKeyword, String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LiveTitleListRequest(appContext, searchGroupIds, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.LiveStreamInfo.class)))
                .execute(selectedStatusId, selectedGroupId, searchKeyword, arg, arg2);
    }

    public static void fetchLiveStreamItems(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LiveStreamItemListRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                return new android.util.Pair<>(listOf("itemList", com.oblerio.yixin.core.model.LiveStreamItemList.class).convert(data),
                        listOf("liveStreamInfoList", com.oblerio.yixin.core.model.LiveStreamInfo.class).convert(data));
            }
        })).execute();
    }

    public static void fetchLiveStreamRooms(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LiveStreamListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.LiveRoomInfo.class))).execute(accountId);
    }

    public static void fetchMissionList(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SimpleConfigRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchMyFollowedPersons(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryFollowPersonListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FollowPerson.class))).execute();
    }

    public static void fetchMyGameRanking(String gameId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.GameRankingQuery(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.GameRanking.class))).execute(gameId, arg);
    }

    public static void fetchMyLives(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LiveStreamInfosQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.MyLive.class))).execute();
    }

    public static void fetchNewFlag(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PersonIdRequest(appContext, adapt(callback, field("count"))).execute();
    }

    public static void fetchOnlineClinicDetail(String doctorId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateLiveConsByUser(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.OnlineClinic.class))).execute(doctorId);
    }

    public static void fetchOnlineClinicFilter(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryCompletedForDoctor(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.OnlineClinic.class))).execute();
    }

    public static void fetchOnlineClinicHot(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryCompletedForUser(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.OnlineClinic.class))).execute();
    }

    public static void fetchOnlineClinicQuery(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryPendingForDoctor(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.OnlineClinic.class))).execute();
    }

    public static void fetchOnlineClinicRecommend(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryPendingForUser(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.OnlineClinic.class))).execute();
    }

    public static void fetchOnlineMembers(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryOnlineStatusRequest(appContext, arg, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.UserInfo.class))).execute();
    }

    public static void fetchPaySuccessList(String bizId, java.util.List<String> orderIdList, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PaySuccessRequest(appContext, orderIdList, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.PaySuccess.class))).execute(bizId);
    }

    public static void fetchPersonalFeed(com.oblerio.yixin.common.callback.ResultCallback callback) {
        notJoined("fetchPersonalFeed", callback);
    }

    public static void fetchPlanSummary(int id, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DeleteRecoveryPlanRequest(appContext, adapt(callback, AS_IS)).execute(String.valueOf(id));
    }

    public static void fetchPublicNumber(String accountId, boolean addToDatabase, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ServiceAccountDetailRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                com.oblerio.yixin.core.model.PublicNumber number = com.alibaba.fastjson.JSON.parseObject(data.toString(), com.oblerio.yixin.core.model.PublicNumber.class);
                if (addToDatabase) {
                    addOrUpdatePublicNumberToLocal(number);
                }
                return number;
            }
        })).execute(accountId);
    }

    public static void fetchPublicNumbers(com.oblerio.yixin.core.pn.model.PublicNumberBusinessType businessType, String arg, int startIndex, int number, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ServiceAccountQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.PublicNumber.class)))
                .execute(arg, String.valueOf(startIndex), String.valueOf(number), String.valueOf(businessType.getValue()));
    }

    public static void fetchPublicNumbersByIds(String[] string, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ServiceAccountByIdsRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.PublicNumber.class))).execute(string);
    }

    public static void fetchRawUserInfo(String phoneNum, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAccountInfoByMobileRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RawUserInfo.class))).execute(phoneNum, arg);
    }

    public static void fetchRawUserInfoByAccount(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RawAccountInfoQuery(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RawUserInfo.class))).execute(accountId);
    }

    public static void fetchRawUserInfoById(String tag, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PartialRawAccountQuery(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RawUserInfo.class))).execute(tag);
    }

    public static void fetchRecommendNews(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SystemConfigQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.RecommendNews.class))).execute();
    }

    public static void fetchRecommendTopics(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SystemInfoQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.RecommendTopics.class))).execute();
    }

    public static void fetchRecordDetail(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ApplyResAuthorizeRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchRecordDetail(String accountId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        addFriend(accountId, arg, callback);
    }

    public static void fetchRecordUrls(String streamName, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LiveStreamRecordRequest(appContext, adapt(callback, listOf("urlList", String.class))).execute(streamName);
    }

    public static void fetchRecoveryPlan(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RecoveryPlanDetailQuery(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RecoveryPlan.class))).execute(arg);
    }

    public static void fetchRecoveryPlanDetail(String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RecoveryInstQuery(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RecoveryPlan.class))).execute(sessionId);
    }

    public static void fetchRecoveryPlanItem(String arg, String arg2, int maxLength, String accountId, String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        fetchHealthLogs(arg, arg2, maxLength, accountId, sessionId, callback);
    }

    public static void fetchRecoveryPlanItem(String arg, String arg2, String arg3, String remindInterval, String arg4, String remindDescription, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ModifyRecoveryPlanItemRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RecoveryPlanItem.class)))
                .execute(arg, arg2, arg3, remindInterval, arg4, remindDescription);
    }

    public static void fetchRedPacketInfo(String packetId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RedPacketRequest(appContext, adapt(callback, AS_IS)).execute(packetId);
    }

    public static void fetchRefreshPushUrl(String streamName, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PushUrlRefresh(appContext, adapt(callback, field("pushUrl"))).execute(streamName);
    }

    public static void fetchRegionConfigs(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RegionConfigRequest(appContext, adapt(callback, mapOf(com.oblerio.yixin.core.model.RegionModel.class))).execute();
    }

    public static void fetchRegions(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAvailableRegions(appContext, adapt(callback, listOf("regionList", com.oblerio.yixin.core.model.RegionModel.class))).execute();
    }

    public static void fetchRegionsWithParents(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAvailableRegions(appContext, adapt(callback, listMapOf(com.oblerio.yixin.core.model.RegionModel.class))).execute();
    }

    public static void fetchResultJson(String streamName, String param, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateRecordWatchTimeRequest(appContext, adapt(callback, AS_IS)).execute(streamName, param);
    }

    public static void fetchScoreRecords(int count, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DefaultPageRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.MissionScoreRecord.class))).execute(String.valueOf(count));
    }

    public static void fetchSecondaryJson(String streamName, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.EndLiveStreamRequest(appContext, adapt(callback, AS_IS)).execute(streamName);
    }

    public static void fetchSessionMessages(String[] string, com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncMessages(string, true, true, callback);
    }

    public static void fetchSettings(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FollowMeCountRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchSettingsJson(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HistoryEcgReportListRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchSignStatus(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.NoParamRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchSignedGroups(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SignedGroupsQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.SignedGroup.class))).execute();
    }

    public static void fetchSimpleJson(String articleId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LikeOrCancelLikeRequest(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void fetchSimpleJsonB(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FollowOrCancelFollowRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchSleepTime(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HealthSleepTimeRequest(appContext, adapt(callback, field("sleepTime"))).execute(accountId);
    }

    public static void fetchTotalIntegral(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.EmptyDataRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchTransferInfos(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SignedTransferReceiverQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.TransferInfo.class))).execute();
    }

    public static void fetchUserDetail(String channelId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SignedGroupMembersQuery(appContext, adapt(callback, AS_IS)).execute(channelId);
    }

    public static void fetchUserDetailById(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FollowRequest(appContext, java.util.Collections.singletonList(accountId), adapt(callback, AS_IS)).execute();
    }

    public static void fetchUserDetails(java.util.List<String> ids, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FollowRequest(appContext, ids, adapt(callback, AS_IS)).execute();
    }

    public static void fetchUserHealthInfo(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        fetchHealthInfo(arg, callback);
    }

    public static void fetchUserListPage(String keyWord, int accountType, int start, int pageSize, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RecommendAccountRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.UserInfo.class)))
                .execute(keyWord, String.valueOf(start), String.valueOf(pageSize), String.valueOf(accountType));
    }

    public static void fetchVerifyCode(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DoctorCode(appContext, adapt(callback, field("code"))).execute();
    }

    public static void fetchVideoMeetingOnline(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        fetchOnlineMembers(arg, callback);
    }

    public static void fetchVideoMeetings(String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.GetMeetingListRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.VideoMeetingList.class))).execute(arg2, arg);
    }

    public static void fetchWithListener(String hRequestName, String arg, com.oblerio.yixin.common.callback.ResponseCallback callback) {
        new com.oblerio.yixin.core.request.UploadEcgReportFile(appContext, hRequestName, arg, new com.oblerio.yixin.common.network.ResultCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject data) {
                callback.onResponse(data);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onError(code, msg);
            }
        }).execute();
    }

    public static void fetchYubiCount(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        fetchAmount(arg, callback);
    }

    public static void fetchYugeNews(int tagId, int offset, int pageSize, boolean flag, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FormattedUrlRequest(appContext, offset, pageSize, tagId, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.YugeNews.class))).execute();
    }

    public static void fetchYugeNewsTags(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DefaultEndpointRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.List<com.oblerio.yixin.core.model.YugeNewsTag> tags = (java.util.List<com.oblerio.yixin.core.model.YugeNewsTag>)
                        listOf("dataList", com.oblerio.yixin.core.model.YugeNewsTag.class).convert(data);
                db().getYugeNewsTagDao().deleteBuilder().delete();
                for (com.oblerio.yixin.core.model.YugeNewsTag tag : tags) {
                    db().getYugeNewsTagDao().create(tag);
                }
                return tags;
            }
        })).execute();
    }

    public static void follow(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FollowRequest(appContext, java.util.Collections.singletonList(accountId), adapt(callback, AS_IS)).execute();
    }

    public static void getAcceptedPlanInfo(String today, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAcceptedPlanAlertsRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.AcceptedPlanInfo.class))).execute(today, arg);
    }

    public static void getAcceptedPlans(String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAcceptedPlanForListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.RecoveryPlan.class))).execute(arg, arg2);
    }

    public static java.util.List<String> getAccountIdsFromMessages(java.util.List<String> sessionIdList) {
        java.util.List<String> accountIds = new java.util.ArrayList<>();
        try {
            for (String[] row : db().getChatMessageDao().queryBuilder().distinct().selectColumns("messageFrom")
                    .where().in("sessionId", sessionIdList).queryRaw().getResults()) {
                if (!android.text.TextUtils.isEmpty(row[0])) {
                    accountIds.add(row[0]);
                }
            }
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getAccountIdsFromMessages", e);
        }
        return accountIds;
    }

    public static java.util.List<com.oblerio.yixin.core.model.AddFriendRequest> getAddFriendRequestsFromLocal() {
        try {
            return db().getAddFriendRequestDao().queryBuilder().orderBy("createTime", false).query();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getAddFriendRequestsFromLocal", e);
            return new java.util.ArrayList<>();
        }
    }

    public static java.util.List<com.oblerio.yixin.core.model.AppPrivacyDataCollectHis> getAllAppPrivacyDataCollectHis() {
        try {
            return db().getAppPrivacyDataCollectHisDao().queryForAll();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getAllAppPrivacyDataCollectHis", e);
            return new java.util.ArrayList<>();
        }
    }

    public static java.util.List<String> getAllExt02() {
        java.util.List<String> ext02s = new java.util.ArrayList<>();
        for (com.oblerio.yixin.core.model.ChatRoom room : getAllChatRooms()) {
            if (!android.text.TextUtils.isEmpty(room.getExt02())) {
                ext02s.add(room.getExt02());
            }
        }
        return ext02s;
    }

    public static java.util.List<com.oblerio.yixin.core.model.OfflineSigned> getAllOfflineSigned() {
        try {
            return db().getOfflineSignedDao().queryBuilder().orderBy("createTime", true).query();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getAllOfflineSigned", e);
            return new java.util.ArrayList<>();
        }
    }

    public static java.util.Map<String, com.oblerio.yixin.core.model.SimpleECGData> getAllSimpleEcgData() {
        java.util.Map<String, com.oblerio.yixin.core.model.SimpleECGData> map = new java.util.HashMap<>();
        try {
            for (com.oblerio.yixin.core.model.SimpleECGData data : db().getSimpleECGDataDao().queryForAll()) {
                map.put(data.getLocalPath(), data);
            }
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getAllSimpleEcgData", e);
        }
        return map;
    }

    public static void getAltUrlList(java.util.List<String> pendingUploadPaths, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UploadAuthorizedFileList(appContext, pendingUploadPaths, adapt(callback, listOf("urlList", String.class))).execute();
    }

    public static void getBarrages(com.oblerio.yixin.common.callback.ResultCallback callback) {
        notJoined("getBarrages", callback);
    }

    public static com.oblerio.yixin.core.model.DocResumeInfo getCachedDocResume(String arg) {
        return getDocResumeInfoFromLocal(arg);
    }

    public static com.oblerio.yixin.core.model.UserBasicHealthInfo getCachedHealthInfo(String accountId) {
        if (accountId == null) {
            return null;
        }
        try {
            return first(db().getUserBasicHealthInfoDao().queryForEq("accountId", accountId));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getCachedHealthInfo", e);
            return null;
        }
    }

    public static com.oblerio.yixin.core.model.UserDetailInfo getCachedUserDetail(String accountId) {
        String json = com.oblerio.yixin.core.persistence.CacheStore.getInstance(appContext).getString(KEY_USER_DETAIL + accountId, "");
        return android.text.TextUtils.isEmpty(json) ? null : com.alibaba.fastjson.JSON.parseObject(json, com.oblerio.yixin.core.model.UserDetailInfo.class);
    }

    public static java.util.Map<String, com.oblerio.yixin.core.model.UserDetailInfo> getCachedUserDetails(String[] string) {
        java.util.Map<String, com.oblerio.yixin.core.model.UserDetailInfo> map = new java.util.HashMap<>();
        for (String accountId : string) {
            com.oblerio.yixin.core.model.UserDetailInfo info = getCachedUserDetail(accountId);
            if (info != null) {
                map.put(accountId, info);
            }
        }
        return map;
    }

    public static void getCancerScreeningResults(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CancerTasksQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.CancerScreeningResult.class))).execute(arg);
    }

    public static String getChannel(String channelId) {
        notJoined("getChannel", null);
        return null;
    }

    public static String getChatRoomExt02(String sessionId) {
        com.oblerio.yixin.core.model.ChatRoom room = getChatRoom(sessionId);
        return room == null ? null : room.getExt02();
    }

    public static java.util.Map<String, Integer> getChatRoomExtCounts(java.util.List<String> roomIdList) {
        java.util.Map<String, Integer> counts = new java.util.HashMap<>();
        if (roomIdList != null) {
            for (String sessionId : roomIdList) {
                com.oblerio.yixin.core.model.ChatRoom room = getChatRoom(sessionId);
                counts.put(sessionId, room == null ? 0 : room.getUnreadMessageCount());
            }
        }
        return counts;
    }

    public static java.util.Map<String, com.oblerio.yixin.core.model.ChatRoom> getChatRoomMap(com.oblerio.yixin.core.model.ChatRoomType[] chatRoomTypes) {
        java.util.Map<String, com.oblerio.yixin.core.model.ChatRoom> map = new java.util.LinkedHashMap<>();
        for (com.oblerio.yixin.core.model.ChatRoomType type : chatRoomTypes) {
            for (com.oblerio.yixin.core.model.ChatRoom room : getChatRoomsByType(type)) {
                map.put(room.getSessionId(), room);
            }
        }
        return map;
    }

    public static void getChatRooms(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PendingSessionsQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                return rooms(data, "dataList");
            }
        })).execute();
    }

    public static void getChatRoomsByRole(int number, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AllRolePendingSessionsQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                java.util.Map<String, java.util.List<com.oblerio.yixin.core.model.ChatRoom>> byRole = new java.util.HashMap<>();
                java.util.Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String role = keys.next();
                    byRole.put(role, rooms(data, role));
                }
                return byRole;
            }
        })).execute(String.valueOf(number));
    }

    public static java.util.Map<String, com.oblerio.yixin.core.model.ChatRoom> getChatRoomsBySessionIds(String[] string) {
        java.util.Map<String, com.oblerio.yixin.core.model.ChatRoom> map = new java.util.HashMap<>();
        for (String sessionId : string) {
            com.oblerio.yixin.core.model.ChatRoom room = getChatRoom(sessionId);
            if (room != null) {
                map.put(sessionId, room);
            }
        }
        return map;
    }

    public static java.util.List<com.oblerio.yixin.core.model.ChatRoom> getChatRoomsFromLocalByPrefix(String sessionPrefix) {
        try {
            return db().getChatRoomDao().queryBuilder().where().like("sessionId", sessionPrefix + "%").query();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getChatRoomsFromLocalByPrefix", e);
            return new java.util.ArrayList<>();
        }
    }

    public static void getCheckResults2(java.util.List<String> accountIds, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CheckMultiResAuthorizeForMeRequest(appContext, accountIds, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                java.util.Map<String, String> flags = new java.util.HashMap<>();
                java.util.Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String accountId = keys.next();
                    flags.put(accountId, data.optString(accountId));
                }
                return flags;
            }
        })).execute();
    }

    public static void getCheckinRecords(String signId, String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CheckinListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.TraceSign.class))).execute(signId, arg, arg2);
    }

    public static java.util.List<com.oblerio.yixin.core.model.File> getChildFiles(String accountId, int nodeId) {
        return getChildFilesFromLocal(accountId, nodeId);
    }

    public static java.util.List<com.oblerio.yixin.core.model.File> getChildFilesFromLocal(String accountId, int nodeId) {
        try {
            com.j256.ormlite.stmt.QueryBuilder<com.oblerio.yixin.core.model.File, Integer> builder = db().getFileDao().queryBuilder();
            com.j256.ormlite.stmt.Where<com.oblerio.yixin.core.model.File, Integer> where = builder.where().eq("parentId", nodeId);
            if (accountId != null && accountId.matches("\\d+")) {
                where.and().eq("owerId", Long.parseLong(accountId));
            }
            return builder.orderBy("createTime", true).query();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getChildFilesFromLocal", e);
            return new java.util.ArrayList<>();
        }
    }

    /** 本地记下的该计划项在某月（yyyy-MM）的打卡日（dd） */
    public static java.util.List<String> getConfirmDays(String planSessionId, int itemInstId, String selectedDate) {
        java.util.List<String> days = new java.util.ArrayList<>();
        try {
            for (com.oblerio.yixin.core.model.CarePlanConfirmDate date : db().getCarePlanConfirmDateDao().queryBuilder().where()
                    .eq("sessionId", planSessionId).and().eq("itemInstId", itemInstId).and().like("confirmTime", selectedDate + "%").query()) {
                if (date.getConfirmTime().length() >= 10) {
                    days.add(date.getConfirmTime().substring(8, 10));
                }
            }
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getConfirmDays", e);
        }
        return days;
    }

    public static java.util.List<com.oblerio.yixin.core.model.DataReport> getDataReports() {
        try {
            return db().getDataReportDao().queryForAll();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getDataReports", e);
            return new java.util.ArrayList<>();
        }
    }

    public static void getDepartmentCatalogs(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DepartmentCatalogRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DepartmentCatalog.class))).execute();
    }

    public static com.oblerio.yixin.core.model.DocDetailInfo getDocDetailInfo(String accountId) {
        return getDocDetailInfoFromLocal(accountId);
    }

    public static com.oblerio.yixin.core.model.DocDetailInfo getDocDetailInfoFromLocal(String accountId) {
        if (accountId == null) {
            return null;
        }
        try {
            return first(db().getDocDetailInfoDao().queryForEq("accountId", accountId));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getDocDetailInfoFromLocal", e);
            return null;
        }
    }

    public static java.util.Map<String, com.oblerio.yixin.core.model.DocDetailInfo> getDocDetailInfosFromLocal(String[] string) {
        java.util.Map<String, com.oblerio.yixin.core.model.DocDetailInfo> map = new java.util.HashMap<>();
        for (String accountId : string) {
            com.oblerio.yixin.core.model.DocDetailInfo info = getDocDetailInfoFromLocal(accountId);
            if (info != null) {
                map.put(accountId, info);
            }
        }
        return map;
    }

    public static com.oblerio.yixin.core.model.DocResumeInfo getDocResumeInfoFromLocal(String accountId) {
        try {
            return first(db().getDocResumeInfoDao().queryForAll());
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getDocResumeInfoFromLocal", e);
            return null;
        }
    }

    public static void getDoctorArticles(String docMemberId, String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ExtMemberListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DoctorArticle.class))).execute(docMemberId, arg, arg2);
    }

    public static void getDoctorDetails(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RecommendAccountQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DocDetailInfo.class))).execute();
    }

    public static void getDoctorProfile(String signedId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HospitalMembSignedReject(appContext, adapt(callback, AS_IS)).execute(signedId);
    }

    public static void getDoctorSchedule(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PermitDownTraceToRequest(appContext, adapt(callback, AS_IS)).execute(accountId, "");
    }

    public static void getDoctorSchedule(String roomNum, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DeleteMeetingRoomRequest(appContext, adapt(callback, AS_IS)).execute(roomNum, arg);
    }

    public static void getFamilyMembers(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HomeInfoRequest(appContext, adapt(callback, listOf("membList", com.oblerio.yixin.core.model.FamilyMemb.class))).execute(accountId);
    }

    public static void getFeedComments(String topId, String commentId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SubArticleCommentRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FeedComment.class))).execute(topId, commentId, arg);
    }

    public static void getFeedInfoList(String offset, String arg, String targetAccountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PersonArticlePagingQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FeedInfo.class))).execute(offset, arg, targetAccountId);
    }

    public static void getFeedInfos(String id, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ArticlePagingRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FeedInfo.class))).execute(id, arg);
    }

    public static void getFeedVoteInfo(String articleId, String optionIndex, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SaveCirclesExtAnswerRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.FeedInfo.class))).execute(articleId, optionIndex);
    }

    public static com.oblerio.yixin.core.model.File getFileByIdFromLocal(String arg) {
        try {
            return first(db().getFileDao().queryForEq("nodeId", Integer.parseInt(arg)));
        } catch (SQLException | NumberFormatException e) {
            Logger.logErrorWithThrowable(TAG, "getFileByIdFromLocal", e);
            return null;
        }
    }

    public static void getFlagFromAc(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CheckResAuthorizeForMeRequest(appContext, adapt(callback, field("flag"))).execute(accountId);
    }

    public static void getFlagFromAe(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CheckResAuthorizeForTargetRequest(appContext, adapt(callback, field("flag"))).execute(accountId);
    }

    public static com.oblerio.yixin.core.model.FriendInfo getFriendInfo(String accountId) {
        if (accountId == null) {
            return null;
        }
        try {
            return first(db().getFriendInfoDao().queryForEq("accountId", accountId));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getFriendInfo", e);
            return null;
        }
    }

    public static java.util.List<com.oblerio.yixin.core.model.FriendInfo> getFriendInfos() {
        try {
            return db().getFriendInfoDao().queryForAll();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getFriendInfos", e);
            return new java.util.ArrayList<>();
        }
    }

    public static void getGameRanking(String gameId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        fetchMyGameRanking(gameId, arg, callback);
    }

    public static java.util.List<com.oblerio.yixin.core.pn.model.HealthClubMyState> getHealthClubMyStatesFromLocal(String arg) {
        try {
            return db().getHealthClubMyStateDao().queryForEq("publicNumberId", arg);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getHealthClubMyStatesFromLocal", e);
            return new java.util.ArrayList<>();
        }
    }

    public static void getHealthFeeds(int pageSize, String accountId, String lastId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HFeedRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.HealthFeedModel.class)))
                .execute(String.valueOf(pageSize), accountId, lastId);
    }

    /** 本地保存的各项体征的最新一条记录 */
    public static java.util.Map<com.oblerio.yixin.core.model.HealthLogType, Object> getHealthLogs(String arg) {
        java.util.Map<com.oblerio.yixin.core.model.HealthLogType, Object> logs = new java.util.HashMap<>();
        for (com.oblerio.yixin.core.model.HealthLogType type : com.oblerio.yixin.core.model.HealthLogType.values()) {
            try {
                com.j256.ormlite.dao.Dao<? extends com.oblerio.yixin.core.model.BaseHealthLog, Integer> dao;
                switch (type) {
                    case WEIGHT:
                        dao = db().getWeightDao();
                        break;
                    case BLOODPRESSURE:
                        dao = db().getBloodPressureDao();
                        break;
                    case GLYCEMIA:
                        dao = db().getGlycemiaDao();
                        break;
                    case TEMPERATURE:
                        dao = db().getTemperatureDao();
                        break;
                    case HEIGHT:
                        dao = db().getHeightDao();
                        break;
                    default:
                        dao = db().getOtherHealthLogDao();
                }
                Object latest = first(dao.queryBuilder().where().eq("accountId", arg).and().eq("isLatest", true)
                        .and().eq("metricsId", type.getmMetricsId()).query());
                if (latest != null) {
                    logs.put(type, latest);
                }
            } catch (SQLException e) {
                Logger.logErrorWithThrowable(TAG, "getHealthLogs", e);
            }
        }
        return logs;
    }

    public static java.util.List getHealthLogsByMonth(com.oblerio.yixin.core.model.HealthLogType healthLogType, String date) {
        try {
            com.j256.ormlite.dao.Dao<? extends com.oblerio.yixin.core.model.BaseHealthLog, Integer> dao;
            switch (healthLogType) {
                case WEIGHT:
                    dao = db().getWeightDao();
                    break;
                case BLOODPRESSURE:
                    dao = db().getBloodPressureDao();
                    break;
                case GLYCEMIA:
                    dao = db().getGlycemiaDao();
                    break;
                case TEMPERATURE:
                    dao = db().getTemperatureDao();
                    break;
                case HEIGHT:
                    dao = db().getHeightDao();
                    break;
                default:
                    return db().getOtherHealthLogDao().queryBuilder().where().eq("inspectYearAndMonth", date)
                            .and().eq("metricsId", healthLogType.getmMetricsId()).query();
            }
            return dao.queryForEq("inspectYearAndMonth", date);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getHealthLogsByMonth", e);
            return new java.util.ArrayList<>();
        }
    }

    public static void getHospitalMembRoleTypes(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HospitalMembRoleTypeRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.HospitalMembRoleType.class))).execute();
    }

    public static void getHospitalMembSigns(String arg, String arg2, String arg3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HospitalMembSignedListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.HospitalMembSign.class))).execute(arg, arg2, arg3);
    }

    public static void getHybridBusDetail(String channelId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HybridBusInstConfigRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.Map<String, Object> detail = new java.util.HashMap<>();
                detail.put("info", model("info", com.oblerio.yixin.core.model.HybridBusInfo.class).convert(data));
                java.util.List<com.oblerio.yixin.core.model.HybridBusMenu> menus = (java.util.List<com.oblerio.yixin.core.model.HybridBusMenu>)
                        listOf("menus", com.oblerio.yixin.core.model.HybridBusMenu.class).convert(data);
                detail.put("menus", menus);
                detail.put("attrs", listOf("attrs", com.oblerio.yixin.core.model.HybridBusAttr.class).convert(data));
                com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.HybridBusMenu, Integer> builder = db().getHybridBusMenuDao().deleteBuilder();
                builder.where().eq("bindingSessionId", channelId);
                builder.delete();
                for (com.oblerio.yixin.core.model.HybridBusMenu menu : menus) {
                    menu.setBindingSessionId(channelId);
                    db().getHybridBusMenuDao().create(menu);
                }
                return detail;
            }
        })).execute(channelId);
    }

    public static void getHybridBusInfo(String busId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HybridBusInfoRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.HybridBusInfo.class))).execute(busId);
    }

    public static Object getHybridBusMenusFromLocal(String busId, String channelId) {
        try {
            java.util.List<com.oblerio.yixin.core.model.HybridBusMenu> menus = db().getHybridBusMenuDao().queryBuilder().where()
                    .eq("busId", busId).and().eq("bindingSessionId", channelId).query();
            return menus.isEmpty() ? null : menus;
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getHybridBusMenusFromLocal", e);
            return null;
        }
    }

    /** 邀请短信按号码记下发出的日期（yyyy-MM-dd），没邀请过时为最早的日期 */
    private static final String KEY_LAST_INVITE_TIME = "last_invite_time_";

    public static String getLastInviteTime(String mobile) {
        return com.oblerio.yixin.core.persistence.CoreDataPref.getInstance(appContext).getString(KEY_LAST_INVITE_TIME + mobile, "1970-01-01");
    }

    public static com.oblerio.yixin.core.model.ChatMessage getLatestChatMessage(String sessionId) {
        return getLatestMessage(sessionId);
    }

    public static java.util.Map<String, com.oblerio.yixin.core.model.ChatMessage> getLatestMessages(java.util.List rooms) {
        java.util.Map<String, com.oblerio.yixin.core.model.ChatMessage> latest = new java.util.HashMap<>();
        for (Object room : rooms) {
            String sessionId = ((com.oblerio.yixin.core.model.ChatRoom) room).getSessionId();
            com.oblerio.yixin.core.model.ChatMessage message = getLatestMessage(sessionId);
            if (message != null) {
                latest.put(sessionId, message);
            }
        }
        return latest;
    }

    public static java.util.Map<String, com.oblerio.yixin.core.model.ChatMessage> getLatestMessagesForRooms(java.util.List<com.oblerio.yixin.core.model.ChatRoom> chatRooms, boolean flag) {
        return getLatestMessages(chatRooms);
    }

    public static com.oblerio.yixin.core.model.ChatMessage getLatestRtavInviteMessage(String channelId) {
        return first(getChatMessages(channelId, 0, 1, com.oblerio.yixin.core.chat.message.ChatMessageType.YUGE_RTAV.getMessageType()));
    }

    public static java.util.List<com.oblerio.yixin.core.model.ChatMessage> getLatestUnsentMessages() {
        try {
            com.j256.ormlite.stmt.QueryBuilder<com.oblerio.yixin.core.model.ChatMessage, Integer> builder = db().getChatMessageDao().queryBuilder();
            builder.where().isNull("messageId").or().eq("messageId", "");
            return builder.orderBy("createTime", false).query();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getLatestUnsentMessages", e);
            return new java.util.ArrayList<>();
        }
    }

    public static java.util.List<String> getLocalAccountIds() {
        java.util.List<String> accountIds = new java.util.ArrayList<>();
        try {
            for (com.oblerio.yixin.core.model.UserInfo info : db().getUserInfoDao().queryForAll()) {
                accountIds.add(info.getAccountId());
            }
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getLocalAccountIds", e);
        }
        return accountIds;
    }

    public static java.util.List<String> getLocalUserAccountIds() {
        return getLocalAccountIds();
    }

    public static void getMagazineList(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 按关键字搜索名医著编（与分类列表同一接口，条件为 keyword）
        post("/im/magazine/queryMagazineListResume", callback, listOf("dataList", com.oblerio.yixin.core.model.FamousDocMagazine.class), "keyword", arg);
    }

    public static void getMemberSignRecords(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SignedRecordWithOtherQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.HospitalMembSign.class))).execute(accountId);
    }

    public static java.util.List<com.oblerio.yixin.core.model.ChatMessage> getMessagesByRequestIds(java.util.List<String> list) {
        try {
            return db().getChatMessageDao().queryBuilder().orderBy("createTime", true).where().in("requestId", list).query();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getMessagesByRequestIds", e);
            return new java.util.ArrayList<>();
        }
    }

    public static java.util.Map<String, com.oblerio.yixin.core.model.UserDetailInfo> getMultiUserDetailInfo(String[] ids) {
        return getCachedUserDetails(ids);
    }

    public static void getNodeH5UrlMap(com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 文件用途：key（数字）→ 名称
        new com.oblerio.yixin.core.request.AllFileUsings(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.Map<Integer, String> names = new java.util.HashMap<>();
                for (Object item : (java.util.List<?>) listOf("dataList", com.oblerio.yixin.core.model.FileNodeUsing.class).convert(data)) {
                    com.oblerio.yixin.core.model.FileNodeUsing using = (com.oblerio.yixin.core.model.FileNodeUsing) item;
                    names.put(Integer.valueOf(using.getKey()), using.getValue());
                }
                return names;
            }
        })).execute();
    }

    public static void getOfflineSignedInfoStatuses(int number, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 患者的下转会话：busStatus 0 未接收、2 已接收（data.dataList 为会话或其 sessionId），回调 sessionId 的列表
        new com.oblerio.yixin.core.request.UserPendingSessionsQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                java.util.List<String> sessionIds = new java.util.ArrayList<>();
                org.json.JSONArray list = data == null ? null : data.optJSONArray("dataList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    org.json.JSONObject item = list.optJSONObject(i);
                    sessionIds.add(item == null ? list.optString(i) : item.optString("sessionId"));
                }
                return sessionIds;
            }
        })).execute(String.valueOf(number));
    }

    public static void getOfflineSignedInfoStatuses(java.util.List<String> ids, java.lang.String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.OffLineListQuery(appContext, ids, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.OfflineSignedInfoStatus.class))).execute(arg);
    }

    public static com.oblerio.yixin.core.model.ChatRoom getOpenPublicNumberRoom() {
        // 单独打开（usingType 为 OPEN）的公众号会话，没有时为 null
        for (com.oblerio.yixin.core.model.ChatRoom room : getChatRoomsByType(com.oblerio.yixin.core.model.ChatRoomType.PUBLIC_NUMBER)) {
            if (com.oblerio.yixin.core.chat.ChatMessageUtils.isOpenPublicNumberSession(room.getSessionId())) {
                return room;
            }
        }
        return null;
    }

    public static com.oblerio.yixin.core.model.PatientInfo getPatientInfoFromLocal(String accountId) {
        try {
            return first(db().getPatientInfoDao().queryForEq("accountId", accountId));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getPatientInfoFromLocal", e);
            return null;
        }
    }

    public static void getPatientSignRecords(String arg, String arg2, String arg3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PatientSignedListQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.PatientSign.class))).execute(arg, arg2, arg3);
    }

    public static void getPatientTags(com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 签约标签也存到本地，供离线签约使用
        new com.oblerio.yixin.core.request.SignedTagsQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.List<?> tags = (java.util.List<?>) listOf("dataList", com.oblerio.yixin.core.model.SignedPatientTag.class).convert(data);
                NoEncryptCorePref.getInstance(appContext).setSignedPatientTag(com.alibaba.fastjson.JSON.toJSONString(tags));
                return tags;
            }
        })).execute();
    }

    public static int getPublicNumberBusType(android.content.Context context, String sessionId) {
        // 会话对应的本地公众号的业务类型，不知道时为 0
        com.oblerio.yixin.core.model.PublicNumber number = getPublicNumberFromLocal(
                com.oblerio.yixin.core.chat.ChatMessageUtils.getSessionSuffix(context, sessionId));
        return number == null ? 0 : number.getBusType();
    }

    public static com.oblerio.yixin.core.model.PublicNumber getPublicNumberFromLocal(String accountId) {
        try {
            return first(db().getPublicNumberDao().queryForEq("accountId", accountId));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getPublicNumberFromLocal", e);
            return null;
        }
    }

    public static int getPublicNumberUnreadCount(int value, com.oblerio.yixin.core.pn.model.PublicNumberUsingType[] publicNumberUsingType) {
        // 该业务类型（usingType 在给出的使用场景中，没有给出时不限）的公众号会话的未读数之和
        java.util.List<Integer> usingTypes = new java.util.ArrayList<>();
        for (com.oblerio.yixin.core.pn.model.PublicNumberUsingType type : publicNumberUsingType) {
            usingTypes.add(type.getValue());
        }
        int count = 0;
        for (com.oblerio.yixin.core.model.ChatRoom room : getChatRoomsByType(com.oblerio.yixin.core.model.ChatRoomType.PUBLIC_NUMBER)) {
            com.oblerio.yixin.core.model.PublicNumber number = getPublicNumberFromLocal(
                    com.oblerio.yixin.core.chat.ChatMessageUtils.getSessionSuffix(appContext, room.getSessionId()));
            if (number != null && number.getBusType() == value && (usingTypes.isEmpty() || usingTypes.contains(number.getUsingType()))) {
                count += room.getUnreadMessageCount();
            }
        }
        return count;
    }

    public static void getPublicNumbers(com.oblerio.yixin.core.pn.model.PublicNumberBusinessType publicNumberBusinessType, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 推荐：该类公众号的第一页（与搜索同一接口、同样 15 个一页，不带关键字）
        fetchPublicNumbers(publicNumberBusinessType, "", 0, 15, callback);
    }

    public static void getRawUserInfo(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RawAccountInfoQuery(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RawUserInfo.class))).execute(accountId);
    }

    public static void getRawUserInfoByIdCard(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        getUserAccountInfo(arg, callback);
    }

    public static void getRecoveryPlanDetail(String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 会话中下转的康复计划（计划实例按会话存取，见 createRecoveryPlanInst 等）
        post("/im/authorize/hospitalmemb/queryRecoveryPlanInst", callback, model(null, com.oblerio.yixin.core.model.RecoveryPlan.class), "sessionId", sessionId);
    }

    public static void getRenewableHospitalMembSigns(String arg, String arg2, String arg3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        fetchExpiredSigns(arg, arg2, arg3, callback);
    }

    public static java.util.Map<String, java.util.List<String>> getRoomIdsByPrefixes(String[] string) {
        return getSessionIdsByPrefixes(string);
    }

    public static com.oblerio.yixin.core.model.ChatMessage getRtavEventMessage(String sessionId, String roomId) {
        // 该房间最新的一条事件消息
        java.util.List<com.oblerio.yixin.core.model.ChatMessage> events = getRtavEventMessages(sessionId, roomId, 0);
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    public static java.util.List<com.oblerio.yixin.core.model.ChatMessage> getRtavEventMessages(String channelId, String roomId, long createTime) {
        return rtavMessages(channelId, roomId, createTime, com.oblerio.yixin.core.chat.message.ChatMessageType.YUGE_RTAV_EVENT.getMessageType());
    }

    public static void getServicePackages(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 服务包也存到本地，供离线签约使用
        new com.oblerio.yixin.core.request.SignedServicePkgsQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.List<?> pkgs = (java.util.List<?>) listOf("dataList", com.oblerio.yixin.core.model.SignedServicePkg.class).convert(data);
                NoEncryptCorePref.getInstance(appContext).setSignedServicePkg(com.alibaba.fastjson.JSON.toJSONString(pkgs));
                return pkgs;
            }
        })).execute(accountId);
    }

    public static void getServiceSummary(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PermitDownTraceRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static java.util.Map<String, java.util.List<String>> getSessionIdsByPrefixes(String[] string) {
        // 前缀 → 本地以其开头的会话
        java.util.Map<String, java.util.List<String>> map = new java.util.HashMap<>();
        java.util.List<String> sessionIds = getAllSessionIds();
        for (String prefix : string == null ? new String[0] : string) {
            java.util.List<String> matched = new java.util.ArrayList<>();
            for (String sessionId : sessionIds) {
                if (sessionId != null && sessionId.startsWith(prefix)) {
                    matched.add(sessionId);
                }
            }
            map.put(prefix, matched);
        }
        return map;
    }

    public static void getSessionMessages(String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncMessages(new String[]{sessionId}, true, false, callback);
    }

    public static java.util.List<String> getShortcutNamesByType(com.oblerio.yixin.core.model.LandingPageShortCutType shortCutType) {
        // 该类型（图标的 url 为类型的键）的图标名称
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.oblerio.yixin.core.model.LandingPageShortCut shortCut : localShortcuts().values()) {
            if (shortCutType.getUrl().equals(shortCut.getUrl())) {
                names.add(shortCut.getName());
            }
        }
        return names;
    }

    public static void getSignedPatientTags(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SignedTagsQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.SignedPatientTag.class))).execute();
    }

    public static void getSignedPatients(String arg, String arg2, String arg3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        getHospitalMembSigns(arg, arg2, arg3, callback);
    }

    public static void getSignedServicePkgs(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SignedServicePkgsQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.SignedServicePkg.class))).execute(arg);
    }

    public static com.oblerio.yixin.core.model.SimpleECGData getSimpleEcgDataByPath(String localPath) {
        try {
            return first(db().getSimpleECGDataDao().queryForEq("localPath", localPath));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getSimpleEcgDataByPath", e);
            return null;
        }
    }

    public static void getSingleUserInfo(String accountId, String mobile, com.oblerio.yixin.common.callback.ResultCallback callback) {
        requestVerificationCode(accountId, mobile, callback);
    }

    public static com.oblerio.yixin.core.model.StepData getStepDataByKey(String key) {
        try {
            return first(db().getStepDataDao().queryForEq("key", key));
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getStepDataByKey", e);
            return null;
        }
    }

    public static java.util.List<com.oblerio.yixin.core.model.StepData> getStepDataListByAccountId(String arg) {
        try {
            return db().getStepDataDao().queryForEq("accountId", arg);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getStepDataListByAccountId", e);
            return new java.util.ArrayList<>();
        }
    }

    public static java.util.List<com.oblerio.yixin.core.model.StepData> getStepDataListByKeys(java.util.List<String> keyStrings) {
        try {
            return db().getStepDataDao().queryBuilder().where().in("key", keyStrings).query();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getStepDataListByKeys", e);
            return new java.util.ArrayList<>();
        }
    }

    public static void getSystemConfigs(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SystemConfigListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.SystemConfig.class))).execute();
    }

    public static void getTopFeedComments(String feedId, String arg, String commentId, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ArticleCommentRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FeedComment.class)))
                .execute(feedId, arg, commentId, arg2);
    }

    public static void getTransferInfos(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SignedTransferReceiverQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.TransferInfo.class))).execute();
    }

    public static java.util.Map<String, Integer> getUnitCounts(java.util.List<String> value) {
        return getChatRoomExtCounts(value);
    }

    public static java.util.List<String> getUnknownUserIds(java.util.List<String> otherAccounts) {
        // 本地没有用户信息的账号
        java.util.List<String> unknown = new java.util.ArrayList<>();
        for (String accountId : otherAccounts) {
            if (getUserInfoFromLocal(accountId) == null) {
                unknown.add(accountId);
            }
        }
        return unknown;
    }

    public static void getUrlList(java.util.List<String> thumbnailList, com.oblerio.yixin.common.callback.ResultCallback callback) {
        uploadFiles(thumbnailList, callback);
    }

    public static java.util.Map<String, String> getUserAccountImages(java.util.List<String> ids) {
        // 本地用户信息中的头像地址；本地没有的账号不在其中
        java.util.Map<String, String> images = new java.util.HashMap<>();
        for (String id : ids) {
            com.oblerio.yixin.core.model.UserInfo info = getUserInfoFromLocal(id);
            if (info != null) {
                images.put(id, info.getAccountImage());
            }
        }
        return images;
    }

    public static void getUserAccountInfo(String idCardNumber, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryUserAccountByIdentityRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RawUserInfo.class))).execute(idCardNumber);
    }

    public static void getUserDetail(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        loadUserDetailInfo(accountId, callback);
    }

    public static com.oblerio.yixin.core.model.UserDetailInfo getUserDetailInfo(String arg) {
        return getCachedUserDetail(arg);
    }

    public static com.oblerio.yixin.core.model.UserDetailInfo getUserDetailInfoFromLocal(String accountId) {
        return getCachedUserDetail(accountId);
    }

    public static int getUserInfoCountFromLocal() {
        try {
            return (int) db().getUserInfoDao().countOf();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getUserInfoCountFromLocal", e);
            return 0;
        }
    }

    public static void getUsingFileNodes(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AllFileUsings(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FileNodeUsing.class))).execute();
    }

    public static void getWelcomeConfigs(String[] string, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.WelcomeConfigRequest(appContext, adapt(callback, listMapOf(com.oblerio.yixin.core.model.WelcomeConfig.class))).execute(string);
    }

    public static java.util.List<com.oblerio.yixin.core.model.YugeNewsTag> getYugeNewsTagsFromLocal() {
        try {
            return db().getYugeNewsTagDao().queryForAll();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "getYugeNewsTagsFromLocal", e);
            return new java.util.ArrayList<>();
        }
    }

    public static void hasFaceInfo(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ExistPersonFaceRequest(appContext, adapt(callback, FLAG)).execute(accountId);
    }


    public static void isFaceRecognitionEnabled(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ShowFaceSearchRequest(appContext, adapt(callback, FLAG)).execute();
    }

    public static boolean isRtavEnded(String sessionId, String roomId, long createTime) {
        // 该房间在邀请之后有结束消息，或有取消、拒绝、无应答、通话时长的事件时，通话已结束
        java.util.List<String> types = new java.util.ArrayList<>(java.util.Arrays.asList(com.oblerio.yixin.core.chat.message.ChatMessageType.YUGE_RTAV_END.getMessageType()));
        types.addAll(java.util.Arrays.asList(com.oblerio.yixin.core.chat.message.ChatMessageType.YUGE_RTAV_EVENT.getMessageType()));
        for (com.oblerio.yixin.core.model.ChatMessage message : rtavMessages(sessionId, roomId, createTime, types.toArray(new String[0]))) {
            if (com.oblerio.yixin.core.chat.message.ChatMessageType.getChatMessageType(message.getMessageType())
                    == com.oblerio.yixin.core.chat.message.ChatMessageType.YUGE_RTAV_END) {
                return true;
            }
            com.oblerio.yixin.core.model.RTAVEventModel event = com.oblerio.yixin.core.model.RTAVEventModel.parseFromChatMessage(message);
            if (event != null && (event.isFinished() || event.getEventType() == com.oblerio.yixin.core.model.RTAVEventType.DURATION)) {
                return true;
            }
        }
        return false;
    }

    public static void joinChatRoom(String channelId, String[] sessionIds, com.oblerio.yixin.common.callback.ResultCallback callback) {
        joinChatRoom(channelId, sessionIds, null, callback);
    }

    public static void joinVideoMeeting(String roomNum, String arg, String pwd, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.JoinMeetingRoomRequest(appContext, adapt(callback, field("roomName"))).execute(roomNum, arg, pwd);
    }

    public static void likeFeed(String articleId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LikeOrCancelLikeRequest(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void loadDocDetailInfo(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        fetchDocDetailInfo(arg, callback);
    }

    public static void loadDocResumes(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        requestDocResumes(accountId, callback);
    }

    public static void loadFeedComment(String content, String articleId, String replyParentId, String replyTargetId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateCommentRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.FeedComment.class)))
                .execute(content, articleId, replyParentId, replyTargetId);
    }

    public static void loadFeedDetail(String feedId, String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryArticleDetailRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.FeedDetailInfo.class))).execute(feedId, arg, arg2);
    }

    public static void loadFeedList(String lastArticleId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FollowArticlePagingRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FeedInfo.class))).execute(lastArticleId, arg);
    }

    public static void loadFeedListPage(String offset, String arg, String targetAccountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PersonArticlePagingQuery(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FeedInfo.class)))
                .execute(offset, arg, targetAccountId);
    }

    public static void loadFileInfo(String accountId, String folderName, java.lang.String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateDirRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.File.class))).execute(folderName, arg, accountId);
    }

    public static void loadFileList(String accountId, String folderId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FileSystemByParentRequest(appContext, adaptList(callback, com.oblerio.yixin.core.model.File.class)).execute(folderId, accountId);
    }

    public static void loadFileSize(String accountId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 文件的大小（data.size，字节）
        new com.oblerio.yixin.core.request.FileSizeRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                return data == null ? 0L : data.optLong("size");
            }
        })).execute(arg, accountId);
    }

    public static void loadFriendInfos(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SystemTagMembRequest(appContext, adapt(callback, FRIENDS)).execute();
    }

    public static void loadLiveRooms(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAllLiveStreamOnlineRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.LiveRoomInfo.class))).execute();
    }

    public static void loadMagazinePages(int tid, boolean needCache, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.MagazineListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FamousDocMagazine.class)))
                .execute(String.valueOf(tid));
    }

    public static void loadMeetingFlags(com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 直播权限：commonFlag、meetingFlag、recordFlag（缺省为 false）
        new com.oblerio.yixin.core.request.CheckLiveStreamAuthRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                java.util.Map<String, Boolean> flags = new java.util.HashMap<>();
                for (String name : new String[]{"commonFlag", "meetingFlag", "recordFlag"}) {
                    flags.put(name, data != null && data.optBoolean(name));
                }
                return flags;
            }
        })).execute();
    }

    public static void loadPairJson(String appName, String streamName, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.JoinLiveStream(appContext, adapt(callback, AS_IS)).execute(appName, streamName);
    }

    public static void loadPatientList(String keyword, boolean flag, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DoctorPatientRelSearch(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.PatientInfo.class))).execute(keyword);
    }

    public static void loadPatients(com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 医生的全部患者（data.dataList），保存到本地的患者表
        new com.oblerio.yixin.core.request.DoctorPatientRelRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.List<com.oblerio.yixin.core.model.PatientInfo> patients = (java.util.List<com.oblerio.yixin.core.model.PatientInfo>)
                        listOf("dataList", com.oblerio.yixin.core.model.PatientInfo.class).convert(data);
                for (com.oblerio.yixin.core.model.PatientInfo patient : patients) {
                    addOrUpdatePatientInfoToLocal(patient);
                }
                return patients;
            }
        })).execute();
    }

    public static void loadProvinces(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ProvincesRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.ProvinceForDocResume.class))).execute();
    }

    public static void loadRoomMessages(String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncMessages(new String[]{sessionId}, true, false, callback);
    }

    public static void loadSessionHistory(String toServiceSessionId, boolean flag, com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncMessages(new String[]{toServiceSessionId}, flag, false, callback);
    }

    public static void loadSettingsJson(String feedId, String topCommentId, String commentId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RemoveCommentRequest(appContext, adapt(callback, AS_IS)).execute(feedId, topCommentId, commentId);
    }

    public static void loadTagJson(String ownerAccount, String ownerType, String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AddToBlacklist(appContext, adapt(callback, AS_IS)).execute(ownerAccount, ownerType, accountId);
    }

    public static void loadUniversities(String regionCode, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UniversitiesRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.UniversityInfo.class))).execute(regionCode);
    }

    public static void loadUserDetailInfo(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.GenAccountDetailRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                com.oblerio.yixin.core.model.UserDetailInfo info = com.alibaba.fastjson.JSON.parseObject(data.toString(), com.oblerio.yixin.core.model.UserDetailInfo.class);
                cacheUserDetail(accountId, info);
                return info;
            }
        })).execute(accountId);
    }

    public static void loadUserDetailInfos(String[] string, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AccountDetailListRequest(appContext, adapt(callback, USER_DETAILS)).execute(string);
    }

    public static void markFeedNotInterested(String articleId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ArticleTipRequest(appContext, adapt(callback, AS_IS)).execute(articleId, arg, null);
    }

    public static void markNotInterested(String articleId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ArticleTipRequest(appContext, adapt(callback, AS_IS)).execute(articleId, arg, null);
    }

    public static void markSessionsRead(String membId, java.util.List<String> list, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateSignedHomeTagsRequest(appContext, list, adapt(callback, AS_IS)).execute(membId);
    }


    public static void modifyRecoveryPlanItem(String arg, String sessionId, String arg2, String timeCountText, String arg3, String remarks, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ModifyRecoveryPlanInstRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RecoveryPlanItem.class)))
                .execute(arg, sessionId, arg2, timeCountText, arg3, remarks);
    }

    public static void modifyRecoveryPlanName(String arg, String sessionId, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ModifyRecoveryPlanInstNameRequest(appContext, adapt(callback, AS_IS)).execute(arg, sessionId, arg2);
    }

    public static void moveFile(String accountId, String arg, String arg2, String key, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ModifyFileNode(appContext, adapt(callback, field("nodeUsing"))).execute(arg, arg2, accountId, key);
    }

    public static void notRenewContract(String signedId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.NotRenewSignedRequest(appContext, adapt(callback, AS_IS)).execute(signedId);
    }

    public static void notifyLiveStart(String streamName, java.lang.String arg) {
        new com.oblerio.yixin.core.request.StartLiveStreamRequest(appContext, adapt(null, AS_IS)).execute(streamName);
    }

    public static void orderServicePackages(String signedId, java.util.List<String> services, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.OrderSignedServicePkgRequest(appContext, services, adapt(callback, AS_IS)).execute(signedId);
    }

    public static void postJsonWithParams(java.util.Map params, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateLiveStreamRequest(appContext, (java.util.Map<String, String>) params, adapt(callback, AS_IS)).execute();
    }

    public static void postMapWithThreeIds(String accountId, String hosCode, String payBusNumber, java.util.Map hosnoExt, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateEcgOrderRequest(appContext, (java.util.Map<String, String>) hosnoExt, adapt(callback, AS_IS)).execute(accountId, hosCode, payBusNumber);
    }

    public static void postWithParams(java.util.Map params, String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateUserAccountInfoRequest(appContext, (java.util.Map<String, String>) params, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void postWithThreeParams(String str, String str2, String str3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // str 为菜单按钮事件给出的接口地址，str2、str3 为会话与菜单
        new com.oblerio.yixin.core.request.SessionMenu(appContext, str, str2, str3, adapt(callback, AS_IS)).execute();
    }

    public static void prepareAndUploadFilesWithFlags(String accountId, String[] string, String arg, String arg2, String key, String arg3, java.lang.String arg4, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 先压缩大图，再传到健康档案的文件夹 arg（key 为文件用途）；回调 List<File>
        runInBackground(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                java.util.List<String> paths = new java.util.ArrayList<>();
                for (String path : string) {
                    paths.add(com.oblerio.yixin.core.chat.ChatMessageUtils.compressLargeFile(appContext, path));
                }
                return paths;
            }
        }, new com.oblerio.yixin.common.callback.ResultCallback() {
            @Override
            public void onSuccess(Object paths) {
                new com.oblerio.yixin.core.request.CreateMultipleFiles(appContext, accountId, arg, arg2, key, arg3, (java.util.List<String>) paths,
                        adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.File.class))).execute();
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public static void prepareIdCardVerify(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ListRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void queryAcceptedRecords(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.QueryAcceptedPlanByIdRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                org.json.JSONArray list = data == null ? null : data.optJSONArray("dataList");
                return list == null ? new com.alibaba.fastjson.JSONArray() : com.alibaba.fastjson.JSON.parseArray(list.toString());
            }
        })).execute(arg);
    }

    public static void queryAccountStatus(String signedId, String imageUrl, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AcceptHospitalMemberSignedRequest(appContext, adapt(callback, AS_IS)).execute(signedId, imageUrl);
    }

    public static void queryAddress(String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AddressRequest(appContext, adapt(callback, field("address"))).execute(arg, arg2);
    }

    public static java.util.List<com.oblerio.yixin.core.model.ChatRoom> queryChatRooms(com.oblerio.yixin.core.model.ChatRoomType chatRoomType) {
        return getChatRoomsByType(chatRoomType);
    }

    public static void queryFaceRegistered(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ExistPersonFaceRequest(appContext, adapt(callback, FLAG)).execute(accountId);
    }

    public static void queryFaceSearchSwitch(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ShowFaceSearchRequest(appContext, adapt(callback, FLAG)).execute();
    }

    public static void queryIcdModels(String arg, String searchText, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.IcdPageRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.ICDModel.class))).execute(arg, searchText);
    }

    public static void queryIcdModelsByKeyword(String sessionId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HybridBusSessionRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.ICDModel.class))).execute(sessionId);
    }

    public static java.util.Map<String, String> queryLatestMessageTimes(java.util.List<String> sessionIds) {
        // 各会话最新一条消息的时间（毫秒的文本）；没有消息的会话不在其中
        java.util.Map<String, String> times = new java.util.HashMap<>();
        for (String sessionId : sessionIds) {
            com.oblerio.yixin.core.model.ChatMessage latest = getLatestMessage(sessionId);
            if (latest != null) {
                times.put(sessionId, String.valueOf(latest.getCreateTime()));
            }
        }
        return times;
    }

    public static void queryPlanItemStatus(int id, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ModifyRecoveryPlanRequest(appContext, adapt(callback, AS_IS)).execute(String.valueOf(id), arg);
    }

    public static void queryRecordByIds(String creator, String user, String manager, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.GroupRelationshipRequest(appContext, adapt(callback, AS_IS)).execute(creator, user, manager);
    }

    public static void recognizeIdCard(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UploadImageRequest(appContext, adapt(callback, AS_IS)).execute(arg);
    }

    public static void recordShare(String articleId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.IncreaseShareCountRequest(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void recordStreamView(String streamName, java.lang.String arg) {
        new com.oblerio.yixin.core.request.UpdateRecordWatchTimeRequest(appContext, adapt(null, AS_IS)).execute(streamName, arg);
    }

    public static void registerByIdCard(String arg, String arg2, String arg3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.login.api.RegisterByIdentityRequest(appContext, adapt(callback, AS_IS)).execute(arg, arg2, arg3);
    }

    public static void removeFamilyMembers(String homeId, java.util.List<com.oblerio.yixin.core.model.FamilyMemb> memberList, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RemoveHomeMembers(appContext, memberList, adapt(callback, AS_IS)).execute(homeId);
    }

    public static void removePatientInfoFromLocal(com.oblerio.yixin.core.model.PatientInfo info) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.PatientInfo, Integer> builder = db().getPatientInfoDao().deleteBuilder();
            builder.where().eq("accountId", info.getAccountId());
            builder.delete();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "removePatientInfoFromLocal", e);
        }
    }

    public static void removeRecoveryPlan(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DeleteRecoveryPlanItemRequest(appContext, adapt(callback, AS_IS)).execute(arg);
    }

    public static void renameFile(String accountId, String name, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RenameFileNode(appContext, adapt(callback, field("fileName"))).execute(name, arg, accountId);
    }

    public static void renewSignContract(String accountId, String arg, String cityCode, String address, String arg2, String signatureUrl, String serviceEndTime, java.util.List<com.oblerio.yixin.core.model.SignedPatientTag> selectedTags, java.util.List<String> servicePkgIds, String oldSignedId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateSignedPatientRequest(appContext, adapt(callback, AS_IS), selectedTags, servicePkgIds, oldSignedId)
                .execute(accountId, arg, cityCode, address, arg2, signatureUrl, serviceEndTime);
    }

    public static void submitSignContract(String accountId, String arg, String cityCode, String address, String arg2, String signatureUrl, String serviceEndTime, java.util.List<com.oblerio.yixin.core.model.SignedPatientTag> selectedTags, java.util.List<String> servicePkgIds, com.oblerio.yixin.common.callback.ResultCallback callback) {
        renewSignContract(accountId, arg, cityCode, address, arg2, signatureUrl, serviceEndTime, selectedTags, servicePkgIds, null, callback);
    }

    public static void reportFeed(String articleId, String arg, String content, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ArticleTipRequest(appContext, adapt(callback, AS_IS)).execute(articleId, arg, content);
    }

    public static void reportFeedShare(String shareArticleId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.IncreaseShareCountRequest(appContext, adapt(callback, AS_IS)).execute(shareArticleId);
    }

    public static void reportLiveStart(String streamName, java.lang.String arg) {
        new com.oblerio.yixin.core.request.StartLiveStreamRequest(appContext, adapt(null, AS_IS)).execute(streamName);
    }

    public static void reportShare(String pendingArticleId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.IncreaseShareCountRequest(appContext, adapt(callback, AS_IS)).execute(pendingArticleId);
    }

    public static void reportShareComplete(String sharingArticleId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.IncreaseShareCountRequest(appContext, adapt(callback, AS_IS)).execute(sharingArticleId);
    }

    public static void requestDocResumes(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.DoctorResumeRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.DocResumeInfo.class))).execute(arg);
    }

    public static void requestJsonWithKey(String filePath, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SignedPersonSearch(appContext, filePath, adapt(callback, AS_IS)).execute();
    }

    public static void requestJsonWithTwoParams(String photoPath, String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.VerifyFaceRequest(appContext, photoPath, accountId, adapt(callback, AS_IS)).execute();
    }

    public static void requestUserDetails(String[] string, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AccountDetailListRequest(appContext, adapt(callback, USER_DETAILS)).execute(string);
    }

    public static void requestVerificationCode(String accountId, String idCardNumber, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SingleUserAccountQuery(appContext, adapt(callback, AS_IS)).execute(accountId, idCardNumber);
    }

    public static void requestWithParams(java.util.Map params, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 直播结束的上报（appName、streamName 与是否保留录像的标记）
        new com.oblerio.yixin.core.request.JsonPostRequest(appContext, "/im/authorize/livestream/endLiveStream", params, adapt(callback, AS_IS)).execute();
    }

    public static void resolveChatFile(String filePath, int h5PreferSize, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 图片的长边压缩到网页要求的 h5PreferSize 以内
        uploadPrepared(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                return java.util.Collections.singletonList(com.oblerio.yixin.core.chat.ChatMessageUtils.compressImageIfNeeded(filePath, h5PreferSize));
            }
        }, AS_IS, callback);
    }

    public static void resolveImagePaths(String arg, String[] string, String[] string2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 课堂（arg 为房间号）的白板文件：非原图（string2 中不为 "1"）先压缩大图，回调 urlList
        runInBackground(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                java.util.List<String> paths = new java.util.ArrayList<>();
                for (int i = 0; i < string.length; i++) {
                    paths.add(string2 != null && i < string2.length && "1".equals(string2[i]) ? string[i]
                            : com.oblerio.yixin.core.chat.ChatMessageUtils.compressLargeFile(appContext, string[i]));
                }
                return paths;
            }
        }, new com.oblerio.yixin.common.callback.ResultCallback() {
            @Override
            public void onSuccess(Object paths) {
                new com.oblerio.yixin.core.request.UploadIcFiles(appContext, arg, (java.util.List<String>) paths,
                        adapt(callback, listOf("urlList", String.class))).execute();
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public static void resolveLocalFile(String uploadPath, boolean sendOriginal, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 不发原图时先压缩大图
        uploadPrepared(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                return java.util.Collections.singletonList(sendOriginal ? uploadPath
                        : com.oblerio.yixin.core.chat.ChatMessageUtils.compressLargeFile(appContext, uploadPath));
            }
        }, AS_IS, callback);
    }

    public static void resolveLocalPaths(String[] paths, java.lang.String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UploadFileList(appContext, java.util.Arrays.asList(paths), adapt(callback, listOf("urlList", String.class))).execute();
    }

    public static void saveAppPrivacyDataCollectHis(com.oblerio.yixin.core.model.AppPrivacyDataCollectHis his) {
        try {
            db().getAppPrivacyDataCollectHisDao().createOrUpdate(his);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveAppPrivacyDataCollectHis", e);
        }
    }

    public static void saveAppPrivacyDataCollectHisList(java.util.List<com.oblerio.yixin.core.model.AppPrivacyDataCollectHis> privacyCollects) {
        if (privacyCollects != null) {
            for (com.oblerio.yixin.core.model.AppPrivacyDataCollectHis his : privacyCollects) {
                saveAppPrivacyDataCollectHis(his);
            }
        }
    }

    public static void saveCostAmount(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ApiRequest(appContext, adapt(callback, AS_IS)).execute(arg);
    }

    public static void saveDataReport(com.oblerio.yixin.core.model.DataReport dr) {
        try {
            db().getDataReportDao().createOrUpdate(dr);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveDataReport", e);
        }
    }

    public static void saveFriendInfo(com.oblerio.yixin.core.model.FriendInfo fi) {
        if (fi == null || fi.getAccountId() == null) {
            return;
        }
        deleteFriendInfo(fi.getAccountId());
        try {
            db().getFriendInfoDao().create(fi);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveFriendInfo", e);
        }
    }

    public static void saveHealthLog(String arg, String inspectDate, String accountId, String sessionId, java.util.Map map, java.util.Map map2, java.util.Map map3, java.util.Map map4, java.lang.String arg2, java.util.Map map5, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SaveHealthLog(appContext, (java.util.HashMap<String, Object>) map, (java.util.HashMap<String, Object>) map2, (java.util.HashMap<String, Object>) map3,
                (java.util.HashMap<String, Object>) map4, null, (java.util.HashMap<String, Object>) map5, null, adapt(callback, AS_IS)).execute(arg, inspectDate, accountId, sessionId);
    }

    public static boolean saveOfflineSigned(com.oblerio.yixin.core.model.OfflineSigned record) {
        try {
            return db().getOfflineSignedDao().createOrUpdate(record).getNumLinesChanged() > 0;
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveOfflineSigned", e);
            return false;
        }
    }

    public static void saveRecoveryPlan(String sessionId, String arg, String arg2, java.util.List<com.oblerio.yixin.core.model.RecoveryPlanItem> data, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AcceptPlanRequest(appContext, data, adapt(callback, model(null, com.oblerio.yixin.core.model.RecoveryPlan.class))).execute(sessionId, arg, arg2);
    }

    public static void saveSimpleEcgData(com.oblerio.yixin.core.model.SimpleECGData simpleECGData) {
        try {
            db().getSimpleECGDataDao().createOrUpdate(simpleECGData);
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, "saveSimpleEcgData", e);
        }
    }

    public static void searchClinicalTrials(String arg, String arg2, String keyword, String regionId, String regionName, String diseaseId, String diseaseName, String filterId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PagedSearchRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.ClinicalTrialInfo.class)))
                .execute(arg, arg2, keyword, regionId, regionName, diseaseId, diseaseName, filterId);
    }

    public static void searchDocArticles(String pageNo, String arg, String keywords, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SearchDoctorArticles(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.SearchDocArticleResult.class)))
                .execute(pageNo, arg, keywords, arg2);
    }

    public static void searchExpiredPatients(String arg, java.lang.String arg2, java.lang.String arg3, String arg4, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FilterSignedHomeRequest(appContext, null, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FilterHospitalMembSign.class)))
                .execute(arg, arg3, arg4);
    }

    public static void searchFilteredMembers(String arg, java.util.List<String> tagIds, String arg2, java.lang.String arg3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FilterSignedHomeRequest(appContext, tagIds, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FilterHospitalMembSign.class)))
                .execute(arg, arg2, arg3);
    }

    public static void searchHospitalMembSigns(String arg, java.util.List<String> tagIds, java.lang.String arg2, java.lang.String arg3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FilterSignedHomeRequest(appContext, tagIds, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.FilterHospitalMembSign.class)))
                .execute(arg, arg2, arg3);
    }

    public static void searchYugeNews(String keyWord, int offset, int number, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FormattedUrlRequest3(appContext, offset, number, keyWord,
                adapt(callback, model(null, com.oblerio.yixin.core.model.SearchYugeNewsResult.class))).execute();
    }

    public static void sendFriendRequestAction(String requestId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HandleFriendRequest(appContext, adapt(callback, AS_IS)).execute(requestId, arg);
    }

    public static void setHouseHolderFlag(String membId, String homeId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ChangeHomeHouseholderRequest(appContext, adapt(callback, listOf("membList", com.oblerio.yixin.core.model.FamilyMemb.class))).execute(membId, homeId);
    }

    public static void submitHealthClubRecord(String arg, String name, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UnfollowServiceTagRequest(appContext, adapt(callback, AS_IS)).execute(arg, name);
    }

    public static void submitHealthClubState(String arg, String name, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FollowServiceTagRequest(appContext, adapt(callback, AS_IS)).execute(arg, name);
    }

    public static void submitHealthLog(String rowKey, String arg, String accountId, java.util.Map metricsAttributeMap, java.util.Map metricsAttributeMap2, java.util.Map metricsAttributeMap3, java.util.Map metricsAttributeMap4, java.util.Map metricsAttributeMap5, java.util.Map metricsAttributeMap6, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateHealthLogRequest(appContext, (java.util.HashMap<String, Object>) metricsAttributeMap, (java.util.HashMap<String, Object>) metricsAttributeMap2,
                (java.util.HashMap<String, Object>) metricsAttributeMap3, (java.util.HashMap<String, Object>) metricsAttributeMap4, (java.util.HashMap<String, Object>) metricsAttributeMap5,
                (java.util.HashMap<String, Object>) metricsAttributeMap6, null, adapt(callback, AS_IS)).execute(rowKey, arg, accountId);
    }

    public static void submitHealthLog(String arg, String date, String accountId, String sessionId, java.lang.String arg2, java.lang.String arg3, java.lang.String arg4, java.util.Map metricsAttributes, java.lang.String arg5, java.lang.String arg6, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SaveHealthLog(appContext, null, null, null, (java.util.HashMap<String, Object>) metricsAttributes, null, null, null, adapt(callback, AS_IS))
                .execute(arg, date, accountId, sessionId);
    }

    public static void submitLoginRequest(String sfzCode, String name, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.login.api.RegisterByIdentityRequest(appContext, adapt(callback, AS_IS)).execute(sfzCode, name, arg);
    }

    public static void submitMainBodyDrafts(java.util.Map paraMap, java.util.List<com.oblerio.yixin.core.model.MainBodyDraftData> bodyDrafts, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SaveArticleDraftRequest(appContext, (java.util.Map<String, String>) paraMap, bodyDrafts, adapt(callback, AS_IS)).execute();
    }

    public static void submitMap(java.util.Map map, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateHospitalMembRequest(appContext, (java.util.Map<String, Object>) map, adapt(callback, AS_IS)).execute();
    }

    public static void submitMapRequest(java.util.Map requestParams, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateSignedHomeRequest(appContext, (java.util.Map<String, Object>) requestParams, adapt(callback, AS_IS)).execute();
    }

    public static void submitOximeterLog(String rowKey, String arg, String accountId, java.util.Map pair, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateHealthLogRequest(appContext, null, null, null, null, null, null, (java.util.HashMap<String, Object>) pair, adapt(callback, AS_IS))
                .execute(rowKey, arg, accountId);
    }

    public static void submitRecoveryPlan(String sessionId, com.oblerio.yixin.core.model.RecoveryPlan plan, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateRecoveryPlanInstListRequest(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.RecoveryPlan.class)), plan)
                .execute(sessionId);
    }

    public static void submitRecoveryPlan(String sessionId, java.util.List<com.oblerio.yixin.core.model.RecoveryPlanItem> plan, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateRecoveryPlanRequest(appContext, plan, adapt(callback, model(null, com.oblerio.yixin.core.model.RecoveryPlan.class))).execute(sessionId);
    }

    public static void syncChatRoomList(com.oblerio.yixin.common.callback.ResultCallback callback) {
        syncRooms(null, callback);
    }

    public static void syncConfirmDates(String planSessionId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 该计划项的全部打卡时间（data.dataList）替换本地的记录，回调打卡时间的列表
        new com.oblerio.yixin.core.request.QueryPlanConfirmsRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                java.util.List<String> times = new java.util.ArrayList<>();
                com.j256.ormlite.stmt.DeleteBuilder<com.oblerio.yixin.core.model.CarePlanConfirmDate, Integer> builder = db().getCarePlanConfirmDateDao().deleteBuilder();
                builder.where().eq("sessionId", planSessionId).and().eq("itemInstId", Integer.parseInt(arg));
                builder.delete();
                for (Object item : (java.util.List<?>) listOf("dataList", com.oblerio.yixin.core.model.CarePlanConfirmDate.class).convert(data)) {
                    com.oblerio.yixin.core.model.CarePlanConfirmDate date = (com.oblerio.yixin.core.model.CarePlanConfirmDate) item;
                    date.setSessionId(planSessionId);
                    date.setItemInstId(Integer.parseInt(arg));
                    date.setCombKey(planSessionId + "_" + arg + "_" + date.getConfirmTime());
                    db().getCarePlanConfirmDateDao().createOrUpdate(date);
                    times.add(date.getConfirmTime());
                }
                return times;
            }
        })).execute(planSessionId, arg);
    }

    public static void syncPhonebookRelations(java.util.List<com.oblerio.yixin.core.model.PhonebookRelation> pList, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 返回的 data 为 手机号 → 账号关系；不在其中的号码为可邀请（-1）。回调补全后的通讯录
        new com.oblerio.yixin.core.request.CheckRelByMobileRequest(appContext, pList, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                for (com.oblerio.yixin.core.model.PhonebookRelation relation : pList) {
                    org.json.JSONObject item = data == null ? null : data.optJSONObject(relation.getMobile());
                    relation.setAccountRelType(item == null ? -1 : item.optInt("accountRelType", -1));
                    if (item != null) {
                        relation.setAccountId(item.optString("accountId"));
                        relation.setAccountName(item.optString("accountName"));
                        relation.setAccountType(item.optInt("accountType"));
                        relation.setAccountImage(item.optString("accountImage"));
                    }
                }
                return pList;
            }
        })).execute();
    }

    public static void toggleFollow(String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FollowOrCancelFollowRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void updateAccountExtInfo(java.util.Map extMap, String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateUserAccountInfoRequest(appContext, (java.util.Map<String, String>) extMap, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void updateAccountInfo(java.util.Map params, String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateUserAccountInfoRequest(appContext, (java.util.Map<String, String>) params, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void updateCarePlanStatus(String arg, String sessionId, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ModifyRecoveryPlanInstNameRequest(appContext, adapt(callback, AS_IS)).execute(arg, sessionId, arg2);
    }

    public static void updateDocResume(String arg, String universityName, String major, String degree, String fromDate, String endDate, String experence, String awards, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateDoctorResumeRequest(appContext, adapt(callback, AS_IS))
                .execute(arg, universityName, major, degree, fromDate, endDate, experence, awards, arg2);
    }

    public static void updateFileDescription(String accountId, String arg, String arg2, java.lang.String arg3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ModifyFileNode(appContext, adapt(callback, field("url"))).execute(arg, arg2, accountId, arg3);
    }

    public static void updateFileVersion(String accountId, String nodeId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.LogicDeleteFile(appContext, adapt(callback, AS_IS)).execute(nodeId);
    }

    public static void updateHealthClubMyState(String arg, com.oblerio.yixin.core.pn.model.HealthClubMyState myState, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ChangeServiceStateRequest(appContext, adapt(callback, AS_IS)).execute(arg, myState.getId());
    }

    public static void updateHealthInfo(String height, String weight, java.util.Map fieldMap, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateHealthInfoRequest(appContext, adapt(callback, AS_IS), height, weight, (java.util.Map<String, java.util.ArrayList<String>>) fieldMap).execute();
    }

    public static void updateLastInviteTime(String mobile) {
        com.oblerio.yixin.core.persistence.CoreDataPref.getInstance(appContext).putString(KEY_LAST_INVITE_TIME + mobile,
                com.oblerio.yixin.core.date.DateUtils.getToday());
    }

    public static void updatePraise(String arg, String arg2, String arg3, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ConfirmCheckinRequest(appContext, adapt(callback, AS_IS)).execute(arg, arg2, arg3);
    }

    public static void updateProfileField(String arg, String arg2, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.PermitDownTraceToRequest(appContext, adapt(callback, AS_IS)).execute(arg, arg2);
    }

    public static void updateRecoveryPlanItem(String sessionId, String arg, String arg2, String arg3, String arg4, String content, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateRecoveryPlanInstRequest(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.RecoveryPlanItem.class)))
                .execute(sessionId, arg, arg2, arg3, arg4, content);
    }

    public static void updateUrlConfig(com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 网页类的配置项（html5 模块，data.dataList）存到本地，供 getSystemConfigFromLocal 读取
        new com.oblerio.yixin.core.request.SystemConfigListQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) throws Exception {
                for (Object config : (java.util.List<?>) listOf("dataList", com.oblerio.yixin.core.model.SystemConfig.class).convert(data)) {
                    db().getSystemConfigDao().createOrUpdate((com.oblerio.yixin.core.model.SystemConfig) config);
                }
                return data;
            }
        })).execute();
    }

    public static void updateUserInfo(java.util.Map map, String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateUserAccountInfoRequest(appContext, (java.util.Map<String, String>) map, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void uploadAppPrivacyDataCollectHis(java.util.List<com.oblerio.yixin.core.model.AppPrivacyDataCollectHis> datas, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SavePrivacyCollectHis(appContext, datas, adapt(callback, AS_IS)).execute();
    }

    public static void uploadCachedLogs(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.H5StatisticsReport(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void uploadDataReports(java.util.List<com.oblerio.yixin.core.model.DataReport> reportData, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UploadDataReportRequest(appContext, reportData, adapt(callback, AS_IS)).execute();
    }

    public static void uploadFaceImage(String filePath, String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.VerifyFaceRequest(appContext, filePath, accountId, adapt(callback, AS_IS)).execute();
    }

    public static void uploadFamilyMembers(java.util.List<com.oblerio.yixin.core.model.FamilyMemb> memberList, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateHomeRequest(appContext, memberList, adapt(callback, AS_IS)).execute();
    }

    public static void uploadFile(String coverPath, com.oblerio.yixin.common.callback.ResponseCallback callback) {
        new com.oblerio.yixin.core.request.UploadAuthorizedFileSimple(appContext, coverPath, respond(callback)).execute();
    }

    public static void uploadFileSet(String[] string, String[] string2, int h5PreferSize, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // string 为本地路径，string2 为各自是否原图（"1"）；h5PreferSize 大于 0 时把图片的长边压缩到其以内，
        // 否则非原图压缩大图。回调 List<File>（url 与本地路径）
        uploadPrepared(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                java.util.List<String> paths = new java.util.ArrayList<>();
                for (int i = 0; i < string.length; i++) {
                    if (h5PreferSize > 0) {
                        paths.add(com.oblerio.yixin.core.chat.ChatMessageUtils.compressImageIfNeeded(string[i], h5PreferSize));
                    } else {
                        paths.add(i < string2.length && "1".equals(string2[i]) ? string[i]
                                : com.oblerio.yixin.core.chat.ChatMessageUtils.compressLargeFile(appContext, string[i]));
                    }
                }
                return paths;
            }
        }, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                java.util.List<com.oblerio.yixin.core.model.File> files = new java.util.ArrayList<>();
                org.json.JSONArray urls = data == null ? null : data.optJSONArray("urlList");
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    com.oblerio.yixin.core.model.File file = new com.oblerio.yixin.core.model.File();
                    file.setUrl(urls.optString(i));
                    file.setLocalPath(i < string.length ? string[i] : null);
                    files.add(file);
                }
                return files;
            }
        }, callback);
    }

    public static void uploadFiles(java.util.List<String> paths, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UploadFileList(appContext, paths, adapt(callback, listOf("urlList", String.class))).execute();
    }

    public static void uploadHealthLog(String arg, String measureDatetime, String accountId, String sessionId, java.util.Map params, java.util.Map params2, java.util.Map params3, java.util.Map params4, java.util.Map metricsParams, java.util.Map items, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SaveHealthLog(appContext, (java.util.HashMap<String, Object>) params, (java.util.HashMap<String, Object>) params2,
                (java.util.HashMap<String, Object>) params3, (java.util.HashMap<String, Object>) params4, (java.util.HashMap<String, Object>) metricsParams,
                (java.util.HashMap<String, Object>) items, null, adapt(callback, AS_IS)).execute(arg, measureDatetime, accountId, sessionId);
    }

    public static void uploadImage(String filePath, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UpdateIconRequest(appContext, filePath, adapt(callback, AS_IS)).execute();
    }

    public static void uploadMissionData(java.util.List<com.oblerio.yixin.core.model.MissionData> faceToFaceList, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UploadMissionEvents(appContext, faceToFaceList, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(org.json.JSONObject data) {
                return Boolean.TRUE;
            }
        })).execute();
    }

    public static void uploadOfflineSignedInfos(java.util.List<com.oblerio.yixin.core.model.OfflineSignedInfo> offlineSignedInfoList, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SaveOfflineSignedList(appContext, offlineSignedInfoList, adapt(callback, field("offLineNo"))).execute();
    }

    public static void uploadOximeterHealthLog(String arg, String today, String accountId, String sessionId, java.util.Map measureValues, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.SaveHealthLog(appContext, null, null, null, null, null, null, (java.util.HashMap<String, Object>) measureValues, adapt(callback, AS_IS))
                .execute(arg, today, accountId, sessionId);
    }

    public static void uploadSessionJson(String sessionId, String arg, java.lang.String arg2) {
        PushManager2.sendMessage(appContext, sessionId, arg, arg2);
    }

    public static void uploadSignatureImage(String path, com.oblerio.yixin.common.callback.ResponseCallback callback) {
        new com.oblerio.yixin.core.request.UploadFileList(appContext, java.util.Collections.singletonList(path), respond(callback)).execute();
    }

    public static void uploadStepCounts(java.util.List<com.oblerio.yixin.core.model.StepData> stepDataList, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UploadStepCount(appContext, stepDataList, adapt(callback, AS_IS)).execute();
    }

    public static void verifyIdCard(String imagePath, String accountId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.FileUploadRequest(appContext, imagePath, accountId, arg, adapt(callback, AS_IS)).execute();
    }

    public static void fetchContactCard(String contactId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 扫到的网址（contactId）的网页信息：part1 标题、part2 摘要、part3 网址、part4 图片
        fetchWebPageInfo(contactId, new com.oblerio.yixin.common.callback.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                com.oblerio.yixin.core.model.SharedContent content = (com.oblerio.yixin.core.model.SharedContent) result;
                com.oblerio.yixin.core.model.JsonStringBean card = new com.oblerio.yixin.core.model.JsonStringBean();
                card.setPart1(content.getTitle());
                card.setPart2(content.getDesc());
                card.setPart3(content.getLinkedUrl());
                card.setPart4(content.getImageUrl());
                callback.onSuccess(card);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public static void fetchCountryCodes(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.MobileCountryCode(appContext, adapt(callback, listOf("dataList", com.oblerio.yixin.core.model.CountryCode.class))).execute();
    }

    public static void fetchHistoryMessages(String[] string, String messageId, String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        // 每个会话各请求一次（data.messageList），各回调一次 会话 → 消息 的 Map；没有会话时回调空 Map
        for (final String sessionId : string) {
            new com.oblerio.yixin.core.request.HistoryMessageRequest(appContext, adapt(callback, new JsonConverter() {
                @Override
                public Object convert(org.json.JSONObject data) {
                    java.util.List<com.oblerio.yixin.core.model.ChatMessage> messages = new java.util.ArrayList<>();
                    org.json.JSONArray list = data.optJSONArray("messageList");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        com.oblerio.yixin.core.model.ChatMessage message =
                                com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec.fromJson(list.optJSONObject(i), null);
                        if (message != null) {
                            messages.add(message);
                        }
                    }
                    return java.util.Collections.singletonMap(sessionId, messages);
                }
            })).execute(sessionId, messageId, arg);
        }
        if (string.length == 0) {
            callback.onSuccess(new java.util.HashMap<>());
        }
    }

    public static void fetchHomeSummary(com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.IdentityPromptRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchRedPacketDetail(String redPacketId, int count, int number, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.RedPacketDetailRequest(appContext, adapt(callback, AS_IS)).execute(redPacketId, String.valueOf(count), String.valueOf(number));
    }

    public static void getHosNumberInfo(String arg, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.HosNumberInfoQuery(appContext, adapt(callback, model(null, com.oblerio.yixin.core.model.HosNumberInfo.class))).execute(arg);
    }

    public static void getPatientOverview(String card, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.ValidateIdentityRequest(appContext, adapt(callback, AS_IS)).execute(card);
    }

    public static void submitTraceRecord(String signId, String accountId, String recordType, String reason, String longitude, String latitude, String address, String chiefComplaintContent, java.util.List<Object> diseaseGroupData, String nowState, String assessmentContent, String dispositionPlanContent, String arg, String arg2, java.util.List<String> imagePaths, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CheckinRequest(appContext, diseaseGroupData, imagePaths, adapt(callback, model(null, com.oblerio.yixin.core.model.TraceSign.class)))
                .execute(signId, accountId, recordType, reason, longitude, latitude, address, chiefComplaintContent, nowState, assessmentContent, dispositionPlanContent, arg, arg2);
    }

    public static void updateFamilyMembers(String arg, java.util.List<com.oblerio.yixin.core.model.FamilyMemb> membs, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.AddHomeMembersRequest(appContext, membs, adapt(callback, AS_IS)).execute(arg);
    }

    public static void verifyFace(String path, String accountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.UploadAccountFileRequest(appContext, path, accountId, adapt(callback, FLAG)).execute();
    }
    public static java.util.List<com.oblerio.yixin.core.model.ChatMessage> getChatMessages(String sessionId, int offset, int limit, String[] messageTypes, String messageType) {
        return getChatMessages(sessionId, offset, limit, android.text.TextUtils.isEmpty(messageType) ? messageTypes : new String[]{messageType});
    }

    public static void joinChatRoom(String channelId, String[] sessionIds, String friendAccountId, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.GroupChatInvite(appContext, channelId, friendAccountId, adapt(callback, CHAT_ROOM)).execute(sessionIds);
    }

    public static void fetchChatRooms(String[] accountIds, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateGroupChatRequest(appContext, adapt(callback, CHAT_ROOM)).execute(accountIds);
    }

    public static void shareContent(String content, String videoUrl, String coverUrl, String size, java.util.List<String> imgUrls, com.oblerio.yixin.core.model.SharedContent sharedContent, String[] poiParam, String isDoctor, String typeText, String widthHeight, String duration, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CreateArticleRequest(appContext, imgUrls, sharedContent, poiParam, adapt(callback, AS_IS))
                .execute(content, coverUrl, videoUrl, size, isDoctor, typeText, widthHeight, duration);
    }

    public static void fetchJsonDataByKey(String key, com.oblerio.yixin.common.callback.ResultCallback callback) {
        new com.oblerio.yixin.core.request.CirclesGuideRequest(appContext, adapt(callback, AS_IS)).execute(key);
    }
}
