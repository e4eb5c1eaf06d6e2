package com.oblerio.yixin.core.model;

/**
 * The service sessions, with the service id that the server knows them by and their shown name.
 */
public enum ServiceType {
    DOWN_TRACE(1, "下转服务"),
    PEER(2, "同行咨询"),
    CARE_HELPER(3, "护理助手");

    private final int type;
    private final String name;

    ServiceType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
