/*
 * Holds a title, a URL, and an appointment date and time as four independent strings.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class HealthAxisReferral implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    private String title;

    /**
     * Date and time are separate fields, so either may be null while the other is set. Combining
     * them into one instant is left to whoever reads this object.
     */
    private String appointDate;

    private String appointTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppointDate() {
        return appointDate;
    }

    public void setAppointDate(String appointDate) {
        this.appointDate = appointDate;
    }

    public String getAppointTime() {
        return appointTime;
    }

    public void setAppointTime(String appointTime) {
        this.appointTime = appointTime;
    }
}
