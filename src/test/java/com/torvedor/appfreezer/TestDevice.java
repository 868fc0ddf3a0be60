/*
 * Sets up the Robolectric device that the app tests run on. setUp resets the app's static
 * singletons and the root state, then installs three packages through the shadow package manager.
 * Each package has an apk of known size and a data directory. Grants of root or device owner come
 * after setUp, before the code under test detects the access level. The remaining helpers drive
 * the main looper: await polls until a condition holds, settle waits until the pool threads stop
 * running, and the dialog helpers find the newest alert dialog and click it.
 */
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
    /**
     * Installed by setUp as a non-system package; BLOAT_APP and SYSTEM_APP are installed with
     * FLAG_SYSTEM.
     */
    public static final String USER_APP = "com.example.notes";
    public static final String BLOAT_APP = "com.facebook.appmanager";
    public static final String SYSTEM_APP = "com.android.calendar";

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh process state, and a user app, a registry bloatware and a system package installed. */
    public static void setUp() {
        // Without these resets, a cached store, controller or access level from an earlier test
        // would carry into the next test.
        PreferenceStore.instance = null;
        PackageWidgetStore.instance = null;
        DevicePolicyHelper.Controller.instance = null;
        PackageManagerUtils.accessLevel = null;
        root.RootChecker.setRoot(false, false);
        shell.ShellManager.rebootRequests = 0;
        install(USER_APP, "Notes", false);
        install(BLOAT_APP, "Facebook App Manager", true);
        install(SYSTEM_APP, "Calendar", true);
    }

    /**
     * Any I/O failure while creating the files is rethrown unchecked, so the test fails at once.
     */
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
                // Writing 2048 bytes gives the apk a known size; the details dialog shows it as
                // 2048 / 1048576 MB, which formats to 0.00.
                out.write(new byte[2048]);
            }
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
            File data = java.nio.file.Files.createTempDirectory(packageName).toFile();
            // The data directory holds one empty prefs.xml.
            new File(data, "prefs.xml").createNewFile();
            info.applicationInfo.dataDir = data.getPath();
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
        // The admin component comes from DevicePolicyHelper.getAdmin; it is made active first and
        // then made device owner.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
    }

    public static void grantRoot() {
        root.RootChecker.setRoot(true, true);
    }

    /** Runs the main looper until the condition holds, giving background tasks time to post. */
    public static void await(java.util.function.BooleanSupplier condition) {
        // Up to 1000 rounds with a 10 ms sleep each, roughly ten seconds, before it throws
        // AssertionError.
        for (int i = 0; i < 1000; i++) {
            // Idling before each check runs whatever the background tasks have posted to the main
            // thread.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** Lets every background task finish and post its result: waits until all is quiet. */
    public static void settle() {
        // quiet counts consecutive rounds in which no RUNNABLE thread has a name starting with
        // pool-, the prefix of the default Executors thread names. Five quiet rounds end the wait,
        // and any busy round sets quiet back to 0.
        int quiet = 0;
        // Unlike await, reaching the 1000-round cap raises no error.
        for (int i = 0; i < 1000 && quiet < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            boolean busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("pool-") && t.getState() == Thread.State.RUNNABLE);
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs anything posted during the last quiet round.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The dialog shown last, with its positive, negative or neutral button clicked. */
    public static androidx.appcompat.app.AlertDialog click(int whichButton) {
        androidx.appcompat.app.AlertDialog dialog = latestAlert();
        // Idling after the click runs the handlers that the click posted.
        dialog.getButton(whichButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The alert dialog shown last; progress dialogs may have come after it. */
    public static androidx.appcompat.app.AlertDialog latestAlert() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backwards and skips dialogs that are not AlertDialogs.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof androidx.appcompat.app.AlertDialog) {
                return (androidx.appcompat.app.AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no alert dialog shown");
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        android.app.Dialog dialog = latestAlert();
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private TestDevice() {
    }
}
