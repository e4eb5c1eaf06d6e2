/*
 * Describes one region with name, code, parent and level strings and plain accessors.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class RegionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String regionName;

    private String regionCode;

    /**
     * A plain string rather than a RegionModel reference, so finding the parent region is left to
     * callers, and nothing checks that it exists.
     */
    private String parentRegion;

    /**
     * Text, not a number, so levels compare as strings unless callers parse them.
     */
    private String regionLevel;

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getParentRegion() {
        return parentRegion;
    }

    public void setParentRegion(String parentRegion) {
        this.parentRegion = parentRegion;
    }

    public String getRegionLevel() {
        return regionLevel;
    }

    public void setRegionLevel(String regionLevel) {
        this.regionLevel = regionLevel;
    }
}
