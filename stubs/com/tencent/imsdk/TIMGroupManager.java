package com.tencent.imsdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Tencent's IM SDK (a cloud service): groups, logins and messages live in this
 * process only.
 */
public class TIMGroupManager {

    private static final TIMGroupManager instance = new TIMGroupManager();
    /** Groups created here, by owner. Ids not known here count as made elsewhere, unless deleted. */
    private final Map<String, String> owners = new HashMap<>();
    private final Set<String> deleted = new HashSet<>();
    private final Map<String, Set<String>> members = new HashMap<>();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public synchronized void createGroup(String groupId, String name, TIMValueCallBack<String> callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(6014, "not logged in");
            return;
        }
        if (owners.containsKey(groupId) && !deleted.contains(groupId)) {
            if (me.equals(owners.get(groupId))) {
                callBack.onError(10025, "group id has been used by yourself");
            } else {
                callBack.onError(10021, "group id has been used");
            }
            return;
        }
        owners.put(groupId, me);
        deleted.remove(groupId);
        memberSet(groupId).add(me);
        callBack.onSuccess(groupId);
    }

    /**
     * Makes no login or owner check, and an id never created here can still be marked deleted.
     */
    public synchronized void deleteGroup(String groupId, TIMCallBack callBack) {
        if (deleted.contains(groupId)) {
            callBack.onError(10010, "group has been deleted");
            return;
        }
        deleted.add(groupId);
        members.remove(groupId);
        callBack.onSuccess();
    }

    /**
     * Joins at once, with no approval, for any id that is not deleted, even one never created
     * here; the cloud service checks that the group exists and applies its join rule.
     */
    public synchronized void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(6014, "not logged in");
            return;
        }
        if (deleted.contains(groupId)) {
            callBack.onError(10015, "group id is invalid");
            return;
        }
        memberSet(groupId).add(me);
        callBack.onSuccess();
    }

    public synchronized void quitGroup(String groupId, TIMCallBack callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null || !memberSet(groupId).remove(me)) {
            callBack.onError(10007, "not a group member");
            return;
        }
        callBack.onSuccess();
    }

    synchronized boolean isMember(String groupId, String user) {
        return memberSet(groupId).contains(user);
    }

    private Set<String> memberSet(String groupId) {
        Set<String> set = members.get(groupId);
        if (set == null) {
            set = new HashSet<>();
            members.put(groupId, set);
        }
        return set;
    }
}
