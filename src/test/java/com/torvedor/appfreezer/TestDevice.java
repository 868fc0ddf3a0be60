package com.torvedor.appfreezer;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import app.freezer.helper.DevicePolicyHelper;
import app.freezer.helper.PackageManagerUtils;
import app.packages.PackageWidgetStore;
import app.packages.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host device of the tests: packages installed on it, root or device owner, and the app's
 * process-wide state reset for each test.
 */
public final class TestDevice {
    public static final String USER_APP = "com.example.notes";
    public static final String BLOAT_APP = "com.facebook.appmanager";
    public static final String SYSTEM_APP = "com.android.calendar";

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh process state, and a user app, a registry bloatware and a system package installed. */
    public static void setUp() {
        PreferenceStore.instance = null;
        PackageWidgetStore.instance = null;
        DevicePolicyHelper.Controller.instance = null;
        PackageManagerUtils.accessLevel = null;
        root.RootChecker.setRoot(false, false);
        install(USER_APP, "Notes", false);
        install(BLOAT_APP, "Facebook App Manager", true);
        install(SYSTEM_APP, "Calendar", true);
    }

    public static PackageInfo install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.enabled = true;
        try {
            File apk = File.createTempFile(packageName, ".apk");
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(new byte[2048]);
            }
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(context().getPackageManager()).installPackage(info);
        return info;
    }

    /** As `dpm set-device-owner` would. */
    public static void grantDeviceOwner() {
        DevicePolicyManager dpm = (DevicePolicyManager) context().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = DevicePolicyHelper.getAdmin(context());
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
    }

    public static void grantRoot() {
        root.RootChecker.setRoot(true, true);
    }

    private TestDevice() {
    }
}
