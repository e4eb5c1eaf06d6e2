/*
 * ORMLite table for app update information. It holds an integer version code, three version part
 * strings, a forceUpdate flag stored as an int, a description, an update URL and two extra
 * strings. All columns except the generated id have plain getters and setters with no validation.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class AppUpdateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Nothing here keeps this integer consistent with the three version part strings.
     */
    @DatabaseField
    private int versionCode;

    @DatabaseField
    private String mainVersion;

    @DatabaseField
    private String majorVersion;

    @DatabaseField
    private String minorVersion;

    /**
     * Stored as an int with no values defined in this class; callers interpret it.
     */
    @DatabaseField
    private int forceUpdate;

    @DatabaseField
    private String description;

    /**
     * ext01 and ext02 are free strings with no fixed meaning in this class.
     */
    @DatabaseField
    private String ext01;

    @DatabaseField
    private String updateUrl;

    @DatabaseField
    private String ext02;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(String majorVersion) {
        this.majorVersion = majorVersion;
    }

    public String getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(String minorVersion) {
        this.minorVersion = minorVersion;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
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

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getExt02() {
        return ext02;
    }

    public void setExt02(String ext02) {
        this.ext02 = ext02;
    }
}
