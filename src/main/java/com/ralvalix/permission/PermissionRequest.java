/*
 * Asks for Android runtime permissions in builder style: with picks the activity, permissions sets
 * the list, and request checks each one and reports a result map. Permissions already granted are
 * recorded first. If none are missing, the callback fires at once. Otherwise a headless fragment
 * is added; it asks for the missing ones in its onCreate, merges the system's answers into the
 * same map, and queues its own removal before calling back. The map keeps insertion order, so
 * already granted permissions come before the answered ones.
 */
package com.ralvalix.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请尚未授予的权限。结果由一个无界面的Fragment接收，Activity无需转发onRequestPermissionsResult。
 */
public class PermissionRequest {
    /**
     * The tag the fragment is added under. The result code REQUEST_CODE separates this request's
     * answers from any others.
     */
    private static final String FRAGMENT_TAG = "yyrh_permission_request";
    private static final int REQUEST_CODE = 1001;

    private final Activity activity;
    /**
     * Defaults to empty, so request without a list calls back at once with an empty map.
     */
    private String[] permissions = new String[0];

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(PermissionCallback callback) {
        Map<String, PermissionResult> result = new LinkedHashMap<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                result.put(permission, PermissionResult.GRANTED);
            } else {
                missing.add(permission);
            }
        }
        // When everything is already granted, no fragment is created, and the callback runs
        // synchronously inside request.
        if (missing.isEmpty()) {
            callback.onResult(result);
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.result = result;
        fragment.callback = callback;
        fragment.missing = missing.toArray(new String[0]);
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state, where a plain commit would throw IllegalStateException.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * 无界面Fragment：添加后发起申请，收到结果后回调并移除自己
     */
    public static class ResultFragment extends Fragment {
        Map<String, PermissionResult> result;
        PermissionCallback callback;
        String[] missing;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // missing is null when the system recreates the fragment from saved state, because
            // these fields are not saved. In that case no new request is made.
            if (missing != null) {
                requestPermissions(missing, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Once callback has been cleared by a first answer, any later delivery to this
            // fragment is ignored.
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                // Example: asking for camera and storage, with camera already granted and storage
                // now refused, gives {camera: GRANTED, storage: DENIED} in that order.
                result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED
                        ? PermissionResult.GRANTED : PermissionResult.DENIED);
            }
            // callback is copied and nulled before use, so this fragment answers at most once.
            PermissionCallback done = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            done.onResult(result);
        }
    }
}
