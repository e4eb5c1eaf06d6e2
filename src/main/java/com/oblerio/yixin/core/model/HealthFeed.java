/*
 * Describes one feed item with these parts: an id, a catalog string and a type string, a creation
 * timestamp, two document detail objects for the sponsoring and receiving sides, a user info
 * object, and extra data kept as raw JSON text. No method reads or checks another field, so each
 * value is independent and may be null. Serializing the object also serializes the three nested
 * objects, which requires their classes to be serializable.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class HealthFeed implements Serializable {

    private static final long serialVersionUID = 1L;

    private DocDetailInfo sponserDocDetailInfo;

    private DocDetailInfo receiveDocDetailInfo;

    private String busCatalog;

    private String id;

    /**
     * Stored as an unparsed string. Any structure inside it is seen only by code that parses this
     * text, and parse failures surface there, not here.
     */
    private String extInfoAsJSON;

    private String busType;

    private String createTimestamp;

    private UserInfo mHealthLogRecordedDocUserInfo;

    public DocDetailInfo getSponserDocDetailInfo() {
        return sponserDocDetailInfo;
    }

    public void setSponserDocDetailInfo(DocDetailInfo sponserDocDetailInfo) {
        this.sponserDocDetailInfo = sponserDocDetailInfo;
    }

    public DocDetailInfo getReceiveDocDetailInfo() {
        return receiveDocDetailInfo;
    }

    public void setReceiveDocDetailInfo(DocDetailInfo receiveDocDetailInfo) {
        this.receiveDocDetailInfo = receiveDocDetailInfo;
    }

    public String getBusCatalog() {
        return busCatalog;
    }

    public void setBusCatalog(String busCatalog) {
        this.busCatalog = busCatalog;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExtInfoAsJSON() {
        return extInfoAsJSON;
    }

    public void setExtInfoAsJSON(String extInfoAsJSON) {
        this.extInfoAsJSON = extInfoAsJSON;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(String createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    /**
     * The accessor names keep the field's leading m. Bean-style tools that derive property names
     * from getters therefore see the property as mHealthLogRecordedDocUserInfo.
     */
    public UserInfo getmHealthLogRecordedDocUserInfo() {
        return mHealthLogRecordedDocUserInfo;
    }

    public void setmHealthLogRecordedDocUserInfo(UserInfo mHealthLogRecordedDocUserInfo) {
        this.mHealthLogRecordedDocUserInfo = mHealthLogRecordedDocUserInfo;
    }
}
