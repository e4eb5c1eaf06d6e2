/*
 * Maps one shortcut entry to an ORMLite table with these fields: a caller-assigned id, a name, an
 * image, a URL, a description, an int type, a new-message count, two order values and four
 * extension string columns. The other tables shown here generate their keys, but this one does
 * not, so the id must be set before the row is created.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class LandingPageShortCut implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Where a shortcut shows; ext01 holds the ordinal.
     */
    public enum Status {
        /**
         * Ordinals follow declaration order: NORMAL is 0 and MAIN_PAGE is 1. Reordering or
         * inserting constants changes what every stored ext01 value means.
         */
        NORMAL, MAIN_PAGE
    }

    @DatabaseField
    private int newMsgNum;

    /**
     * groupOrder and mainOrder are two independent primitive order values, each defaulting to 0
     * when unset.
     */
    @DatabaseField
    private int groupOrder;

    @DatabaseField
    private int mainOrder;

    @DatabaseField
    private String name;

    @DatabaseField
    private String image;

    @DatabaseField
    private String url;

    /**
     * A String column, so a Status ordinal lands here as text, for example "1" for MAIN_PAGE.
     * Reading it back means parsing the text to an int and indexing Status.values(), which fails
     * on null or non-numeric content.
     */
    @DatabaseField
    private String ext01;

    @DatabaseField
    private String ext02;

    @DatabaseField
    private String ext04;

    @DatabaseField
    private int type;

    @DatabaseField
    private String ext03;

    /**
     * id = true makes this the primary key without generation. Creating a second row with an id
     * that is already stored conflicts with the existing row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String description;

    public int getNewMsgNum() {
        return newMsgNum;
    }

    public void setNewMsgNum(int newMsgNum) {
        this.newMsgNum = newMsgNum;
    }

    public int getGroupOrder() {
        return groupOrder;
    }

    public void setGroupOrder(int groupOrder) {
        this.groupOrder = groupOrder;
    }

    public int getMainOrder() {
        return mainOrder;
    }

    public void setMainOrder(int mainOrder) {
        this.mainOrder = mainOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExt02() {
        return ext02;
    }

    public void setExt02(String ext02) {
        this.ext02 = ext02;
    }

    public String getExt04() {
        return ext04;
    }

    public void setExt04(String ext04) {
        this.ext04 = ext04;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExt03() {
        return ext03;
    }

    public void setExt03(String ext03) {
        this.ext03 = ext03;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExt01() {
        return ext01;
    }

    public void setExt01(String ext01) {
        this.ext01 = ext01;
    }
}
