/*
 * Serializable bean describing one clinical trial: its link, id, medicine and project names,
 * recruit count, state and disease tags, with plain accessors and no logic.
 */
package com.oblerio.yixin.core.model;

import java.util.List;
import java.io.Serializable;

public class ClinicalTrialInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String gotoUrl;

    private String id;

    private String medicineName;

    /**
     * The getter returns the very list passed to the setter, not a copy, and it is null until set.
     */
    private List<ClinicalTrialDiseaseTag> diseaseTags;

    /**
     * The count is kept as text, so any numeric use needs parsing by the caller.
     */
    private String recuitCount;

    /**
     * state is a raw int; this class defines no values for it.
     */
    private int state;

    private String projectName;

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public List<ClinicalTrialDiseaseTag> getDiseaseTags() {
        return diseaseTags;
    }

    public void setDiseaseTags(List<ClinicalTrialDiseaseTag> diseaseTags) {
        this.diseaseTags = diseaseTags;
    }

    public String getRecuitCount() {
        return recuitCount;
    }

    public void setRecuitCount(String recuitCount) {
        this.recuitCount = recuitCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
