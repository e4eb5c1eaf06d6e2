/*
 * Maps a HealthFeed to one of four list-entry kinds by comparing its bus catalog code with each
 * constant's code. A null feed or an unmatched code yields UNKNOW.
 */
package com.oblerio.yixin.healthaxis;

import com.oblerio.yixin.core.model.HealthFeed;

/**
 * HealthAxisList列表中维护的所有类型
 * 
 */
public enum HealthAxisListviewType {
	
	TYPE_HEALTH_LOG("001","健康记录"),
	TYPE_HEALTH_RECORD("002","医疗档案"),
	TYPE_DOWN_TRACE("003","下转随访"),
	TYPE_REFERRAL("004","分级诊疗"),
	UNKNOW("","");
	
	private String busCatalogValue;
	
	private String busCatalogName;
	
	private HealthAxisListviewType(String busCatalogValue,String busCatalogName){
		this.busCatalogValue = busCatalogValue;
		this.busCatalogName = busCatalogName;
	}
	
	/**
	 * 根据HealthFeed获取对应的HealthAxisListviewType
	 * 
	 * @param feed
	 * @return 如果没有对应类型则返回UNKNOW
	 */
	public static HealthAxisListviewType getHealthAxisListviewType(HealthFeed feed){
		if (feed==null) {
			return UNKNOW;
		}
		// Constants are checked in declaration order, and the first exact, case-sensitive match
		// wins.
		for (HealthAxisListviewType type : HealthAxisListviewType.class.getEnumConstants()) {
			if (feed.getBusCatalog().equals(type.busCatalogValue)) {
				return type;
			}
		}
		return UNKNOW;
	}
	
}
