package com.tencent.imsdk;

/**
 * Stand-in for Tencent's IM SDK (a cloud service): groups, logins and messages live in this
 * process only.
 */
public enum TIMConversationType {
    Invalid, C2C, Group, System
}
