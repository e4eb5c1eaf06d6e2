/*
 * Serializable record of a state entry with the id of its bound questionnaire and the id of its
 * owning public number, where every field is an ORMLite column.
 */
package com.oblerio.yixin.core.pn.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 健康俱乐部里的"我的状态"; 每个状态可绑定一份问卷. 按公众号(publicNumberId)存在本地
 */
public class HealthClubMyState implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * localId is generated by the database on insert and is separate from the string id, so rows
     * are never keyed by id and the same id can appear in several rows, for example under
     * different publicNumberId values.
     */
    @DatabaseField(generatedId = true)
    private Integer localId;
    @DatabaseField
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String bindQuestionnaireId;
    @DatabaseField
    private String publicNumberId;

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

    public String getBindQuestionnaireId() {
        return bindQuestionnaireId;
    }

    public void setBindQuestionnaireId(String bindQuestionnaireId) {
        this.bindQuestionnaireId = bindQuestionnaireId;
    }

    public String getPublicNumberId() {
        return publicNumberId;
    }

    public void setPublicNumberId(String publicNumberId) {
        this.publicNumberId = publicNumberId;
    }
}
