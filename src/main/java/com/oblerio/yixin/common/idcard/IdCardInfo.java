/*
 * Holds what IdCardValidator.parse reads from an ID number: the 6-digit region prefix, the 8-digit
 * birthday and a gender value that is 1 when the sequence digit is odd and 0 when it is even. The
 * constructor is package-private, so only code in this package creates one, and several getters
 * return the same field under different names.
 */
package com.oblerio.yixin.common.idcard;

/**
 * 身份证号解析结果
 */
public class IdCardInfo {

    /** 前 6 位行政区划代码 */
    private final String regionCode;
    /** 出生日期 yyyyMMdd */
    private final String birthday;
    /** 0：女，1：男 */
    private final int gender;

    IdCardInfo(String regionCode, String birthday, int gender) {
        this.regionCode = regionCode;
        this.birthday = birthday;
        this.gender = gender;
    }

    /** 性别，同 getGender() */
    public int getType() {
        return gender;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBirth() {
        return birthday;
    }

    public String getBirthDate() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public int getGenderCode() {
        return gender;
    }

    public int getSex() {
        return gender;
    }
}
