/*
 * Holds one chat session both as an ORMLite row and as a Serializable object passed around the
 * app. Most members are plain accessors, and the rest derive views from stored columns. The
 * session kind comes from the sessionId prefix through ChatRoomType. The ext02 pair is read and
 * rewritten through getExt02Value and setExt02Value, and the comma lists all go through the shared
 * split helper. Fields without @DatabaseField live in memory only and never reach the table, and
 * clone gives a shallow copy.
 */
package com.oblerio.yixin.core.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.oblerio.yixin.common.SessionStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A chat session as stored locally. The subclasses in core.chat.room.model give each session kind
 * (ChatRoomType) its name, tips and head image. ext01 holds the member account ids, ext04 the
 * attachment urls and ext06 the ids of members who left, each comma-separated; ext02 holds the
 * "setToTopValue,chatRoomSilence" pair indexed by Ext02Index.
 */
@DatabaseTable
public class ChatRoom implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * setExt02Value always rebuilds exactly these two slots, so a new index here also needs that
     * method widened, or its value is dropped on the next write.
     */
    public static class Ext02Index {
        public static final int setToTopValue = 0;
        public static final int chatRoomSilence = 1;
    }

    /**
     * ORMLite assigns this key when the row is inserted; sessionId is an ordinary column, so the
     * table itself does not stop two rows from sharing one session id.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int accountId;

    @DatabaseField
    private String sessionId;

    @DatabaseField
    private String topicName;

    @DatabaseField
    private String name;

    @DatabaseField
    private String image;

    @DatabaseField
    private String creator;

    @DatabaseField
    private long createTime;

    @DatabaseField
    private String description;

    @DatabaseField
    private String latestNotice;

    @DatabaseField
    private int viewFlag;

    @DatabaseField
    private long initTime;

    @DatabaseField
    private int msgSyncCompleted;

    @DatabaseField
    private String currentMsgCheckpoint;

    @DatabaseField
    private String lastMsgCheckpoint;

    @DatabaseField
    private String fetchMsgCheckpoint;

    @DatabaseField
    private int status;

    @DatabaseField
    private String note;

    @DatabaseField
    private String ext01;

    @DatabaseField
    private String ext02;

    @DatabaseField
    private String ext03;

    @DatabaseField
    private String ext04;

    @DatabaseField
    private String ext05;

    @DatabaseField
    private String ext06;

    @DatabaseField
    private String manager;

    @DatabaseField
    private String user;

    @DatabaseField
    private String mainAccountId;

    @DatabaseField
    private boolean groupHeadImageCreated;

    /**
     * Reset together with unreadMessageCountExceptPnHtml and atUnreadMessage by
     * clearUnreadMessageCount.
     */
    @DatabaseField
    private int unreadMessageCount;

    @DatabaseField
    private int unreadMessageCountExceptPnHtml;

    @DatabaseField
    private String atUnreadMessage;

    /** 公众号的另一个会话 id 上的未读数（见 PublicNumberChatRoom） */
    @DatabaseField
    private int publicNumberAnotherSessionIdUnreadCount;

    /**
     * Unlike the main counts, this and the field above are left alone by clearUnreadMessageCount;
     * only their setters change them.
     */
    @DatabaseField
    private int publicNumberAnotherSessionIdUnreadCountExceptPnHtml;

    /**
     * Read only as a code: 1 makes isReceivedStatus true, 2 makes isRejectStatus true, and any
     * other value, including the default 0, makes both false.
     */
    @DatabaseField
    private int receivedStatus;

    private boolean serviceChatRoomFirstEnter;

    private UserInfo creatorUserInfo;

    private UserInfo userInfo;

    private DocDetailInfo creatorDetailInfo;

    private DocDetailInfo managerDetailInfo;

    private DocDetailInfo mainDoctorDetailInfo;

    private ChatMessage latestChatMessage;

    /**
     * When non-null it overrides the derived time in getLatestChatMessageTime, whatever the latest
     * message says.
     */
    private String latestChatMessageTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLatestNotice() {
        return latestNotice;
    }

    public void setLatestNotice(String latestNotice) {
        this.latestNotice = latestNotice;
    }

    public int getViewFlag() {
        return viewFlag;
    }

    public void setViewFlag(int viewFlag) {
        this.viewFlag = viewFlag;
    }

    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public int getMsgSyncCompleted() {
        return msgSyncCompleted;
    }

    public void setMsgSyncCompleted(int msgSyncCompleted) {
        this.msgSyncCompleted = msgSyncCompleted;
    }

    public String getCurrentMsgCheckpoint() {
        return currentMsgCheckpoint;
    }

    public void setCurrentMsgCheckpoint(String currentMsgCheckpoint) {
        this.currentMsgCheckpoint = currentMsgCheckpoint;
    }

    public String getLastMsgCheckpoint() {
        return lastMsgCheckpoint;
    }

    public void setLastMsgCheckpoint(String lastMsgCheckpoint) {
        this.lastMsgCheckpoint = lastMsgCheckpoint;
    }

    public String getFetchMsgCheckpoint() {
        return fetchMsgCheckpoint;
    }

    public void setFetchMsgCheckpoint(String fetchMsgCheckpoint) {
        this.fetchMsgCheckpoint = fetchMsgCheckpoint;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getExt01() {
        return ext01;
    }

    public void setExt01(String ext01) {
        this.ext01 = ext01;
    }

    public String getExt02() {
        return ext02;
    }

    public void setExt02(String ext02) {
        this.ext02 = ext02;
    }

    public String getExt03() {
        return ext03;
    }

    public void setExt03(String ext03) {
        this.ext03 = ext03;
    }

    public String getExt04() {
        return ext04;
    }

    public void setExt04(String ext04) {
        this.ext04 = ext04;
    }

    public String getExt05() {
        return ext05;
    }

    public void setExt05(String ext05) {
        this.ext05 = ext05;
    }

    public String getExt06() {
        return ext06;
    }

    public void setExt06(String ext06) {
        this.ext06 = ext06;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getMainAccountId() {
        return mainAccountId;
    }

    public void setMainAccountId(String mainAccountId) {
        this.mainAccountId = mainAccountId;
    }

    public boolean isGroupHeadImageCreated() {
        return groupHeadImageCreated;
    }

    public void setGroupHeadImageCreated(boolean groupHeadImageCreated) {
        this.groupHeadImageCreated = groupHeadImageCreated;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getUnreadMessageCountExceptPnHtml() {
        return unreadMessageCountExceptPnHtml;
    }

    public void setUnreadMessageCountExceptPnHtml(int unreadMessageCountExceptPnHtml) {
        this.unreadMessageCountExceptPnHtml = unreadMessageCountExceptPnHtml;
    }

    public String getAtUnreadMessage() {
        return atUnreadMessage;
    }

    public void setAtUnreadMessage(String atUnreadMessage) {
        this.atUnreadMessage = atUnreadMessage;
    }

    public boolean isServiceChatRoomFirstEnter() {
        return serviceChatRoomFirstEnter;
    }

    public void setServiceChatRoomFirstEnter(boolean serviceChatRoomFirstEnter) {
        this.serviceChatRoomFirstEnter = serviceChatRoomFirstEnter;
    }

    public UserInfo getCreatorUserInfo() {
        return creatorUserInfo;
    }

    public void setCreatorUserInfo(UserInfo creatorUserInfo) {
        this.creatorUserInfo = creatorUserInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public DocDetailInfo getCreatorDetailInfo() {
        return creatorDetailInfo;
    }

    public void setCreatorDetailInfo(DocDetailInfo creatorDetailInfo) {
        this.creatorDetailInfo = creatorDetailInfo;
    }

    public DocDetailInfo getManagerDetailInfo() {
        return managerDetailInfo;
    }

    public void setManagerDetailInfo(DocDetailInfo managerDetailInfo) {
        this.managerDetailInfo = managerDetailInfo;
    }

    public DocDetailInfo getMainDoctorDetailInfo() {
        return mainDoctorDetailInfo;
    }

    public void setMainDoctorDetailInfo(DocDetailInfo mainDoctorDetailInfo) {
        this.mainDoctorDetailInfo = mainDoctorDetailInfo;
    }

    public ChatMessage getLatestChatMessage() {
        return latestChatMessage;
    }

    public void setLatestChatMessage(ChatMessage latestChatMessage) {
        this.latestChatMessage = latestChatMessage;
    }

    /**
     * Worked out from sessionId on every call, so changing sessionId changes the kind; a null id
     * or an unknown prefix gives SINGLE_CHAT.
     */
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.getChatType(sessionId);
    }

    /**
     * Returns the stored name unchanged; the context is not used here.
     */
    public String getChatRoomName(Context context) {
        return name;
    }

    public String getEmptyChatRoomTips(Context context) {
        return "";
    }

    public Uri getHeadImageUri() {
        // Null for a null or empty image; any other text is handed to Uri.parse as is, without
        // checking that it is a well-formed address.
        return TextUtils.isEmpty(image) ? null : Uri.parse(image);
    }

    public String getAttachmentImageUrl() {
        return image;
    }

    /**
     * The columns that a room of this kind reads from the server's session list.
     */
    public String[] getDbInterestFields() {
        // A new array is built on every call, so a caller may change it without affecting other
        // rooms.
        return new String[]{"sessionId", "name", "creator", "createTime", "ext01", "ext02"};
    }

    public int getPublicNumberAnotherSessionIdUnreadCount() {
        return publicNumberAnotherSessionIdUnreadCount;
    }

    public void setPublicNumberAnotherSessionIdUnreadCount(int count) {
        this.publicNumberAnotherSessionIdUnreadCount = count;
    }

    public int getPublicNumberAnotherSessionIdUnreadCountExceptPnHtml() {
        return publicNumberAnotherSessionIdUnreadCountExceptPnHtml;
    }

    public void setPublicNumberAnotherSessionIdUnreadCountExceptPnHtml(int count) {
        this.publicNumberAnotherSessionIdUnreadCountExceptPnHtml = count;
    }

    /** 服务类会话的空白提示前缀：“创建者名字创建”，其后接服务名 */
    public String getServiceEmptyChatRoomTipsPrefix(Context context) {
        // The creator is looked up through BusinessLogic by the stored creator id; when no one is
        // found the prefix is just "创建" with no name before it.
        UserInfo creator = com.oblerio.yixin.core.BusinessLogic.getUserInfo(getCreator());
        return (creator == null ? "" : creator.getAccountName()) + "创建";
    }

    public void clearUnreadMessageCount() {
        unreadMessageCount = 0;
        unreadMessageCountExceptPnHtml = 0;
        atUnreadMessage = null;
    }

    public boolean isReceivedStatus() {
        return receivedStatus == 1;
    }

    public boolean isRejectStatus() {
        return receivedStatus == 2;
    }

    public void setReceivedStatus(int receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    /**
     * The app's helper rooms are its public number rooms.
     */
    public boolean isYugeHelper() {
        return ChatRoomType.isPublicNumber(sessionId);
    }

    /**
     * The time set by the session list, else that of the latest message, else the creation time.
     */
    public String getLatestChatMessageTime() {
        if (latestChatMessageTime != null) {
            return latestChatMessageTime;
        }
        // With no override and no latest message the creation time is used, so a room with
        // createTime 1500 and nothing loaded returns "1500".
        return String.valueOf(latestChatMessage == null ? createTime : latestChatMessage.getCreateTime());
    }

    public void setLatestChatMessageTime(String latestChatMessageTime) {
        this.latestChatMessageTime = latestChatMessageTime;
    }

    private String getExt02Value(int index) {
        // The -1 limit keeps trailing empty parts, so "1," splits into "1" and "", and a null
        // ext02 is read as a single empty slot; an index past the end gives "".
        String[] values = (ext02 == null ? "" : ext02).split(",", -1);
        return index < values.length ? values[index] : "";
    }

    private void setExt02Value(int index, String value) {
        // Both current slots are read before one is replaced, so the other setting survives;
        // anything beyond the second comma in the old value is lost. For example, a null ext02
        // after setChatRoomSilence(true) becomes ",1".
        String[] values = new String[]{getExt02Value(Ext02Index.setToTopValue), getExt02Value(Ext02Index.chatRoomSilence)};
        values[index] = value;
        ext02 = values[0] + "," + values[1];
    }

    public int getSetToTopValue() {
        String value = getExt02Value(Ext02Index.setToTopValue);
        // An empty slot reads as 0; text that is not a whole number makes Integer.parseInt throw
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    public void setSetToTopValue(int setToTopValue) {
        setExt02Value(Ext02Index.setToTopValue, String.valueOf(setToTopValue));
    }

    public boolean isChatRoomSilence() {
        // Only the exact text "1" counts as silenced; "0", an empty slot or any other text reads
        // as false.
        return "1".equals(getExt02Value(Ext02Index.chatRoomSilence));
    }

    public void setChatRoomSilence(boolean chatRoomSilence) {
        setExt02Value(Ext02Index.chatRoomSilence, chatRoomSilence ? "1" : "0");
    }

    /**
     * Always returns a new, changeable ArrayList, empty for null or empty input. Without a limit,
     * split drops trailing empty parts but keeps inner ones, so "a,,b," gives "a", "", "b".
     */
    private static List<String> split(String value) {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(value)) {
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    /**
     * The member account ids, the current account left out.
     */
    public List<String> getUserAccountList(Context context) {
        List<String> list = split(ext01);
        // ext01 itself keeps the current account among the members; only this reading view takes
        // it out, and the other ids stay in stored order.
        list.remove(SessionStore.getAccountId(context));
        return list;
    }

    public void setUserAccountList(Context context, List<String> userAccountList) {
        // A null list sets ext01 to null, while an empty list stores an empty string; the context
        // is not used.
        ext01 = userAccountList == null ? null : TextUtils.join(",", userAccountList);
    }

    public void addUserAccountList(Context context, List<String> accountIds) {
        List<String> list = split(ext01);
        if (accountIds != null) {
            // Ids already present, and repeats within accountIds, are skipped while the order of
            // first appearance is kept: ext01 "a,b" plus b, c, c becomes "a,b,c". A null
            // accountIds just rewrites the current list.
            for (String accountId : accountIds) {
                if (!list.contains(accountId)) {
                    list.add(accountId);
                }
            }
        }
        setUserAccountList(context, list);
    }

    public void deleteUserAccountList(Context context, String accountId) {
        List<String> list = split(ext01);
        // Only the first matching entry is removed; even when nothing matches ext01 is rewritten,
        // so a null ext01 becomes an empty string.
        list.remove(accountId);
        setUserAccountList(context, list);
    }

    /**
     * Parsed fresh from ext06 on each call, so changes to the returned list do not touch the room;
     * the context is not used.
     */
    public List<String> getExitAccountIdsList(Context context) {
        return split(ext06);
    }

    /**
     * Parsed fresh from ext04 on each call; the context is not used.
     */
    public List<String> getAttachmentList(Context context) {
        return split(ext04);
    }

    @Override
    public ChatRoom clone() {
        try {
            return (ChatRoom) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
