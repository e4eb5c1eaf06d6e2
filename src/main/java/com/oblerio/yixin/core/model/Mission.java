/*
 * Describes one task for display: a name, a status name, a completion description, several
 * description lines, an icon and an event id.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class Mission implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskName;

    private String taskStatusName;

    private String taskCompleteDescription;

    /**
     * An array, so several description lines travel together. The getter returns this same array,
     * so writing into it changes this object's state; it is null until set.
     */
    private String[] taskDescription;

    private String icon;

    /**
     * MissionData also has an eventId string field, the only field the two classes share by name.
     */
    private String eventId;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskStatusName() {
        return taskStatusName;
    }

    public void setTaskStatusName(String taskStatusName) {
        this.taskStatusName = taskStatusName;
    }

    public String getTaskCompleteDescription() {
        return taskCompleteDescription;
    }

    public void setTaskCompleteDescription(String taskCompleteDescription) {
        this.taskCompleteDescription = taskCompleteDescription;
    }

    public String[] getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String[] taskDescription) {
        this.taskDescription = taskDescription;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
