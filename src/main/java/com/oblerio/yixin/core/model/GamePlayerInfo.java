/*
 * Joins one player's account object with an integer score. Serializing an instance also serializes
 * the account object, which succeeds only if that object's class is serializable too.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class GamePlayerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserInfo accountInfo;

    private int score;

    public UserInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(UserInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
