package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the default one is derived from the class shape. Changing
 * fields breaks reading instances serialized before the change.
 */
public class SignedServicePkgAttr implements Serializable{
	private int attrValueType;
	
	private String attrDefaultValue;
	
	/**
	 * An unset id reads as 0, not null.
	 */
	private int pkgId;

	private String attrType;

	private String attrName;

	/**
	 * @return the attrValueType
	 */
	public int getAttrValueType() {
		return attrValueType;
	}

	/**
	 * @param attrValueType the attrValueType to set
	 */
	public void setAttrValueType(int attrValueType) {
		this.attrValueType = attrValueType;
	}

	/**
	 * @return the attrDefaultValue
	 */
	public String getAttrDefaultValue() {
		return attrDefaultValue;
	}

	/**
	 * @param attrDefaultValue the attrDefaultValue to set
	 */
	public void setAttrDefaultValue(String attrDefaultValue) {
		this.attrDefaultValue = attrDefaultValue;
	}

	/**
	 * @return the pkgId
	 */
	public int getPkgId() {
		return pkgId;
	}

	/**
	 * @param pkgId the pkgId to set
	 */
	public void setPkgId(int pkgId) {
		this.pkgId = pkgId;
	}

	/**
	 * @return the attrType
	 */
	public String getAttrType() {
		return attrType;
	}

	/**
	 * @param attrType the attrType to set
	 */
	public void setAttrType(String attrType) {
		this.attrType = attrType;
	}

	/**
	 * @return the attrName
	 */
	public String getAttrName() {
		return attrName;
	}

	/**
	 * @param attrName the attrName to set
	 */
	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	
}
