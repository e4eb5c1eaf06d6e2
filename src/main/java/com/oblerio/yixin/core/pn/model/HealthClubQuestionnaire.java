/*
 * Plain Serializable holder of a questionnaire's id, name and address; unlike HealthClubMyState
 * its fields carry no ORMLite annotations.
 */
package com.oblerio.yixin.core.pn.model;

import java.io.Serializable;

/**
 * 健康俱乐部问卷
 */
public class HealthClubQuestionnaire implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
