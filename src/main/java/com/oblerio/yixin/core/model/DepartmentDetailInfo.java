/*
 * Carries one department's profile as a serializable bean: a nested UserInfo with basic details
 * plus department ids, name, catalog, description, owning hospital, external ids and tables, and
 * an authentication flag. Values are stored and returned unchanged, with no validation or derived
 * state.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class DepartmentDetailInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms readable across builds as long as the fields
	 * stay compatible. Change it only when an earlier stored form should be rejected.
	 */
	private static final long serialVersionUID = -7241226032951322882L;
	/**
	 * Stored by reference. UserInfo must be Serializable for a non-null value to serialize with
	 * this object.
	 */
	private UserInfo basicInfo;

	public UserInfo getBasicInfo() {
		return basicInfo;
	}

	public void setBasicInfo(UserInfo basicInfo) {
		this.basicInfo = basicInfo;
	}
	/**
	 * 科室id
	 */
	private Integer accountId;
	/**
	 * 科室名称
	 */
	private String departmentName;
	/**
	 * 科室类别
	 */
	private Integer catalog;
	/**
	 * 科室简介
	 */
	private String description;
	/**
	 * 科室所靠医院id
	 */
	private Integer hospitalAccountId;
	/**
	 * 外部医院id
	 */
	private String extHospitalId;
	/**
	 * 外部科室id
	 */
	private String extDepartmentId;
	/**
	 * 外部医院表
	 */
	private String extHospitalTable;
	/**
	 * 外部科室表
	 */
	private String extDepartmentTable;
	/**
	 * 是否认证
	 */
	private Integer authentication;

	/**
	 * Numeric fields use Integer rather than int, so an absent value reads back as null. Unboxing
	 * that null into an int throws NullPointerException.
	 */
	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public Integer getCatalog() {
		return catalog;
	}

	public void setCatalog(Integer catalog) {
		this.catalog = catalog;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getHospitalAccountId() {
		return hospitalAccountId;
	}

	public void setHospitalAccountId(Integer hospitalAccountId) {
		this.hospitalAccountId = hospitalAccountId;
	}

	public String getExtHospitalId() {
		return extHospitalId;
	}

	public void setExtHospitalId(String extHospitalId) {
		this.extHospitalId = extHospitalId;
	}

	public String getExtDepartmentId() {
		return extDepartmentId;
	}

	public void setExtDepartmentId(String extDepartmentId) {
		this.extDepartmentId = extDepartmentId;
	}

	public String getExtHospitalTable() {
		return extHospitalTable;
	}

	public void setExtHospitalTable(String extHospitalTable) {
		this.extHospitalTable = extHospitalTable;
	}

	public String getExtDepartmentTable() {
		return extDepartmentTable;
	}

	public void setExtDepartmentTable(String extDepartmentTable) {
		this.extDepartmentTable = extDepartmentTable;
	}

	public Integer getAuthentication() {
		return authentication;
	}

	public void setAuthentication(Integer authentication) {
		this.authentication = authentication;
	}
}
