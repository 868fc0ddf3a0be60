/*
 * Changes and queries package state at the privilege level held in the static accessLevel field.
 * With ROOT it runs pm commands through a shell from ShellManager and judges success by a keyword
 * in the first output line. With DEVICE_OWNER it hides or shows packages through
 * DevicePolicyHelper.Controller. runShellCommand queues a ShellCommand that collects output lines,
 * and waitForResult blocks the calling thread until that command finishes. accessLevel is null
 * until AppUtils.detectAccessLevel sets it; while it is null or NORMAL, disablePackage and
 * enablePackage return false and isPackageEnabled returns true.
 */
package app.freezer.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.packages.AccessLevel;
import shell.ShellManager;
import shellbase.ShellCommand;
import shellbase.ShellState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class PackageManagerUtils {
    /** Access level: NORMAL, ROOT, or DEVICE_OWNER. Set by AppUtils.detectAccessLevel(). */
    public static AccessLevel accessLevel;

    /**
     * Clear the data of a package using pm clear.
     *
     * @param p package name
     * @return true if successful
     */
    public static boolean clearData(String p) {
        try {
            // This runs through the shell whatever accessLevel is.
            String cmd = "pm clear " + p;
            ArrayList<String> res = runShellCommand(cmd);

            if (res == null) {
                return false;
            }
            // Only the first output line is checked. An empty output makes get(0) throw, and the
            // catch turns that into false.
            if (res.get(0).contains("Success")) {
                return true;
            }
        } catch (Exception ex) {
            Log.e("MyPackageManager", "Exception: ", ex);
        }
        return false;
    }

    // Blocks until the command has finished, logging a stack trace each time it stalls
    public static void waitForResult(ShellState s, ShellCommand cmd) {
        // Waits in slices of at most 2 seconds, so the finished state is checked again even if no
        // notify arrives. An interrupt is logged and the loop goes on, so the method returns only
        // once the command has finished.
        while (!cmd.isFinished()) {
            synchronized (cmd) {
                try {
                    // Checking again while holding the monitor avoids waiting after the command
                    // has already finished between the loop test and the lock.
                    if (!cmd.isFinished()) {
                        cmd.wait(2000);
                    }
                } catch (final InterruptedException e) {
                    Log.e("MyPackageManager", "Exception: ", e);
                }
            }
            // A command that is neither running nor finished after a wait slice counts as stalled.
            // The current thread's stack is logged for every combination of the shell's executing
            // and reading flags.
            if (!cmd.isRunning() && !cmd.isFinished()) {
                if ((!s.executing && !s.reading)) {
                    final Exception stackTrace = new Exception();
                    stackTrace.setStackTrace(Thread.currentThread().getStackTrace());
                    Log.e("MyPackageManager", "Exception: ", stackTrace);
                } else if (s.executing && !s.reading) {
                    final Exception stackTrace = new Exception();
                    stackTrace.setStackTrace(Thread.currentThread().getStackTrace());
                    Log.e("MyPackageManager", "Exception: ", stackTrace);
                } else {
                    final Exception stackTrace = new Exception();
                    stackTrace.setStackTrace(Thread.currentThread().getStackTrace());
                    Log.e("MyPackageManager", "Exception: ", stackTrace);
                }
            }
        }
    }

    /**
     * Disable a package (root) or hide it (device-owner).
     *
     * @return true if successful
     */
    public static boolean disablePackage(Context context, String p) {
        if (accessLevel == AccessLevel.ROOT) {
            try {
                // pm disable-user is tried first. If its first line lacks "disabled", plain pm
                // disable is tried, and the result of that second run decides the outcome.
                String cmd = "pm disable-user " + p;
                ArrayList<String> res = runShellCommand(cmd);

                if (res == null) {
                    return false;
                }
                if (!res.get(0).contains("disabled")) {
                    cmd = "pm disable " + p;
                    res = runShellCommand(cmd);
                }
                if (res == null) {
                    return false;
                }
                if (res.get(0).contains("disabled")) {
                    return true;
                }
            } catch (Exception ex) {
                Log.e("MyPackageManager", "Exception: ", ex);
            }
            return false;
        } else if (accessLevel == AccessLevel.DEVICE_OWNER) {
            // Device-owner mode hides the package instead of disabling it, and returns whatever
            // setHidden reports.
            return DevicePolicyHelper.Controller.getInstance(context).setHidden(p, true);
        }

        return false;
    }

    /**
     * Enable a package (root) or show hidden app (device-owner).
     *
     * @return true if successful
     */
    public static boolean enablePackage(Context context, String p) {
        if (accessLevel == AccessLevel.ROOT) {
            try {
                String cmd = "pm enable " + p;
                // Success requires "enabled" in the first output line. An empty output throws at
                // get(0) and ends as false.
                ArrayList<String> res = runShellCommand(cmd);

                if (res == null) {
                    return false;
                }
                if (res.get(0).contains("enabled")) {
                    return true;
                }
            } catch (Exception ex) {
                Log.e("MyPackageManager", "Exception: ", ex);
            }
            return false;
        } else if (accessLevel == AccessLevel.DEVICE_OWNER) {
            return DevicePolicyHelper.Controller.getInstance(context).setHidden(p, false);
        }
        return false;
    }

    public static ArrayList<String> runShellCommand(String p) {
        final ArrayList<String> lines = new ArrayList<>();
        // Each output line is appended to the local list through the onOutput override before the
        // base handler runs.
        ShellCommand cmd = new ShellCommand(3, false, p) {
            @Override
            public void onOutput(int id, String line) {
                lines.add(line);
                super.onOutput(id, line);
            }
        };
        try {
            ShellManager.getShell(true).add(cmd);
            // Returns the collected lines, which may be empty, only after the command finishes.
            // null means queuing or waiting threw.
            waitForResult(ShellManager.getShell(true), cmd);
            return lines;
        } catch (Exception ex) {
            Log.e("MyPackageManager", "Exception: ", ex);
        }
        return null;
    }

    public static ArrayList<String> getDisabledPackages(Context context) {
        ArrayList<String> lines = new ArrayList<>();
        try {
            final PackageManager pm = context.getPackageManager();
            // The flags also include packages uninstalled but with data kept, and packages with
            // disabled components, so those can be reported too.
            List<PackageInfo> packageList = pm.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_COMPONENTS);
            if (isEmpty(packageList)) {
            } else {
                for (PackageInfo packageInfo : packageList) {
                    // The enabled check depends on accessLevel. With NORMAL access every package
                    // counts as enabled and the result is empty.
                    if (!isPackageEnabled(context, packageInfo.packageName)) {
                        lines.add(packageInfo.packageName);
                    }
                }
                Collections.sort(lines);
            }
        } catch (Exception ex) {
            Log.e("MyPackageManager", "Exception: ", ex);
        }
        return lines;
    }

    public static ArrayList<String> getRunningServicePackages(Context context) {
        ArrayList<String> lines = new ArrayList<>();
        try {
            List<ActivityManager.RunningServiceInfo> list = ServiceUtils.getRunningServices(context);
            for (ActivityManager.RunningServiceInfo item : list) {
                String line = item.service.getPackageName();
                // Several services from one package are reduced to a single name by the contains
                // check before the list is sorted alphabetically.
                if (!lines.contains(line)) {
                    lines.add(line);
                }
            }
            Collections.sort(lines);
        } catch (Exception ex) {
            Log.e("MyPackageManager", "Exception: ", ex);
        }
        return lines;
    }

    public static boolean hidePackage(String p) {
        try {
            String cmd = "pm hide " + p;
            ArrayList<String> res = runShellCommand(cmd);

            if (res == null) {
                return false;
            }
            // Success is judged by the text "hidden state: true" in the first output line.
            if (res.get(0).contains("hidden state: true")) {
                return true;
            }
        } catch (Exception ex) {
            Log.e("MyPackageManager", "Exception: ", ex);
        }
        return false;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.size() <= 0;
    }

    public static boolean isPackageEnabled(Context context, String appPackage) {
        if (accessLevel == AccessLevel.ROOT) {
            PackageManager pm = context.getPackageManager();
            int appEnabledSetting = pm.getApplicationEnabledSetting(appPackage);
            // Only DISABLED and DISABLED_USER count as disabled. DEFAULT, ENABLED and
            // DISABLED_UNTIL_USED all count as enabled.
            return appEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && appEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } else if (accessLevel == AccessLevel.DEVICE_OWNER) {
            // Device owner: a hidden package counts as not enabled
            return !DevicePolicyHelper.Controller.getInstance(context).isHidden(appPackage);
        }
        // NORMAL access, or a level not yet detected, reports every package as enabled.
        return true;
    }

    public static boolean unhidePackage(String p) {
        try {
            String cmd = "pm unhide " + p;
            ArrayList<String> res = runShellCommand(cmd);
            if (res == null) {
                return false;
            }
            if (res.get(0).contains("hidden state: false")) {
                return true;
            }
        } catch (Exception ex) {
            Log.e("MyPackageManager", "Exception: ", ex);
        }
        return false;
    }
}
