/*
 * Pairs a grade string with a note string and stores both exactly as given; both start as null.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class Grade implements Serializable {

    private static final long serialVersionUID = 1L;

    private String note;

    private String grade;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
