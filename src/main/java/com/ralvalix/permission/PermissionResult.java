/*
 * Outcome of one permission. The fragment maps every result other than PERMISSION_GRANTED to
 * DENIED.
 */
package com.ralvalix.permission;

/**
 * 单个权限的申请结果
 */
public enum PermissionResult {
    GRANTED,
    DENIED
}
