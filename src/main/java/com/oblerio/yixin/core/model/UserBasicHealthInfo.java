/*
 * ORMLite-backed summary of a user's basic health profile, keyed by account id. Only accountId,
 * height and weight carry @DatabaseField and are stored as columns. The p_ lists of answer strings
 * have no annotation, so ORMLite does not persist them, and they travel only in memory or through
 * Java serialization. Height and weight are kept as strings.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

/**
 * 用户基本概况信息
 */
public class UserBasicHealthInfo implements Serializable{

    /**
     * A fixed serialVersionUID keeps serialized instances readable for as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 893506312277440311L;

    /**
     * accountId is the primary key, so there is one row per account.
     */
    @DatabaseField(id = true)
    private String accountId;

    @DatabaseField
    private String height;//身高

    @DatabaseField
    private String weight;//体重

    /**
     * Each p_ list holds the answer strings for one questionnaire item. The numbering skips 9 and
     * 10 and adds 71 and 72 next to p_7. A list stays null until set.
     */
    private List<String> p_1;//曾接受过的输血或血制品
    private List<String> p_2;//慢性病史
    private List<String> p_3;//心、脑血管病史
    private List<String> p_4;//您是否患过如下疾病
    private List<String> p_5;//其他疾病
    private List<String> p_6;//传染病
    private List<String> p_7;//吸烟和饮酒习惯
    private List<String> p_8;//过敏史
    private List<String> p_11;//体重异常变化
    private List<String> p_71;//经常性短期饮食习惯
    private List<String> p_72;//经常性活动程度


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * These getters return the stored list itself, and the setters keep the caller's list, so
     * changes on either side show through.
     */
    public List<String> getP_1() {
        return p_1;
    }

    public void setP_1(List<String> p_1) {
        this.p_1 = p_1;
    }

    public List<String> getP_2() {
        return p_2;
    }

    public void setP_2(List<String> p_2) {
        this.p_2 = p_2;
    }

    public List<String> getP_3() {
        return p_3;
    }

    public void setP_3(List<String> p_3) {
        this.p_3 = p_3;
    }

    public List<String> getP_4() {
        return p_4;
    }

    public void setP_4(List<String> p_4) {
        this.p_4 = p_4;
    }

    public List<String> getP_5() {
        return p_5;
    }

    public void setP_5(List<String> p_5) {
        this.p_5 = p_5;
    }

    public List<String> getP_6() {
        return p_6;
    }

    public void setP_6(List<String> p_6) {
        this.p_6 = p_6;
    }

    public List<String> getP_7() {
        return p_7;
    }

    public void setP_7(List<String> p_7) {
        this.p_7 = p_7;
    }

    public List<String> getP_8() {
        return p_8;
    }

    public void setP_8(List<String> p_8) {
        this.p_8 = p_8;
    }

    public List<String> getP_11() {
        return p_11;
    }

    public void setP_11(List<String> p_11) {
        this.p_11 = p_11;
    }

    public List<String> getP_71() {
        return p_71;
    }

    public void setP_71(List<String> p_71) {
        this.p_71 = p_71;
    }

    public List<String> getP_72() {
        return p_72;
    }

    public void setP_72(List<String> p_72) {
        this.p_72 = p_72;
    }
}
