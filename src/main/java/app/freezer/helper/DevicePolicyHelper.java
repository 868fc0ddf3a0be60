package app.freezer.helper;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Device-owner access: freezing hides packages through DevicePolicyManager, as this app's own
 * device-admin receiver.
 */
public abstract class DevicePolicyHelper {

    /** The app's device-admin receiver, declared in the manifest with xml/device_admin. */
    public static class AdminReceiver extends DeviceAdminReceiver {
    }

    public static ComponentName getAdmin(Context context) {
        return new ComponentName(context.getApplicationContext(), AdminReceiver.class);
    }

    public static DevicePolicyManager getManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static boolean isDeviceOwnerApp(Context context) {
        return getManager(context).isDeviceOwnerApp(context.getPackageName());
    }

    /** Gives up device ownership and the admin rights, so that the app can be uninstalled. */
    public static void removeDeviceAdmin(Context context) {
        DevicePolicyManager manager = getManager(context);
        if (manager.isDeviceOwnerApp(context.getPackageName())) {
            manager.clearDeviceOwnerApp(context.getPackageName());
        }
        manager.removeActiveAdmin(getAdmin(context));
    }

    public static class Controller {
        public static Controller instance;
        public final Context context;

        public Controller(Context context) {
            this.context = context.getApplicationContext();
        }

        public static Controller getInstance(Context context) {
            if (instance == null) {
                instance = new Controller(context);
            }
            return instance;
        }

        /** Returns true when the package now has the requested hidden state. */
        public boolean setHidden(String packageName, boolean hidden) {
            try {
                getManager(context).setApplicationHidden(getAdmin(context), packageName, hidden);
                return isHidden(packageName) == hidden;
            } catch (Exception ex) {
                return false;
            }
        }

        public boolean isHidden(String packageName) {
            return getManager(context).isApplicationHidden(getAdmin(context), packageName);
        }
    }
}
