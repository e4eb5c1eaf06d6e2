/*
 * Describes one account as an ORMLite row: id, name, user-given alias, image, type, function
 * description, mobile, last login time and status. getUserName picks the alias over the account
 * name. getImageUrl passes the stored image through ChatMessageUtils instead of returning it raw.
 * Two sort fields live only in memory and in Java serialization, not in the table.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.oblerio.yixin.core.chat.ChatMessageUtils;

import java.io.Serializable;

/**
 * An account as the app shows it: its name (or the alias that the user gave it) and head image.
 */
@DatabaseTable
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated on insert, and separate from accountId, which is set by the caller.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String accountId;

    /**
     * Protected so subclasses such as RawUserInfo can reach it directly.
     */
    @DatabaseField
    protected String accountName;

    @DatabaseField
    protected String alias;

    @DatabaseField
    private String accountImage;

    @DatabaseField
    private int accountType;

    @DatabaseField
    private String accountFuncDesc;

    @DatabaseField
    private String mobile;

    private String sortLetters;

    private String sortFullName;

    @DatabaseField
    private String lastestLoginTime;

    @DatabaseField
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAccountImage() {
        return accountImage;
    }

    public void setAccountImage(String accountImage) {
        this.accountImage = accountImage;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountFuncDesc() {
        return accountFuncDesc;
    }

    public void setAccountFuncDesc(String accountFuncDesc) {
        this.accountFuncDesc = accountFuncDesc;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortFullName() {
        return sortFullName;
    }

    public void setSortFullName(String sortFullName) {
        this.sortFullName = sortFullName;
    }

    /**
     * The alias when the user gave one, else the account name.
     */
    public String getUserName() {
        // TextUtils.isEmpty is true for null and for "", so either one falls back to accountName.
        // For example, alias "" with accountName "A" returns "A", while alias "B" returns "B".
        return TextUtils.isEmpty(alias) ? accountName : alias;
    }

    public String getImageUrl() {
        // Goes through ChatMessageUtils.getMediumImageUrl, so the result may differ from
        // getAccountImage.
        return ChatMessageUtils.getMediumImageUrl(accountImage);
    }

    public String getLastestLoginTime() {
        return lastestLoginTime;
    }

    public void setLastestLoginTime(String lastestLoginTime) {
        this.lastestLoginTime = lastestLoginTime;
    }
}
