/*
 * Business kinds, each with a numeric value and a Chinese display name, looked up by value.
 */
package com.oblerio.yixin.core.pn.model;

public enum PublicNumberBusinessType {
    PUBLIC_ACCOUNT(1, "公共主页"), MICRO_APP(2, "微应用"), HEALTH_CLUB(3, "健康俱乐部");

    private int value;
    private String name;

    PublicNumberBusinessType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Matches on value, not ordinal; unmatched input such as 0 or 4 falls back to HEALTH_CLUB.
     */
    public static PublicNumberBusinessType getPublicNumberBusType(int value) {
        for (PublicNumberBusinessType type : PublicNumberBusinessType.class.getEnumConstants()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return HEALTH_CLUB;
    }
}
