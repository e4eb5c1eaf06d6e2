/*
 * Holds the member list of one group as UserInfo entries. The setter keeps the given list
 * reference and the getter returns it unchanged.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class SignedGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<UserInfo> membList;

    public List<UserInfo> getMembList() {
        return membList;
    }

    public void setMembList(List<UserInfo> membList) {
        this.membList = membList;
    }
}
