/*
 * ORMLite table for chat messages, with many stored columns and two in-memory fields. setExtData
 * writes JSON into ext02. Each extra-data getter parses ext02 again on every call, and an empty or
 * bad text gives null or 0 instead of an error. The view type, image URL, forwarding and summary
 * methods are base versions that typed message subclasses override.
 */
package com.oblerio.yixin.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.chat.message.model.MessageViewType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A chat message as stored locally and sent over the push channel. ext02 holds the JSON text of
 * extData; the *FromExtData getters read their values from it.
 */
@DatabaseTable
public class ChatMessage implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * The ext fields that the server keeps; PushManager2 drops the other ext fields before sending.
     */
    public enum ServerField {
        /**
         * ext03 is the one ext column missing from this list.
         */
        ext01, ext02, ext04, ext05, ext06
    }

    /**
     * Local row id generated on insert, separate from the string ids messageId and
     * clientMessageId.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Stored as an int; isMyMessage compares messageFrom with the session's account id and does
     * not read this field.
     */
    @DatabaseField
    private int accountId;

    @DatabaseField
    private String sessionId;

    @DatabaseField
    private String messageId;

    @DatabaseField
    private String messageFrom;

    @DatabaseField
    private String messageTo;

    @DatabaseField
    private String message;

    /** Saved through getMessageType, which the message subclasses override with their own type. */
    @DatabaseField(useGetSet = true)
    private String messageType;

    @DatabaseField
    private String messageTitle;

    @DatabaseField
    private String messageDesc;

    @DatabaseField
    private String messageImage;

    @DatabaseField
    private long createTime;

    /**
     * Boxed, so it can be null; getMessageViewType checks for null before comparing.
     */
    @DatabaseField
    private Integer intent;

    @DatabaseField
    private String intentHandledResult;

    @DatabaseField
    private String targetMessageId;

    @DatabaseField
    private int scene;

    @DatabaseField
    private int receiptFlag;

    @DatabaseField
    private int revokeFlag;

    @DatabaseField
    private int syncFlag;

    /**
     * Also boxed and may be null, unlike the int flags around it.
     */
    @DatabaseField
    private Integer viewFlag;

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
    private String requestId;

    @DatabaseField
    private String clientMessageId;

    /**
     * Not annotated, so it is never stored in the database; being non-transient, it still goes
     * through Java serialization.
     */
    private boolean firstMessageInDatabase;

    /**
     * Transient and not a column, so after loading from the database or deserializing, this map is
     * null while ext02 still holds the JSON. The getters below parse ext02 and so work in either
     * case.
     */
    private transient Map<String, Object> extData;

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

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public String getMessageTo() {
        return messageTo;
    }

    public void setMessageTo(String messageTo) {
        this.messageTo = messageTo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageDesc() {
        return messageDesc;
    }

    public void setMessageDesc(String messageDesc) {
        this.messageDesc = messageDesc;
    }

    public String getMessageImage() {
        return messageImage;
    }

    public void setMessageImage(String messageImage) {
        this.messageImage = messageImage;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Integer getIntent() {
        return intent;
    }

    public void setIntent(Integer intent) {
        this.intent = intent;
    }

    public String getIntentHandledResult() {
        return intentHandledResult;
    }

    public void setIntentHandledResult(String intentHandledResult) {
        this.intentHandledResult = intentHandledResult;
    }

    public String getTargetMessageId() {
        return targetMessageId;
    }

    public void setTargetMessageId(String targetMessageId) {
        this.targetMessageId = targetMessageId;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getReceiptFlag() {
        return receiptFlag;
    }

    public void setReceiptFlag(int receiptFlag) {
        this.receiptFlag = receiptFlag;
    }

    public int getRevokeFlag() {
        return revokeFlag;
    }

    public void setRevokeFlag(int revokeFlag) {
        this.revokeFlag = revokeFlag;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public Integer getViewFlag() {
        return viewFlag;
    }

    public void setViewFlag(Integer viewFlag) {
        this.viewFlag = viewFlag;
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

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getClientMessageId() {
        return clientMessageId;
    }

    public void setClientMessageId(String clientMessageId) {
        this.clientMessageId = clientMessageId;
    }

    public boolean isFirstMessageInDatabase() {
        return firstMessageInDatabase;
    }

    public void setFirstMessageInDatabase(boolean firstMessageInDatabase) {
        this.firstMessageInDatabase = firstMessageInDatabase;
    }

    public void setExtData(Map<String, Object> extData) {
        this.extData = extData;
        // A null map clears ext02 as well. Later changes to the same map do not reach ext02 until
        // setExtData is called again.
        this.ext02 = extData == null ? null : JSON.toJSONString(extData);
    }

    public boolean isMyMessage(Context context) {
        // A null messageFrom makes this false.
        return SessionStore.getAccountId(context).equals(messageFrom);
    }

    /**
     * Intents 2, 3, 5 and 8 are shown as notifications, other messages by their message type.
     */
    public MessageViewType getMessageViewType() {
        // The null check comes first because unboxing a null Integer throws. For example, intent 5
        // gives NOTIFICATION whatever the message type is, while intent 1 or null falls through to
        // the type.
        if (intent != null && (intent == 2 || intent == 3 || intent == 5 || intent == 8)) {
            return MessageViewType.NOTIFICATION;
        }
        // Calls getMessageType rather than reading the field, so a subclass's own type takes
        // effect.
        return ChatMessageType.getChatMessageType(getMessageType()).getMessageViewType();
    }

    /**
     * Picture or attachment URL of the message; the typed messages that have one override it.
     */
    public String getImageUrl() {
        // The base message has no picture, so null is returned.
        return null;
    }

    /**
     * Forwards this message to another session; the typed messages override it, here nothing is
     * sent and null is returned.
     */
    public ChatMessage transmit(Context context, String sessionId) {
        return null;
    }

    /**
     * The sender's name and a colon for others' messages in group chats, else empty.
     */
    protected String getLasestMsgPrefix(Context context) {
        // Own messages and non-group sessions get no prefix.
        if (isMyMessage(context) || !ChatRoomType.isGroupChat(sessionId)) {
            return "";
        }
        UserInfo userInfo = BusinessLogic.getUserInfo(messageFrom);
        // A user named X gives "X:". An unknown user or an empty name gives "", so the summary
        // never starts with a bare colon.
        return userInfo == null || TextUtils.isEmpty(userInfo.getUserName()) ? "" : userInfo.getUserName() + ":";
    }

    /**
     * The one-line summary shown in the chat list.
     */
    public String getLatestMsg(Context context) {
        // A group message "hi" from user X reads "X:hi". A null message leaves only the prefix.
        return getLasestMsgPrefix(context) + (message == null ? "" : message);
    }

    public String getNotificationText(Context context) {
        // Same text as the chat list summary unless a subclass overrides it.
        return getLatestMsg(context);
    }

    private JSONObject getExtDataObject() {
        // Null or empty ext02 yields an empty object, so every getter below can chain without null
        // checks.
        if (TextUtils.isEmpty(ext02)) {
            return new JSONObject();
        }
        try {
            JSONObject object = JSON.parseObject(ext02);
            // A null parse result is also replaced by an empty object.
            return object == null ? new JSONObject() : object;
        } catch (Exception e) {
            // Malformed JSON, or JSON that is not an object, also yields an empty object, so the
            // getters return null or 0 instead of throwing.
            return new JSONObject();
        }
    }

    public String getGroupNameFromExtData() {
        // Reads the nested updateInfo.name; if updateInfo is absent, the result is null.
        JSONObject updateInfo = getExtDataObject().getJSONObject("updateInfo");
        return updateInfo == null ? null : updateInfo.getString("name");
    }

    public List<String> getInvitedListFromExtData() {
        JSONArray array = getExtDataObject().getJSONArray("invitedList");
        // Each element is converted to String. An absent key gives null, not an empty list.
        return array == null ? null : array.toJavaList(String.class);
    }

    public int getDownTraceConfirmFlagFromExtData() {
        // getIntValue returns 0 for an absent key, so a missing flag and a stored 0 look the same.
        return getExtDataObject().getIntValue("downTraceConfirmFlag");
    }

    public int getDownTraceRejectFlagFromExtData() {
        // As above, an absent key reads as 0.
        return getExtDataObject().getIntValue("downTraceRejectFlag");
    }

    public String getDownTraceRoleFromExtData() {
        // Returns null when the key is absent.
        return getExtDataObject().getString("downTraceRole");
    }

    public String getDownTraceWaitingConfirmFlagFromExtData() {
        // Unlike the two int flags above, this one is read as a string, and it is null when
        // absent.
        return getExtDataObject().getString("downTraceWaitingConfirmFlag");
    }

    public String getDownTraceConfirmSessionIdFromExtData() {
        return getExtDataObject().getString("downTraceConfirmSessionId");
    }

    public String getSignedServiceStatusFromExtData() {
        return getExtDataObject().getString("signedServiceStatus");
    }

    public String getRecommendLevelFromExtData() {
        return getExtDataObject().getString("recommendLevel");
    }

    @Override
    public ChatMessage clone() {
        try {
            return (ChatMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
