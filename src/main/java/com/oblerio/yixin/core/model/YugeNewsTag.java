/*
 * A tag record stored as a table row through ORMLite, where each annotated field becomes a column
 * and tid is the primary key; because it is Serializable, it can also travel in Java serialization
 * streams.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class YugeNewsTag implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -6119751844295220071L;

	@DatabaseField
	private String name;
	
	@DatabaseField
	private int level;
	
	@DatabaseField
	private int parentId;
	
	@DatabaseField
	private int ext01;
	
	@DatabaseField
	private int ext02;
	
	/**
	 * id = true makes tid the row identifier, so ORMLite looks rows up and updates them by this
	 * value.
	 */
	@DatabaseField(id = true)
	private int tid;

	@DatabaseField
	private int usings;
	
	/**
	 * The column takes the field name isFocused, while the accessors are named isFocused and
	 * setFocused.
	 */
	@DatabaseField
	private boolean isFocused;
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getExt01() {
		return ext01;
	}

	public void setExt01(int ext01) {
		this.ext01 = ext01;
	}

	public int getExt02() {
		return ext02;
	}

	public void setExt02(int ext02) {
		this.ext02 = ext02;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}
	
	
	public int getUsings() {
		return usings;
	}

	public void setUsings(int usings) {
		this.usings = usings;
	}

	public boolean isFocused() {
		return isFocused;
	}

	public void setFocused(boolean isFocused) {
		this.isFocused = isFocused;
	}
	
}
