/*
 * Describes one record, made of a major, a university id and name, a degree, experence and awards
 * text, and a fromDate and endDate pair, as a serializable bean that ORMLite can store as a table
 * row. Both dates are plain strings, so neither their format nor fromDate coming before endDate is
 * checked.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class DocResumeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private String major;

    /**
     * A primitive int, so a missing university id reads as 0 rather than null.
     */
    @DatabaseField
    private int universityId;

    @DatabaseField
    private String universityName;

    @DatabaseField
    private String experence;

    @DatabaseField
    private String awards;

    @DatabaseField
    private String fromDate;

    @DatabaseField
    private String endDate;

    @DatabaseField
    private String degree;

    /**
     * Primary key supplied by the caller, not generated: it must be set before the row is created,
     * and two objects that share one id map to the same row.
     */
    @DatabaseField(id = true)
    private String id;

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public int getUniversityId() {
        return universityId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }

    public String getUniversityName() {
        return universityName;
    }

    public void setUniversityName(String universityName) {
        this.universityName = universityName;
    }

    public String getExperence() {
        return experence;
    }

    public void setExperence(String experence) {
        this.experence = experence;
    }

    public String getAwards() {
        return awards;
    }

    public void setAwards(String awards) {
        this.awards = awards;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
