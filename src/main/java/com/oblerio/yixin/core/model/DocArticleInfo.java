/*
 * Bundles one article's title, descriptions, image fields, account id and tags as a serializable
 * bean whose fields start null, or 0 for the int. Tags come two ways, a single tag string and a
 * list of DocArticleInnerTag objects, and nothing here derives one from the other, so code that
 * edits one must update the other itself.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class DocArticleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String docDesc;

    /**
     * Read and written through getID and setID, which under the JavaBeans naming rule form a
     * property called ID, not iD or id, so mappers that match on property names see it as ID.
     */
    private int iD;

    private String tag;

    private String articleImg;

    private String title;

    private List<DocArticleInnerTag> articleTagsList;

    private String articleDesc;

    private String accountId;

    private String docHeadImgUrl;

    public String getDocDesc() {
        return docDesc;
    }

    public void setDocDesc(String docDesc) {
        this.docDesc = docDesc;
    }

    public int getID() {
        return iD;
    }

    public void setID(int iD) {
        this.iD = iD;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getArticleImg() {
        return articleImg;
    }

    public void setArticleImg(String articleImg) {
        this.articleImg = articleImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to the result changes this
     * article; null until set.
     */
    public List<DocArticleInnerTag> getArticleTagsList() {
        return articleTagsList;
    }

    public void setArticleTagsList(List<DocArticleInnerTag> articleTagsList) {
        this.articleTagsList = articleTagsList;
    }

    public String getArticleDesc() {
        return articleDesc;
    }

    public void setArticleDesc(String articleDesc) {
        this.articleDesc = articleDesc;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDocHeadImgUrl() {
        return docHeadImgUrl;
    }

    public void setDocHeadImgUrl(String docHeadImgUrl) {
        this.docHeadImgUrl = docHeadImgUrl;
    }
}
