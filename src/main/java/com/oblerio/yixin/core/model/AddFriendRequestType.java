package com.oblerio.yixin.core.model;

/**
 * 添加好友的类型
 */
public enum AddFriendRequestType {
    /**
     * UNKNOWN is declared first so it takes ordinal 0.
     */
    UNKNOWN,//默认
    
    FRIEND,
    FAMILY, //家人关系
    FELLOW, //工友关系
    CLASSMATE,  //同学关系
    PROFESSIONAL_CIRCLE,    //业内人士关系
    DOCTOR_PATIENT, //医患关系
    
}
