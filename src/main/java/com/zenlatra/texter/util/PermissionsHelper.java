/*
 * Checks, requests and interprets Android runtime permissions in two fixed groups: required SMS
 * and phone-state access, and optional notification posting. The has* checks return true only when
 * every permission in their group is granted. The request* methods ask for a whole group under the
 * caller's request code. The activity's result callback then passes the returned arrays to
 * verifyPermissions, which classifies the outcome as granted, denied, or permanently denied.
 */
package com.zenlatra.texter.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionsHelper {

    public static final String[] requiredPermissions =
        new String[]{
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE
        };

    public static final String[] optionalPermissions =
        new String[]{
            Manifest.permission.POST_NOTIFICATIONS
        };


    public enum PermissionResult {
        GRANTED,
        DENIED,
        NEVER_ASK_AGAIN
    }

    /**
     * Returns false at the first optional permission that is not granted. With a single entry, the
     * result reflects POST_NOTIFICATIONS alone.
     */
    public static boolean hasOptionalPermissions(Context context) {
        for (String optionalPermission : optionalPermissions) {
            if (!hasPermission(context, optionalPermission)) {
                return false;
            }
        }

        return true;
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRequiredPermissions(Context context) {
        for (String permission : requiredPermissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The result arrives in the activity's permission callback under requestCode, where
     * verifyPermissions can interpret it.
     */
    public static void requestOptionalPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(
                activity,
                optionalPermissions,
                requestCode
        );
    }

    public static void requestRequiredPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(
                activity,
                requiredPermissions,
                requestCode
        );
    }

    private static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * True when any required permission was denied before without "don't ask again", meaning the
     * system expects an explanation before asking again.
     */
    public static boolean shouldShowRequiredRationale(Activity activity) {
        for (String permission : requiredPermissions) {
            if (shouldShowRationale(activity, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * permissions and grantResults are parallel arrays from the request callback. An empty
     * grantResults, as when a request is interrupted, counts as DENIED. The first denial whose
     * rationale flag is false returns NEVER_ASK_AGAIN at once, even after earlier plain denials.
     * Example: [granted, denied with rationale] gives DENIED. [denied with rationale, denied
     * without] gives NEVER_ASK_AGAIN.
     */
    public static PermissionResult verifyPermissions(Activity activity, String[] permissions, int[] grantResults) {
        if (grantResults.length < 1) {
            return PermissionResult.DENIED;
        }

        PermissionResult permissionResult = PermissionResult.GRANTED;

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // After a denial, a false rationale flag means the system will not show the prompt
                // again, so the permission can then only be granted from settings.
                if (!shouldShowRationale(activity, permissions[i])) {
                    return PermissionResult.NEVER_ASK_AGAIN;
                } else {
                    permissionResult = PermissionResult.DENIED;
                }
            }
        }

        return permissionResult;
    }
}
