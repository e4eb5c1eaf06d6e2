/*
 * Holds one recommended topic as a head image string and a URL string, with plain accessors and
 * nothing checked or derived.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class RecommendTopics implements Serializable {

    private static final long serialVersionUID = 1L;

    private String headImgPhone;

    private String url;

    public String getHeadImgPhone() {
        return headImgPhone;
    }

    public void setHeadImgPhone(String headImgPhone) {
        this.headImgPhone = headImgPhone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
