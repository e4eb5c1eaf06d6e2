/*
 * Holds two lists of article tags, categories and types, and offers a trimmed view of the
 * categories and a combined list of both.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DocArticleTagList implements Serializable {

    private List<DocArticleType>        articleCategory;

    private List<DocArticleType> 			articleType;

    /**
     * Copies the categories and drops the first entry, so [A, B, C] gives [B, C]. The result is a
     * subList view of that copy, so the field itself is not changed. A null field throws
     * NullPointerException, and an empty one makes subList(1, 0) throw.
     */
    public List<DocArticleType> getArticleCategory() {

        List<DocArticleType>            tagList = new ArrayList<DocArticleType>();
        tagList.addAll(articleCategory);
        return tagList.subList(1, tagList.size());
    }

    public void setArticleCategory(List<DocArticleType> articleCategory) {
        this.articleCategory = articleCategory;
    }

    public List<DocArticleType> getArticleType() {
        return articleType;
    }

    public void setArticleType(List<DocArticleType> articleType) {
        this.articleType = articleType;
    }

    /**
     * Lists categories first, then types, and keeps the first category. Both lists must be
     * non-null.
     */
    public List<DocArticleType> getAllTags() {

        List<DocArticleType>            tagList = new ArrayList<DocArticleType>();
        tagList.addAll(articleCategory);
        tagList.addAll(articleType);
        return tagList;
    }

}
