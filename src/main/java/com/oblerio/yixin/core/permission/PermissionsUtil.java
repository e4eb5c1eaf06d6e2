/*
 * Checks and requests Android runtime permissions. A request reports permissionGranted at once if
 * every permission is already held. Otherwise it can show a non-cancellable explanation dialog
 * and, once the user confirms, hands the request to a headless RequestFragment attached to the
 * activity. That fragment receives the system's answer and reports it to the PermissionCallback.
 * Eight of the public methods only forward to hasPermission, requestPermission or
 * openAppPermissionSettings.
 */
package com.oblerio.yixin.core.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已有权限直接回调；否则先显示权限用途说明，用户同意后向系统申请
 */
public class PermissionsUtil {

    private static final String FRAGMENT_TAG = "permission_request_fragment";
    /**
     * Tags this class's requests so that RequestFragment ignores results carrying any other
     * request code.
     */
    private static final int REQUEST_CODE = 0x5e1;

    /**
     * True only when every listed permission is granted; an empty array yields true.
     * checkSelfPermission exists from API 23 onward.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return hasPermission(context, permissions);
    }

    public static boolean checkPermissions(Context context, String[] permissions) {
        return hasPermission(context, permissions);
    }

    /**
     * Always shows the explanation dialog with the default cancel text before asking the system.
     */
    public static void requestPermission(Activity activity, String title, String rationale,
                                         PermissionCallback callback, String... permissions) {
        requestPermissionWithOptions(activity, title, rationale, callback, permissions, true, null);
    }

    public static void requestPermissions(Activity activity, String title, String rationale,
                                          PermissionCallback callback, String... permissions) {
        requestPermission(activity, title, rationale, callback, permissions);
    }

    public static void RequestPermission(Activity activity, String title, String rationale,
                                         PermissionCallback callback, String... permissions) {
        requestPermission(activity, title, rationale, callback, permissions);
    }

    public static void requestPermissionsWithRationale(Activity activity, String title, String rationale,
                                                       PermissionCallback callback, String... permissions) {
        requestPermission(activity, title, rationale, callback, permissions);
    }

    public static void requestWithRationale(Activity activity, String title, String rationale,
                                            PermissionCallback callback, String... permissions) {
        requestPermission(activity, title, rationale, callback, permissions);
    }

    /**
     * @param showRationale 为 false 时不显示说明，直接向系统申请
     * @param cancelText    说明框取消按钮的文字，为 null 时用“取消”
     */
    public static void requestPermissionWithOptions(final Activity activity, String title, String rationale,
                                                    final PermissionCallback callback, final String[] permissions,
                                                    boolean showRationale, String cancelText) {
        // Nothing is asked when every permission is already held; the callback runs synchronously,
        // before this method returns.
        if (hasPermission(activity, permissions)) {
            callback.permissionGranted(permissions);
            return;
        }
        if (!showRationale) {
            requestFromSystem(activity, callback, permissions);
            return;
        }
        // The dialog cannot be dismissed with back or an outside tap, so one of its two buttons
        // always decides, and the callback is reached either way.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestFromSystem(activity, callback, permissions);
                    }
                })
                .setNegativeButton(cancelText == null ? "取消" : cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the explanation reports the whole requested array as denied,
                        // without asking the system.
                        callback.permissionDenied(permissions);
                    }
                })
                .show();
    }

    private static void requestFromSystem(Activity activity, PermissionCallback callback, String[] permissions) {
        // One headless fragment per activity is found by its tag and reused, so repeated requests
        // do not add more fragments.
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitNow attaches the fragment at once; Fragment.requestPermissions throws
            // IllegalStateException on a fragment that is not yet attached.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        // Only one pending callback is held: a second request made before the first result arrives
        // replaces it, and the first callback is never called.
        fragment.callback = callback;
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    public static void openAppPermissionSettings(Activity activity) {
        // Opens the system settings page for this app's package, where the user can grant
        // permissions by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void gotoPermissionSettings(Activity activity) {
        openAppPermissionSettings(activity);
    }

    public static void openSettings(Activity activity) {
        openAppPermissionSettings(activity);
    }

    /**
     * 没有界面的 Fragment，接收系统的权限申请结果
     */
    public static class RequestFragment extends Fragment {

        /**
         * Set by requestFromSystem just before each request; a fragment recreated by the system
         * starts with null here, so a result it receives is dropped.
         */
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for other request codes, or results with no pending callback, are ignored.
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A permission with no matching grant entry counts as denied. For example,
                // [CAMERA, RECORD_AUDIO] with grants [GRANTED, DENIED] gives a denied list of
                // [RECORD_AUDIO].
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            PermissionCallback target = callback;
            // The field is cleared before the call, so each callback fires at most once and may
            // start a new request from inside itself.
            callback = null;
            // An interrupted request arrives with empty arrays and is reported as denied with an
            // empty array, never as granted.
            if (denied.isEmpty() && permissions.length > 0) {
                target.permissionGranted(permissions);
            } else {
                // Only the refused permissions are passed on, not the whole request.
                target.permissionDenied(denied.toArray(new String[0]));
            }
        }
    }
}
