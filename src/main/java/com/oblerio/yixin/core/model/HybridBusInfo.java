/*
 * ORMLite-mapped record for one hybrid business entry, with the annotated fields as columns and
 * busId as the id. Its action and attribute lists are not columns: they are kept as JSON strings
 * in CoreDataPref, looked up by passing sessionPrefix. The list accessors parse those strings into
 * HybridBusAction and HybridBusAttr objects on read. Set sessionPrefix before calling them,
 * because it decides which stored lists are read or written.
 */
package com.oblerio.yixin.core.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.field.DatabaseField;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HybridBusInfo implements Serializable{

    /**
     * busId is the id column, so it identifies the row and must differ between records.
     */
    @DatabaseField(id = true)
    private String busId;

    @DatabaseField
    private String sessionPrefix;

    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    @DatabaseField
    private long createTime;

    @DatabaseField
    private String theme;

    @DatabaseField
    private String sessionTheme;

    /**
     * Boxed Integer, so status can stay null when no value was stored, unlike the primitive fields
     * that default to 0.
     */
    @DatabaseField
    private Integer status;

    private static final long serialVersionUID = -8128953480905361416L;

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getSessionPrefix() {
        return sessionPrefix;
    }

    public void setSessionPrefix(String sessionPrefix) {
        this.sessionPrefix = sessionPrefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getSessionTheme() {
        return sessionTheme;
    }

    public void setSessionTheme(String sessionTheme) {
        this.sessionTheme = sessionTheme;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Fetches the action strings stored for this sessionPrefix and parses each one with fastjson,
     * skipping any that parse to null. A missing stored list gives an empty result rather than
     * null, so callers can iterate without a null check.
     */
    public List<HybridBusAction> getActionList(Context context) {
        List<String> actionList = CoreDataPref.getInstance(context).getHybridBusInfoActionList(sessionPrefix);

        List<HybridBusAction> returnList = new ArrayList<>();

        if (actionList != null) {
            for (String string : actionList) {
                HybridBusAction action = JSON.parseObject(string, HybridBusAction.class);
                if (action != null) {
                    returnList.add(action);
                }
            }
        }

        return returnList;
    }

    /**
     * A null list writes nothing and leaves the stored actions as they were. Each string should be
     * the JSON form of a HybridBusAction so that getActionList can parse it back.
     */
    public void setActionList(Context context, List<String> list) {
        if (list != null)
            CoreDataPref.getInstance(context).setHybridBusInfoActionList(sessionPrefix, list);
    }

    /**
     * Follows the same steps as getActionList, but reads from the attribute store and parses into
     * HybridBusAttr. The local named actionList holds attribute strings here.
     */
    public List<HybridBusAttr> getAttrList(Context context) {
        List<String> actionList = CoreDataPref.getInstance(context).getHybridBusInfoAttrList(sessionPrefix);

        List<HybridBusAttr> returnList = new ArrayList<>();

        if (actionList != null) {
            for (String string:actionList) {
                HybridBusAttr action = JSON.parseObject(string, HybridBusAttr.class);
                if (action != null)
                    returnList.add(action);
            }
        }

        return returnList;
    }

    /**
     * As in setActionList, a null list writes nothing.
     */
    public void setAttrList(Context context, List<String> list) {
        if (list != null)
            CoreDataPref.getInstance(context).setHybridBusInfoAttrList(sessionPrefix, list);
    }
}
