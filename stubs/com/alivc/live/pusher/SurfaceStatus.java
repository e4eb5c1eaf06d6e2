package com.alivc.live.pusher;

/** Stand-in for the live push SDK's preview surface states. */
public enum SurfaceStatus {
    UNINITED, CREATED, CHANGED, DESTROYED, RECREATED
}
