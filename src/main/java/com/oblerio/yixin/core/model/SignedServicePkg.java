/*
 * Describes one service package by id, name and description, with a pay flag and a list of
 * SignedServicePkgAttr entries, all through plain accessors with no checks.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class SignedServicePkg implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A string rather than a boolean, so it holds whatever text the caller sets.
     */
    private String payFlag;

    private String id;

    private String name;

    private String description;

    /**
     * Null until set. The setter keeps the caller's list, so later changes to that list show here.
     */
    private List<SignedServicePkgAttr> attrList;

    public String getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(String payFlag) {
        this.payFlag = payFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public List<SignedServicePkgAttr> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<SignedServicePkgAttr> attrList) {
        this.attrList = attrList;
    }
}
