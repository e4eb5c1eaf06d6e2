package com.oblerio.yixin.core.model;

/**
 * Declaration order differs from the level codes, so store getLevel(), not ordinal(). NOLEVEL has
 * ordinal 9 but level 7.
 */
public enum HospitalLevel {
	CHOSELEVEL(0, "选择级别"), // 0表示以下选项任选
	FIRSTLEVEL(1, "一甲"),
	SECONDLEVEL(2, "二甲"),
	THIRDLEVEL(3, "三甲"),
	FOURTHLEVEL(4, "一级"),
	FIFTHLEVEL(5, "二级"),
	SIXTHLEVEL(6, "三级"),
	BASICLEVEL(8, "基层医院"),// 基层医院
    PRIVATELEVEL(9, "民营医院"), // 民营医院
	NOLEVEL(7, "无"), ALLLEVEL(10, "全部等级");//无 用于前端存储
	private int		level;

	private String	levelName;

	/** Creates a new instance of HospitalLevel */
	private HospitalLevel(int level, String levelName) {
		this.level = level;
		this.levelName = levelName;
	}

	/**
	 * @return 返回 int level。
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @return 返回 String levelName。
	 */
	public String getLevelName() {
		return levelName;
	}

}
