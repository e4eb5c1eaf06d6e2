package com.alivc.live.pusher;

/** Stand-in for the live push SDK's log levels. */
public enum AlivcLivePushLogLevel {
    AlivcLivePushLogLevelAll, AlivcLivePushLogLevelDebug, AlivcLivePushLogLevelInfo,
    AlivcLivePushLogLevelWarn, AlivcLivePushLogLevelError, AlivcLivePushLogLevelNone
}
