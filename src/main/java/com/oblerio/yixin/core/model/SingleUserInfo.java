/*
 * Serializable holder for one user's profile: account id, address, birthday as text, gender as an
 * int, an external uuid, a city code, several identifier strings (identity, medicare, health and
 * agricultural numbers) and a nested UserInfo with basic data. The accessors only get and set
 * fields and check nothing, so any String may be null and gender stays 0 until set.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class SingleUserInfo implements Serializable{
	private String accountId;
	private String address;
	private String agriculturalNumber;
	/**
	 * Held by reference: getBasicInfo returns the same UserInfo instance, so edits made through it
	 * change this object.
	 */
	private UserInfo basicInfo;
	/**
	 * Kept as a String, so no date format is enforced here.
	 */
	private String birthday;
	private String extUserUuid;
	private int gender;
	private String healthNumber;
	private String identityNumber;
	private String medicareNumber;
	private String cityCode;
	
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAgriculturalNumber() {
		return agriculturalNumber;
	}
	public void setAgriculturalNumber(String agriculturalNumber) {
		this.agriculturalNumber = agriculturalNumber;
	}
	public UserInfo getBasicInfo() {
		return basicInfo;
	}
	public void setBasicInfo(UserInfo basicInfo) {
		this.basicInfo = basicInfo;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getExtUserUuid() {
		return extUserUuid;
	}
	public void setExtUserUuid(String extUserUuid) {
		this.extUserUuid = extUserUuid;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getHealthNumber() {
		return healthNumber;
	}
	public void setHealthNumber(String healthNumber) {
		this.healthNumber = healthNumber;
	}
	public String getIdentityNumber() {
		return identityNumber;
	}
	public void setIdentityNumber(String identityNumber) {
		this.identityNumber = identityNumber;
	}
	public String getMedicareNumber() {
		return medicareNumber;
	}
	public void setMedicareNumber(String medicareNumber) {
		this.medicareNumber = medicareNumber;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
