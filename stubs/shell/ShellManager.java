// Stand-in for a root shell on a rooted device. The shell carries out, in this process, the
// commands the app sends (pm disable-user/disable/enable/clear/hide/unhide, rm, mount, reboot)
// against the Android PackageManager and files, and answers with pm's own output lines. It never
// hands a command to this machine's shell.
package shell;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import shellbase.ShellCommand;
import shellbase.ShellState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ShellManager {
    public static final Shell shell = new Shell();
    /** Reboots asked for; the device stand-in cannot restart. */
    public static int rebootRequests;

    public static Shell getShell(boolean root) {
        return shell;
    }

    public static class Shell extends ShellState {

        public synchronized ShellCommand add(ShellCommand command) {
            executing = true;
            command.running = true;
            for (String line : command.command) {
                for (String output : run(line.trim().split("\\s+"))) {
                    command.onOutput(command.id, output);
                }
            }
            executing = false;
            command.finish();
            return command;
        }
    }

    public static PackageManager packageManager() throws Exception {
        Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        return app.getPackageManager();
    }

    public static List<String> run(String[] args) {
        List<String> out = new ArrayList<>();
        try {
            switch (args[0]) {
                case "pm":
                    // The last word is taken as the target, so options such as --user are ignored
                    // here, whereas the real pm command honours them.
                    out.add(pm(args[1], args[args.length - 1]));
                    break;
                case "rm":
                    for (int i = 1; i < args.length; i++) {
                        // The flags are skipped: unlike real rm, -f does not silence the
                        // missing-file message, and -r does not remove a non-empty directory,
                        // because File.delete fails on it and that failure is reported as "No such
                        // file".
                        if (!args[i].startsWith("-") && !new File(args[i]).delete()) {
                            out.add("rm: " + args[i] + ": No such file or directory");
                        }
                    }
                    break;
                case "mount":
                    // mount is accepted and changes nothing, whereas a real shell remounts the
                    // filesystem.
                    break;
                case "reboot":
                    rebootRequests++;
                    break;
                default:
                    out.add("sh: " + args[0] + ": not found");
            }
        } catch (Exception e) {
            out.add("Error: " + e);
        }
        return out;
    }

    public static String pm(String verb, String target) throws Exception {
        PackageManager pm = packageManager();
        ComponentName component = target.contains("/") ? ComponentName.unflattenFromString(target) : null;
        String packageName = component != null ? component.getPackageName() : target;
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.MATCH_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            if (verb.equals("clear")) {
                return "Failed";
            }
            throw new IllegalArgumentException("Unknown package: " + packageName);
        }
        switch (verb) {
            case "disable-user":
                return setState(pm, component, packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, "disabled-user");
            case "disable":
                return setState(pm, component, packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, "disabled");
            case "enable":
                return setState(pm, component, packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, "enabled");
            case "clear":
                File[] data = info.dataDir == null ? null : new File(info.dataDir).listFiles();
                for (int i = 0; data != null && i < data.length; i++) {
                    delete(data[i]);
                }
                return "Success";
            case "hide":
            case "unhide":
                pm.setApplicationHiddenSettingAsUser(packageName, verb.equals("hide"), Process.myUserHandle());
                return "Package " + packageName + " new hidden state: " + pm.getApplicationHiddenSettingAsUser(packageName, Process.myUserHandle());
            default:
                return "Unknown command: " + verb;
        }
    }

    public static String setState(PackageManager pm, ComponentName component, String packageName, int state, String name) {
        if (component == null) {
            pm.setApplicationEnabledSetting(packageName, state, 0);
            return "Package " + packageName + " new state: " + name;
        }
        pm.setComponentEnabledSetting(component, state, 0);
        return "Component " + component.toShortString() + " new state: " + name;
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
