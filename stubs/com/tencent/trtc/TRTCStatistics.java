package com.tencent.trtc;

/**
 * Stand-in for Tencent's room statistics record: the stand-in cloud sends none.
 */
public class TRTCStatistics {
}
