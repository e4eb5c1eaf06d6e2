/*
 * getEventId asks AccountType.isDoctor() on every call, and getType compares against that result,
 * so the same constant reports different ids as the account role changes.
 */
package com.oblerio.yixin.core.model;

/**
 * 该类表示预定义好的一些eventId
 * 每个eventId包括医生和病人两种取值
 */
public enum MissionDataType {
    READ_ARTICAL("100001", "100005"),
    STEP("100002", "100002"),
    FACE_TO_FACE("100003", "100007"),
    SHARE("100004", "100008"),
    PERFECT_INFO("100006", "100006"),
    GAME("100009","100009"),
    CREATE_FEED("100010","100010"),
    PLAY_QUANKEPEIXUN("100013","100013"),
    PLAY_EKA("100014","100014") ;

    private String docEventId;
    private String userEventId;

    MissionDataType(String docEventId, String userEventId) {
        this.docEventId = docEventId;
        this.userEventId = userEventId;
    }

    public String getEventId() {
        if (AccountType.isDoctor()) {
            return docEventId;
        } else {
            return userEventId;
        }
    }

    /**
     * Returns the first constant whose current-role id equals eventId, or null: "100005" finds
     * READ_ARTICAL for a user but null for a doctor.
     */
    public static MissionDataType getType(String eventId) {
        for (MissionDataType type : MissionDataType.values()) {
            if (type.getEventId().equals(eventId)) {
                return type;
            }
        }
        return null;
    }
}
