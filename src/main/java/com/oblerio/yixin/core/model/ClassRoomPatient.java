/*
 * Serializable bean for a patient's name, contact mobile, identity, age, reason and summary; every
 * field is a string set as given, with no checks or derived values.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class ClassRoomPatient implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;

    private String contactMobile;

    private String identity;

    /**
     * Age is text, not a number, so callers that compare or sort ages must parse it themselves.
     */
    private String age;

    private String reason;

    private String summary;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
