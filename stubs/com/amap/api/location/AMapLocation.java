package com.amap.api.location;

import android.location.Location;

/** Stand-in for the location SDK's fix: a Location with the SDK's error code and place names. */
public class AMapLocation extends Location {
    private int errorCode;
    private int locationType;
    private String city = "";
    private String cityCode = "";
    private String province = "";
    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** How the fix was made (satellite, network...), as the device reports it. */
    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProvince() {
        return province;
    }

    public String getAddress() {
        return address;
    }
}
