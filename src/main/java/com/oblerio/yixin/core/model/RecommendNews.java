/*
 * Holds one recommended item as strings: a description, a type, a related id, a head image URL and
 * a raw JSON payload, all with plain accessors.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class RecommendNews implements Serializable {

    private static final long serialVersionUID = 1L;

    private String docDesc;

    /**
     * A string, not an enum, so any value is accepted.
     */
    private String type;

    private String relId;

    /**
     * Kept as unparsed JSON text. This class never decodes it, so callers parse it themselves.
     */
    private String jsonData;

    private String docHeadImgUrl;

    public String getDocDesc() {
        return docDesc;
    }

    public void setDocDesc(String docDesc) {
        this.docDesc = docDesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRelId() {
        return relId;
    }

    public void setRelId(String relId) {
        this.relId = relId;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getDocHeadImgUrl() {
        return docHeadImgUrl;
    }

    public void setDocHeadImgUrl(String docHeadImgUrl) {
        this.docHeadImgUrl = docHeadImgUrl;
    }
}
