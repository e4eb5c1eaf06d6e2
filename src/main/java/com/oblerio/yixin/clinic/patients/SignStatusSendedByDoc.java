/*
 * Maps the integer status codes of a doctor-sent signing relation to constants, with UNKNOW
 * returned for any unmatched code.
 */
package com.oblerio.yixin.clinic.patients;

/**
 * 医生发送的签约关系状态
 */
public enum SignStatusSendedByDoc {
    HAS_SENDED(2, ""),
    HAS_ACCEPT(3, ""),
    HAS_REJECT(4, ""),
    HAS_EXP(16, ""),
    HAS_NOT_RENEW(1024, ""),
    HAS_REMOVED(-99, ""),
    UNKNOW(-100, "");

    private int status;
    private String statusDescription;

    private SignStatusSendedByDoc(int status, String desc) {
        this.status = status;
        this.statusDescription = desc;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Enum constants are process-wide singletons, so this setter changes the code for every user
     * of the constant and for later lookups.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public static SignStatusSendedByDoc getSignStatusSendedByDocBystatus(int status) {
        // A linear scan in declaration order returns the first match. An unlisted code such as 5
        // returns UNKNOW.
        for (SignStatusSendedByDoc signStatus: SignStatusSendedByDoc.class.getEnumConstants()) {
            if (signStatus.getStatus() == status) {
                return signStatus;
            }
        }
        return SignStatusSendedByDoc.UNKNOW;
    }
}
