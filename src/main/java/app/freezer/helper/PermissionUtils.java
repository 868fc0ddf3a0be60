/*
 * Decides and requests the storage and notification permissions by Android version. Storage counts
 * as granted above API 29. At API 29 it depends on the legacy storage flag, and below that on the
 * WRITE_EXTERNAL_STORAGE runtime permission. The notification request is tracked by a
 * PreferenceStore flag so it is asked at most once.
 */
package app.freezer.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import app.packages.PreferenceStore;
import androidx.core.content.ContextCompat;

public abstract class PermissionUtils {
    public static boolean hasStorageAccess(Context context) {
        return checkStorageAccess(context);
    }

    /**
     * Request notification permission on Android 13+ if it was not requested before
     */
    public static void requestNotificationPermissionOnce(Context context) {
        // The flag is set right after the request is issued, whatever the user answers, so later
        // calls never ask again. Below Android 13 the flag is never written.
        boolean isAlreadyRequestedNotificationPermission = PreferenceStore.getInstance(context).getBoolean("request_notification_permission_flag", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isAlreadyRequestedNotificationPermission) {
                requestNotificationPermission(context);
                PreferenceStore.getInstance(context).putBoolean("request_notification_permission_flag", true);
            }
        }
    }

    public static boolean checkStorageAccess(Context context) {
        boolean isAccessToExtStorageGranted = false;
        try {
            // Android 12 = 31, Android 11 = 30, Android 10 = 29
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // Above API 29 no runtime check is made; access is simply treated as granted.
                isAccessToExtStorageGranted = true;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // Check if android:requestLegacyExternalStorage was set to true in the manifest
                isAccessToExtStorageGranted = Environment.isExternalStorageLegacy();
            } else {
                int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                isAccessToExtStorageGranted = (permission == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception ex) {
            // An exception leaves the result false.
            Log.e("PermissionUtils", "Exception: ", ex);
        }
        return isAccessToExtStorageGranted;
    }

    public static void requestStoragePermission(Context context, int requestCode) {
        try {
            requestLegacyStoragePermission(context, requestCode);
        } catch (Exception ex) {
            Log.e("PermissionUtils", "Exception: ", ex);
        }
    }

    public static void requestLegacyStoragePermission(Context context, int requestCode) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // The context must be an Activity. Otherwise the cast throws, which is logged. On
                // API 30 and above nothing is requested.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } catch (Exception ex) {
            Log.e("PermissionUtils", "Exception: ", ex);
        }
    }

    public static void requestNotificationPermission(Context context) {
        try {
            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            // Asks only when the permission is still denied. The result reaches the activity's
            // permission callback with request code 1003.
            if (permission == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1003);
            }
        } catch (Exception ex) {
            Log.e("PermissionUtils", "Exception: ", ex);
        }
    }
}
