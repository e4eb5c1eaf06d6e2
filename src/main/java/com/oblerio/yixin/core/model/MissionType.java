package com.oblerio.yixin.core.model;

/**
 * The sections of the mission centre, with their shown titles.
 */
public enum MissionType {
    DAILY("每日任务"),
    NORMAL("成长任务");

    private final String name;

    MissionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
