/*
 * Serializable ICD entry holding a name, a code and a pinyin form of the name. Its identity rests
 * on the code alone.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class ICDModel implements Serializable{
    private String icdName;
    private String icdCode;
    private String icdNamePinyin;

    public String getIcdName() {
        return icdName;
    }

    public void setIcdName(String icdName) {
        this.icdName = icdName;
    }

    public String getIcdCode() {
        return icdCode;
    }

    public void setIcdCode(String icdCode) {
        this.icdCode = icdCode;
    }

    public String getIcdNamePinyin() {
        return icdNamePinyin;
    }

    public void setIcdNamePinyin(String icdNamePinyin) {
        this.icdNamePinyin = icdNamePinyin;
    }

    /**
     * Two models are equal when their codes are equal, with both null counting as equal. Name and
     * pinyin are ignored, so entries with the same code collapse into one in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ICDModel)) return false;

        ICDModel icdModel = (ICDModel) o;
        return icdCode != null ? icdCode.equals(icdModel.icdCode) : icdModel.icdCode == null;
    }

    /**
     * Uses only the code, matching equals; a null code hashes to 0.
     */
    @Override
    public int hashCode() {
        return icdCode != null ? icdCode.hashCode() : 0;
    }

    /**
     * Prints the code, a comma, then the name, so code A01 with name X gives "A01,X"; a null part
     * prints as "null".
     */
    @Override
    public String toString() {
        return icdCode+","+icdName;
    }
}
