/*
 * Receives the whole map in one call, with one GRANTED or DENIED entry per asked permission.
 */
package com.ralvalix.permission;

import java.util.Map;

/**
 * 权限申请结果：每个权限一个结果
 */
public interface PermissionCallback {
    void onResult(Map<String, PermissionResult> result);
}
