/*
 * Reduced member record built by one constructor call from the householder flag, member id and tag
 * list. The list is kept as passed.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class FamilyMembSimple implements Serializable {
    public String householderFlag;
    public String membId;
    private List<String> tagIdList;

    public FamilyMembSimple(String householderFlag, String membId, List<String> tags) {
        this.householderFlag = householderFlag;
        this.membId = membId;
        this.tagIdList = tags;
    }
}
