/*
 * Works out the unread badge counts for the home-page shortcut icons from the unread counts of
 * their chat types. loadNewMsgCounts reads the counts on a new thread and hands them back in a
 * Message. applyNewMsgCounts then sets the counts on the shortcut models, and a caller-owned cache
 * filled by updateNewMsgCount overrides them. refreshShortcutsFromServer reloads the shortcuts
 * after a sync and reapplies the cached counts, so locally updated badges survive the reload.
 */
package com.oblerio.yixin.common.mainpage;

import android.os.Message;

import com.oblerio.yixin.common.ClinicShortcutHolder;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页快捷图标上的新消息数：由各类会话的未读数得到
 */
public class LandingPageShortCutHelper {

    /** 快捷图标与其对应的会话类型 */
    private static final Map<LandingPageShortCutType, ChatRoomType> CHAT_TYPES = new HashMap<>();

    static {
        // This map is filled once in the static initializer and only read afterwards, including
        // from the worker thread in loadNewMsgCounts.
        CHAT_TYPES.put(LandingPageShortCutType.TONGHANGZIXUN, ChatRoomType.PEER_CONSULT);
        CHAT_TYPES.put(LandingPageShortCutType.XIAZHUANSUIFANG, ChatRoomType.DOWN_TRACE);
        CHAT_TYPES.put(LandingPageShortCutType.HULIZHUSHOU, ChatRoomType.CARE_HELPER);
        CHAT_TYPES.put(LandingPageShortCutType.ZIXUNSUIFANG, ChatRoomType.SIGNED_SERVICE);
        CHAT_TYPES.put(LandingPageShortCutType.TUANDUIGOUTONG, ChatRoomType.SIGHED_GROUP_CHAT);
        CHAT_TYPES.put(LandingPageShortCutType.HYBRID_BUS, ChatRoomType.HYBRID_BUS_CHAT);
    }

    /**
     * 在后台线程读出各类会话的未读数，放入 msg.obj（Map[]，第 0 个为 快捷图标类型 → 未读数）后发出 msg
     */
    public static void loadNewMsgCounts(final Message msg) {
        new Thread() {
            @Override
            public void run() {
                // A single call asks for the unread counts of every mapped chat type at once.
                Map<ChatRoomType, Integer> unread = BusinessLogic.getUnreadCountMap(
                        CHAT_TYPES.values().toArray(new ChatRoomType[0]));
                Map<LandingPageShortCutType, Integer> counts = new HashMap<>();
                for (Map.Entry<LandingPageShortCutType, ChatRoomType> entry : CHAT_TYPES.entrySet()) {
                    Integer count = unread.get(entry.getValue());
                    // A type with no unread entry gets 0, so every mapped shortcut type ends up in
                    // counts.
                    counts.put(entry.getKey(), count == null ? 0 : count);
                }
                // The map is wrapped in an array, and applyNewMsgCounts reads element 0 of it.
                msg.obj = new Map[]{counts};
                // The message is delivered to its target handler, so the result is handled on that
                // handler's thread, not on this worker thread.
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * 把读出的未读数设到快捷图标上；cache 中由 updateNewMsgCount 记下的数优先
     */
    public void applyNewMsgCounts(Map[] counts, List<LandingPageShortCut> shortCuts, Map cache) {
        if (counts == null || counts.length == 0 || shortCuts == null) {
            return;
        }
        // Only element 0 is read, and its values must be Integers because of the cast below.
        Map loaded = counts[0];
        for (LandingPageShortCut shortCut : shortCuts) {
            LandingPageShortCutType type = LandingPageShortCutType.getType(shortCut);
            // A cached count wins even when it differs from the freshly loaded one. If the type is
            // in neither map, the shortcut's current count is left unchanged.
            Object count = cache != null && cache.containsKey(type) ? cache.get(type) : loaded.get(type);
            if (count != null) {
                shortCut.setNewMsgNum((Integer) count);
            }
        }
    }

    /**
     * 设置一个快捷图标的新消息数并记入 cache；previousCount 为负时不比较，总是更新
     */
    public void updateNewMsgCount(LandingPageShortCut shortCut, int count, int previousCount, Map cache) {
        // For example, previousCount 3 and count 3 return early. With previousCount -1, the count
        // is always set and cached.
        if (previousCount >= 0 && previousCount == count) {
            return;
        }
        shortCut.setNewMsgNum(count);
        if (cache != null) {
            // The count is cached by shortcut type, so later calls to applyNewMsgCounts and
            // refreshShortcutsFromServer prefer it over loaded counts.
            cache.put(LandingPageShortCutType.getType(shortCut), count);
        }
    }

    /**
     * 从服务器同步快捷图标后刷新首页的图标网格和门诊快捷入口
     */
    public void refreshShortcutsFromServer(final ShortCutGridController.ShortCutAdapter adapter, final Map cache,
                                           final ClinicShortcutHolder panel) {
        BusinessLogic.syncLandingPageShortcuts(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<LandingPageShortCut> top = BusinessLogic.getTopLandingPageShortCuts(true);
                for (LandingPageShortCut shortCut : top) {
                    // Cached counts are copied onto the freshly loaded models before they replace
                    // the adapter's items. Otherwise the badges would be reset by the sync.
                    Object count = cache == null ? null : cache.get(LandingPageShortCutType.getType(shortCut));
                    if (count != null) {
                        shortCut.setNewMsgNum((Integer) count);
                    }
                }
                // Clearing and then adding replaces the grid's contents with the top shortcuts in
                // the order they were returned.
                adapter.clear();
                adapter.addAll(top);
                if (panel != null) {
                    // The clinic panel receives every shortcut, not just the top ones shown in the
                    // grid.
                    panel.bindShortCuts(BusinessLogic.getAllLandingPageShortCuts());
                }
            }

            // A failed sync leaves the grid and the panel showing their previous items.
            @Override
            public void onFail(int code, String msg) {
            }
        });
    }
}
