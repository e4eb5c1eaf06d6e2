/*
 * Describes one welcome resource: its type, URL, title, summary and image, plus a click action, a
 * time key, a scope type and id, a page field and two ext fields. Every member is a plain field
 * with a getter and setter and no checks, so choosing or acting on a config is done by callers.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class WelcomeConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as text; nothing here parses or runs it.
     */
    private String clickAction;

    /**
     * An int, so it reads 0 when unset, while ext01 is an Integer that can stay null. Code that
     * copies between them must handle null.
     */
    private int ext02;

    /**
     * An int with no named values here. An unset config reads 0.
     */
    private int resourceType;

    private Integer ext01;

    private String resourceUrl;

    private String resourceTitle;

    private String resourceSummary;

    private String resourceImage;

    private String timeKey;

    private String scopeType;

    /**
     * Scope type and scope id are separate strings, with no check that they match.
     */
    private String scopeId;

    private String pageUsing;

    public String getClickAction() {
        return clickAction;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public int getExt02() {
        return ext02;
    }

    public void setExt02(int ext02) {
        this.ext02 = ext02;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public Integer getExt01() {
        return ext01;
    }

    public void setExt01(Integer ext01) {
        this.ext01 = ext01;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getResourceTitle() {
        return resourceTitle;
    }

    public void setResourceTitle(String resourceTitle) {
        this.resourceTitle = resourceTitle;
    }

    public String getResourceSummary() {
        return resourceSummary;
    }

    public void setResourceSummary(String resourceSummary) {
        this.resourceSummary = resourceSummary;
    }

    public String getResourceImage() {
        return resourceImage;
    }

    public void setResourceImage(String resourceImage) {
        this.resourceImage = resourceImage;
    }

    public String getTimeKey() {
        return timeKey;
    }

    public void setTimeKey(String timeKey) {
        this.timeKey = timeKey;
    }

    public String getScopeType() {
        return scopeType;
    }

    public void setScopeType(String scopeType) {
        this.scopeType = scopeType;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public String getPageUsing() {
        return pageUsing;
    }

    public void setPageUsing(String pageUsing) {
        this.pageUsing = pageUsing;
    }
}
