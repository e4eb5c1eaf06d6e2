/*
 * Closed set of notification kinds; UNKNOWN is the first constant, at ordinal zero.
 */
package com.oblerio.yixin.core.model;

/**
 * 消息类型的枚举类
 */
public enum NotificationType {
    UNKNOWN, SYSTEM, TAG_INVITE, TAG_REMOVE, PASS_HOSPITALMEMB_APPLY,
    CONSULT_SERVICE, HEALTH_FILE_CREATE, URL, AUTHORIZE_TYPE;
}
