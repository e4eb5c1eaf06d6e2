/*
 * Holds one recovery plan: its id, owner, session, name, creation time and owner doctor name. It
 * also holds two lists, one of RecoveryPlanItem and one of AcceptedPlanAlertItem. The setters keep
 * the list references they are given and the getters return them as they are, so changes made
 * through either side show in the plan.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class RecoveryPlan implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An Integer, unlike ownerId, so it can be null when no id has been set instead of reading 0.
     */
    private Integer id;

    private int ownerId;

    private String sessionId;

    private String name;

    /**
     * Null until set. Nothing here replaces a null list with an empty one.
     */
    private List<RecoveryPlanItem> defaultItemList;

    private List<AcceptedPlanAlertItem> itemInstList;

    private String createTime;

    private String ownerDocName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RecoveryPlanItem> getDefaultItemList() {
        return defaultItemList;
    }

    public void setDefaultItemList(List<RecoveryPlanItem> defaultItemList) {
        this.defaultItemList = defaultItemList;
    }

    public List<AcceptedPlanAlertItem> getItemInstList() {
        return itemInstList;
    }

    public void setItemInstList(List<AcceptedPlanAlertItem> itemInstList) {
        this.itemInstList = itemInstList;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOwnerDocName() {
        return ownerDocName;
    }

    public void setOwnerDocName(String ownerDocName) {
        this.ownerDocName = ownerDocName;
    }
}
