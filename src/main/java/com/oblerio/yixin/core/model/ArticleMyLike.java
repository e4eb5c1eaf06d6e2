/*
 * Serializable holder of an article entry, with id, link, image, title and creation time all kept
 * as strings, plus a deleted flag. It has no database mapping and no logic beyond getters and
 * setters.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class ArticleMyLike implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false. It is only a flag, and nothing in this class removes or hides the entry.
     */
    private boolean deleted;

    private String link;

    private String id;

    private String img;

    private String title;

    private String createTime;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
