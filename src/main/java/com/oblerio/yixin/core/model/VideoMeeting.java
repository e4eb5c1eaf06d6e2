/*
 * Holds one video meeting room as a number, a name, a password and an account id, all strings set
 * and read through plain accessors.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class VideoMeeting implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A string, so room numbers keep leading zeros and are compared as text.
     */
    private String roomNum;

    private String roomName;

    private String password;

    private String accountId;

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
