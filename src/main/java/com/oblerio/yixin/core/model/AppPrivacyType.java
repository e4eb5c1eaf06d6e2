/*
 * Lists the kinds of personal and device data the app handles, each with a numeric id, a text
 * description and a group. Ids run from 101 to 125 in declaration order. The nested
 * AppPrivacyGroup enum supplies the groups with their own ids 1 to 5 and descriptions, and lookups
 * go from a type to its group, not the reverse.
 */
package com.oblerio.yixin.core.model;

public enum AppPrivacyType {
    ICON(101,"头像", AppPrivacyGroup.USER_BASIC_INFO),
    
    NAME(102,"真实姓名", AppPrivacyGroup.USER_BASIC_INFO),
    
    MOBILE(103,"手机号", AppPrivacyGroup.USER_BASIC_INFO),
    
    GENDER(104,"性别", AppPrivacyGroup.USER_BASIC_INFO),
    
    CITY(105,"城市", AppPrivacyGroup.USER_BASIC_INFO),
    
    HOSPITAl(106,"医院", AppPrivacyGroup.USER_BASIC_INFO),
    
    DEPT(107,"科室", AppPrivacyGroup.USER_BASIC_INFO),
    
    PROFESSIONAL(108,"职称", AppPrivacyGroup.USER_BASIC_INFO),
    
    SKILL(109,"擅长", AppPrivacyGroup.USER_BASIC_INFO),
    
    CONTACT(110,"通讯录", AppPrivacyGroup.USER_BASIC_INFO),
    
    EMAIL(111,"绑定邮箱", AppPrivacyGroup.USER_BASIC_INFO),
    
    NICKNAME(112,"昵称", AppPrivacyGroup.USER_BASIC_INFO),
    
    BIRTHDAY(113,"生日", AppPrivacyGroup.USER_BASIC_INFO),
    
    INTRODUCTION(114,"自我介绍", AppPrivacyGroup.USER_BASIC_INFO),
    
    HEALTHSTATE(115, "健康状况", AppPrivacyGroup.USER_BASIC_INFO),
    
    SIGNATURE(116, "个性签名", AppPrivacyGroup.USER_BASIC_INFO),
    
    ADDRESS(117,"地址", AppPrivacyGroup.USER_BASIC_INFO),
    
    LOGIN_DEVICE(118, "登录过的设备", AppPrivacyGroup.DEVICE_INFO),
    
    GPS(119, "地理位置", AppPrivacyGroup.USER_USE_INFO),
    
    MULTIMEDIA(120, "图片和视频", AppPrivacyGroup.USER_USE_INFO),
    
    WALLET(121, "钱包", AppPrivacyGroup.USER_USE_INFO),
    
    DEVICEID(122,"设备ID", AppPrivacyGroup.DEVICE_INFO),
    
    DEVICEMODEL(123,"设备型号和名称", AppPrivacyGroup.DEVICE_INFO),
    
    OSVERSION(124,"操作系统版本", AppPrivacyGroup.DEVICE_INFO),
    
    APPVERSION(125,"应用程序版本", AppPrivacyGroup.DEVICE_INFO);
    
    /**
     * The id is stored explicitly rather than taken from ordinal, so reordering the constants does
     * not change it; each constant's id is unique.
     */
    private int id;
    
    private String privacyDesc;
    
    private AppPrivacyGroup group;
    
    /**
     * Each value is fixed when the enum is initialised, and no setters exist to change it later.
     */
    private AppPrivacyType(int id,String desc,AppPrivacyGroup group){
        this.id = id;
        this.privacyDesc = desc;
        this.group = group;
    }
    
    public int getId(){
        return id;
    }
    
    public String getPrivacyDesc(){
        return privacyDesc;
    }
    
    public AppPrivacyGroup getGroup(){
        return group;
    }
    
    /**
     * Groups carry their own id and description; ids 1 to 5 follow declaration order but are
     * stored explicitly, so they do not depend on ordinal.
     */
    public static enum AppPrivacyGroup{
        USER_BASIC_INFO(1, "用户基本信息"),
        
        DEVICE_INFO(2, "设备信息"),
        
        USER_USE_INFO(3, "用户使用过程信息"),
        
        SOCIAL_CONTENT_INFO(4,"社交和内容信息"),
        
        CONTACT_INFO(5,"联系人信息");
        
        private int groupId;
        
        private String privacyGroupDesc;
        
        private AppPrivacyGroup(int id,String desc){
            this.groupId = id;
            this.privacyGroupDesc = desc;
        }
        
        public int getGroupId(){
            return groupId;
        }
        
        public String getPrivacyGroupDesc(){
            return privacyGroupDesc;
        }
    }
}
