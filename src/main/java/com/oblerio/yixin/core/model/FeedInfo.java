package com.oblerio.yixin.core.model;

import java.util.List;

/** A feed in a list: the fields of its detail, with the image urls and the article type. */
public class FeedInfo extends FeedDetailInfo {

    private static final long serialVersionUID = 1L;

    private List<String> imageUrlList;

    private String articleType;

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }
}
