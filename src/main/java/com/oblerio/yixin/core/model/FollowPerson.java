/*
 * Carries one account entry: an id, a name, an image reference, a numeric type and a follow field,
 * all set through unchecked setters and serializable with a fixed version id.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class FollowPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as a String, not a boolean, so callers compare its text themselves.
     */
    private String follow;

    private String accountId;

    /**
     * Primitive int, so an entry whose type was never set reads as 0 rather than null.
     */
    private int accountType;

    private String accountImage;

    private String accountName;

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountImage() {
        return accountImage;
    }

    public void setAccountImage(String accountImage) {
        this.accountImage = accountImage;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
