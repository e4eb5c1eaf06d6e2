/*
 * A mutable key/value holder of two strings; both start null and are set only through the setters.
 */
package com.oblerio.yixin.core.model;

public class StringPair {

	private String key;
	
	private String value;

	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
