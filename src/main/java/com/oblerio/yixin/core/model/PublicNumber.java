/*
 * Describes a public account and its owner's registration and real-name verification details,
 * persisted by ORMLite with accountId as the primary key. Menus are not columns: getMenu and
 * setMenu keep them as JSON strings in CoreDataPref under the accountId, so accountId must be set
 * before either is called. basicInfo is stored as a serialized blob, and the int concreteType is
 * turned into a PublicNumberConcreteType on request.
 */
package com.oblerio.yixin.core.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.pn.menu.model.PublicNumberMenu;
import com.oblerio.yixin.core.pn.model.PublicNumberConcreteType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公众号
 */
public class PublicNumber implements Serializable {

    /**
     * Fixes the Java serialization identity; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = -8108953480905869416L;

    /** 帐号id **/
    @DatabaseField(id = true)
    private String accountId;

    /** 实名认证状态 **/
    @DatabaseField
    private int authentication;

    /** 身份证号码 **/
    @DatabaseField
    private String ownerIdentityNumber;

    @DatabaseField
    private String ownerGenManageScope;

    /** 联系方式 **/
    @DatabaseField
    private String contactPhone;

    /** 注册人姓名 **/
    @DatabaseField
    private String ownerName;

    /** 注册人类型 **/
    @DatabaseField
    private int ownerType;

    /** 地址 **/
    @DatabaseField
    private String ownerAddress;

    @DatabaseField
    private String ownerPreLicensingManageScope;

    /** 城市 **/
    @DatabaseField
    private String ownerCityCode;

    /**
     * DataType.SERIALIZABLE makes ORMLite write the whole UserInfo as one Java-serialized byte
     * column, so UserInfo must be Serializable and changes to its class shape affect reading
     * stored rows.
     */
    @DatabaseField(dataType=DataType.SERIALIZABLE)
    private UserInfo basicInfo;

    /**
     * Kept as a plain string; this class neither parses nor formats the date.
     */
    @DatabaseField
    private String authenticationDate;

    /** 公众号类型 **/
    @DatabaseField
    private int busType;

    /** 公众号具体类型 **/
    @DatabaseField
    private int concreteType;

    /** 公众号使用场景 **/
    @DatabaseField
    private int usingType;

    /**
     * searchable and recommendable are int columns that default to 0 when unset; this class only
     * stores and returns them, assigning no meaning to particular values.
     */
    @DatabaseField
    private int searchable;

    @DatabaseField
    private int recommendable;

    /** 公众号着陆页图片 **/
    @DatabaseField
    private String landingImage;


    public String getLandingImage() {
        return landingImage;
    }

    public void setLandingImage(String landingImage) {
        this.landingImage = landingImage;
    }

    public int getBusType() {
        return busType;
    }

    public void setBusType(int busType) {
        this.busType = busType;
    }

    public int getConcreteType() {
        return concreteType;
    }

    public void setConcreteType(int concreteType) {
        this.concreteType = concreteType;
    }

    public int getUsingType() {
        return usingType;
    }

    public void setUsingType(int usingType) {
        this.usingType = usingType;
    }

    public int getRecommendable() {
        return recommendable;
    }

    public void setRecommendable(int recommendable) {
        this.recommendable = recommendable;
    }

    public int getSearchable() {
        return searchable;
    }

    public void setSearchable(int searchable) {
        this.searchable = searchable;
    }

    /**
     * Reads the stored JSON strings for this accountId from CoreDataPref and parses each into a
     * PublicNumberMenu, keeping stored order. Returns a new list, never null: a missing stored
     * list yields an empty one, and entries that parse to null are dropped, so three stored
     * strings where one parses to null give two menus. Exceptions from the parser are not caught
     * here.
     */
    public List<PublicNumberMenu> getMenu(Context context) {
        List<String> retList = CoreDataPref.getInstance(context).getPublicNumberMenuList(accountId);
        List<PublicNumberMenu> publicNumberMenus = new ArrayList<PublicNumberMenu>();
        if (retList != null) {
            for (String menuStr : retList) {
                PublicNumberMenu publicNumberMenu = JSON.parseObject(menuStr, PublicNumberMenu.class);
                // Skipping null results keeps the returned list free of null entries.
                if (publicNumberMenu == null) {
                    continue;
                }
                publicNumberMenus.add(publicNumberMenu);
            }
        }
        return publicNumberMenus;
    }

    /**
     * Serializes each menu to a JSON string and replaces the stored list for this accountId. A
     * null menuList leaves stored menus untouched, while an empty list stores an empty list, which
     * getMenu then reads back as no menus.
     */
    public void setMenu(Context context,List<PublicNumberMenu> menuList) {
        List<String> retList = new ArrayList<String>();
        if(menuList!=null){
            for(PublicNumberMenu menu : menuList) {
                retList.add(JSON.toJSONString(menu));
            }
            // Writing happens only inside the null check, so clearing stored menus needs an empty
            // list rather than null.
            CoreDataPref.getInstance(context).setPublicNumberMenuList(accountId, retList);
        }
    }

    public UserInfo getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(UserInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOwnerIdentityNumber() {
        return ownerIdentityNumber;
    }

    public void setOwnerIdentityNumber(String ownerIdentityNumber) {
        this.ownerIdentityNumber = ownerIdentityNumber;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public int getAuthentication() {
        return authentication;
    }

    public void setAuthentication(int authentication) {
        this.authentication = authentication;
    }

    public String getAuthenticationDate() {
        return authenticationDate;
    }

    public void setAuthenticationDate(String authenticationDate) {
        this.authenticationDate = authenticationDate;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getOwnerGenManageScope() {
        return ownerGenManageScope;
    }

    public void setOwnerGenManageScope(String ownerGenManageScope) {
        this.ownerGenManageScope = ownerGenManageScope;
    }

    public String getOwnerCityCode() {
        return ownerCityCode;
    }

    public void setOwnerCityCode(String ownerCityCode) {
        this.ownerCityCode = ownerCityCode;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public void setOwnerAddress(String ownerAddress) {
        this.ownerAddress = ownerAddress;
    }

    public String getOwnerPreLicensingManageScope() {
        return ownerPreLicensingManageScope;
    }

    public void setOwnerPreLicensingManageScope(String ownerPreLicensingManageScope) {
        this.ownerPreLicensingManageScope = ownerPreLicensingManageScope;
    }

    /**
     * Maps the stored int concreteType through PublicNumberConcreteType's static lookup on every
     * call; nothing is cached here.
     */
    public PublicNumberConcreteType getPublicNumberConcreteType(){
        return PublicNumberConcreteType.getPublicNumberConcreteType(concreteType);
    }
}
