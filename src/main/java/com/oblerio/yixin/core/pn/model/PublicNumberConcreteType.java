/*
 * Page display patterns, each pairing a numeric value and a description with a fully qualified
 * activity class name string.
 */
package com.oblerio.yixin.core.pn.model;

public enum PublicNumberConcreteType {
    MSG_FIRST(1, "消息流方式(类型普通的微信公众号)", "com.oblerio.yixin.pn.PublicNumberMsgPatternActivity"),
    FUNCTION_FIRST(2, "应用方式(功能为主导)", "com.oblerio.yixin.pn.PublicNumberAppPatternActivity"),
    CONTENT_FIRST(3, "文章流方式(资讯文章)", "com.oblerio.yixin.pn.PublicNumberContentPatternActivity");
    
    private int value;
    private String name;
    /**
     * Held as a string, so a renamed or moved class is not caught at compile time.
     */
    private String className;
    
    PublicNumberConcreteType(int value, String name, String className) {
        this.value = value;
        this.name = name;
        this.className = className;
    }

    public int getValue() {
        return value;
    }
    
    public String getName() {
        return name;
    }
    
    public String getClassName() {
        return className;
    }
    
    /**
     * Matches on value 1 to 3; any other index, e.g. 0, yields MSG_FIRST, so unknown types get
     * MSG_FIRST's class name.
     */
    public static PublicNumberConcreteType getPublicNumberConcreteType(int typeIndex) {
        for (PublicNumberConcreteType type : PublicNumberConcreteType.class.getEnumConstants()) {
            if (type.getValue() == typeIndex) {
                return type;
            }
        }
        return MSG_FIRST;
    }
}
