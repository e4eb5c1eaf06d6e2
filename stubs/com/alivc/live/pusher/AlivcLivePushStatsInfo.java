package com.alivc.live.pusher;

/** Stand-in for the live push SDK's push statistics. */
public class AlivcLivePushStatsInfo {
}
