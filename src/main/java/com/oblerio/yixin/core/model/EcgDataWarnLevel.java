/*
 * Holds a warning level both as text and as an Integer, with a name and suggest text, and can
 * write itself out as JSON through fastjson. Nothing links level to levelInt, so a caller must set
 * both.
 */
package com.oblerio.yixin.core.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class EcgDataWarnLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String suggest;

    private String name;

    private String level;

    private Integer levelInt;

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Integer getLevelInt() {
        return levelInt;
    }

    public void setLevelInt(Integer levelInt) {
        this.levelInt = levelInt;
    }

    /**
     * Builds the JSON from this object's bean properties, found through its getters, so it
     * reflects whatever the setters last stored.
     */
    public String toJSONString() {
        return JSON.toJSONString(this);
    }
}
