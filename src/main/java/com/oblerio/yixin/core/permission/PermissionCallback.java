/*
 * Receives the outcome of one permission request, granted or denied.
 */
package com.oblerio.yixin.core.permission;

/**
 * 权限申请结果
 */
public interface PermissionCallback {

    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
