/*
 * Serializable holder for one points entry: category name, displayed amount, time and description.
 * Every value, including the amount and the time, is kept as text exactly as supplied. Any
 * arithmetic or date handling must parse it first, and unset fields read as null.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class MissionScoreRecord implements Serializable {
    /**
     * 动态加分类别
     */
    private String modelTypeName;
    /**
     * 动态积分
     */
    private String displayAmount;
    /**
     * 动态加分时间
     */
    private String createTimeMi;
    /**
     * 动态描述
     */
    private String description;

    public String getModelTypeName() {
        return modelTypeName;
    }

    public void setModelTypeName(String modelTypeName) {
        this.modelTypeName = modelTypeName;
    }

    public String getDisplayAmount() {
        return displayAmount;
    }

    public void setDisplayAmount(String displayAmount) {
        this.displayAmount = displayAmount;
    }

    public String getCreateTimeMi() {
        return createTimeMi;
    }

    public void setCreateTimeMi(String createTimeMi) {
        this.createTimeMi = createTimeMi;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
