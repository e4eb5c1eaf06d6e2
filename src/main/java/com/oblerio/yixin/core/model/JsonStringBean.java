/*
 * Holds five independent string slots with getters and setters, and renders itself as a JSON
 * object through fastjson, so printing or logging an instance shows every part by name.
 */
package com.oblerio.yixin.core.model;

import com.alibaba.fastjson.JSON;

public class JsonStringBean {

	private String part1;
	
	private String part2;
	
	private String part3;
	
	private String part4;
	
	private String part5;

	public String getPart1() {
		return part1;
	}

	public void setPart1(String part1) {
		this.part1 = part1;
	}

	public String getPart2() {
		return part2;
	}

	public void setPart2(String part2) {
		this.part2 = part2;
	}

	public String getPart3() {
		return part3;
	}

	public void setPart3(String part3) {
		this.part3 = part3;
	}

	public String getPart4() {
		return part4;
	}

	public void setPart4(String part4) {
		this.part4 = part4;
	}

	public String getPart5() {
		return part5;
	}

	public void setPart5(String part5) {
		this.part5 = part5;
	}
	
	@Override
	public String toString() {
		// fastjson builds the JSON from the getters, and it leaves out null parts by default.
		return JSON.toJSONString(this);
	}
	
}
