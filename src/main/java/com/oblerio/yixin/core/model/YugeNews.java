/*
 * Describes one news item that is both a row in an ORMLite table and a Serializable object. Every
 * field except linkArray is a column, and id is the primary key. The related links in the nested
 * Link type are held only in memory, so an object read back from the table has a null linkArray
 * until something sets it.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/**
 * With no tableName given, ORMLite takes the table name from the class name.
 */
@DatabaseTable
public class YugeNews implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private String imgShowType;

    /**
     * id = true makes id a primary key supplied by the object rather than generated, so two items
     * with the same id address the same row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String imgShowUrl;

    @DatabaseField
    private String image;

    /**
     * Not a column; serializing a YugeNews fails if the list implementation is not itself
     * Serializable.
     */
    private List<Link> linkArray;

    @DatabaseField
    private String tags;

    @DatabaseField
    private String summary;

    public String getImgShowType() {
        return imgShowType;
    }

    public void setImgShowType(String imgShowType) {
        this.imgShowType = imgShowType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgShowUrl() {
        return imgShowUrl;
    }

    public void setImgShowUrl(String imgShowUrl) {
        this.imgShowUrl = imgShowUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<Link> getLinkArray() {
        return linkArray;
    }

    public void setLinkArray(List<Link> linkArray) {
        this.linkArray = linkArray;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** 资讯下方的一条相关链接：标签、标题和地址 */
    public static class Link implements Serializable {
        private String tag;
        private String title;
        private String link;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
