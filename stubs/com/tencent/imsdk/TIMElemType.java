package com.tencent.imsdk;

/**
 * Stand-in for Tencent's IM SDK (a cloud service): groups, logins and messages live in this
 * process only.
 */
public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, File, GroupTips, Face, Location, GroupSystem, SNSTips, ProfileTips, Video
}
