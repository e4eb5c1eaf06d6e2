/*
 * Names the two screen sizes the player can be in: small and full.
 */
package com.oblerio.yixin.live.videoplayer;

/**
 * 屏幕模式，全屏，小屏
 */
public enum AliyunScreenMode {
    Small, Full
}
