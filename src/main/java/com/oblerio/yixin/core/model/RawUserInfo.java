package com.oblerio.yixin.core.model;

/**
 * An account as the server describes it, with the e-mail address next to the user info.
 */
public class RawUserInfo extends UserInfo {

    private static final long serialVersionUID = 1L;

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
