/*
 * ORMLite table of friend-request records between two accounts, each stored with ids, names, a
 * note, a creation time and a local status. Every column except the generated id has a plain
 * getter and setter with no checks. Being Serializable, a record can be written whole through Java
 * serialization.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class AddFriendRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by ORMLite on insert; with no accessor here, only the database layer reads it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * A separate string id kept apart from the generated row id; this class does not link the two.
     */
    @DatabaseField
    private String requestId;

    /**
     * No status values are defined in this class; callers decide what each number means.
     */
    @DatabaseField
    private int localStatus;

    @DatabaseField
    private String targetAccountId;

    @DatabaseField
    private String accountId;

    @DatabaseField
    private long createTime;

    @DatabaseField
    private String note;

    /**
     * Names are stored beside the matching account ids, and nothing here keeps the two in step.
     */
    @DatabaseField
    private String targetAccountName;

    /**
     * Pairs with accountId the way targetAccountName pairs with targetAccountId.
     */
    @DatabaseField
    private String accountName;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public String getTargetAccountId() {
        return targetAccountId;
    }

    public void setTargetAccountId(String targetAccountId) {
        this.targetAccountId = targetAccountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTargetAccountName() {
        return targetAccountName;
    }

    public void setTargetAccountName(String targetAccountName) {
        this.targetAccountName = targetAccountName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
