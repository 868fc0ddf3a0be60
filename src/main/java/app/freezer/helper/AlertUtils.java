/*
 * Builds the app's alert dialogs and opens system screens for a package. Most show methods close
 * the dialog handed in, then build a new one with show; showUninstallHelp only posts a toast.
 * Button choices are saved as PreferenceStore booleans, while uninstalling, purchasing and the
 * biometric check are handed to AppUtils and MainActivity's billing helper.
 */
package app.freezer.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.activity.MainActivity;

import app.packages.PreferenceStore;

/**
 * Dialogs and system screens opened from the start and main screens. Each dialog first closes the
 * one handed in.
 */
public abstract class AlertUtils {

    /**
     * Does nothing for null or for a dialog already closed, so callers can pass whatever they last
     * held.
     */
    public static void dismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The new dialog is not returned, so callers keep no handle to close it later.
     */
    public static void show(AlertDialog.Builder builder) {
        builder.create().show();
    }

    public static void launchPackage(Context context, PackageManager pm, String packageName) {
        // A null intent means the package has no launcher entry; then nothing starts and no
        // message is shown.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openAppSettings(Context context, String packageName) {
        // The package: URI names the package whose App info screen opens, e.g.
        // package:com.android.vending.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
    }

    /** Hands the package to the system uninstaller. */
    public static void uninstallPackage(Context context, String packageName) {
        // Any failure to start the uninstaller is logged and shown as a toast instead of
        // propagating.
        try {
            context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
        } catch (Exception ex) {
            Log.e("AlertUtils", "Exception: ", ex);
            Toast.makeText(context, R.string.error_uninstall_failed, Toast.LENGTH_LONG).show();
        }
    }

    public static void showEulaDialog(Context context, AlertDialog dialog, final PreferenceStore prefs) {
        dismiss(dialog);
        // Not cancelable, so the dialog closes only through ACCEPT, which clears
        // show_eula_instruction_flag.
        show(new AlertDialog.Builder(context)
                .setTitle("Device owner")
                .setMessage("This app is the device owner: frozen packages are hidden for every user. Only freeze packages you know.")
                .setCancelable(false)
                .setPositiveButton("ACCEPT", (d, id) -> prefs.putBoolean("show_eula_instruction_flag", false)));
    }

    public static void showUninstallHelp(Context context, AlertDialog dialog, PreferenceStore prefs) {
        // Shows only a toast; the dialog handed in stays open.
        Toast.makeText(context, "To uninstall this app, use the menu item Uninstall this app: it gives up device ownership first.", Toast.LENGTH_LONG).show();
    }

    /**
     * Here prefs comes before dialog. OK leaves running_services_warning_flag set; the neutral
     * button, labelled with dont_show_again in upper case, clears it.
     */
    public static void showRunningServiceWarning(Context context, final PreferenceStore prefs, AlertDialog dialog) {
        dismiss(dialog);
        show(new AlertDialog.Builder(context)
                .setTitle("Running services")
                .setMessage("Freezing a package whose services are running stops them at once.")
                .setPositiveButton(R.string.ok_button, null)
                .setNeutralButton(context.getString(R.string.dont_show_again).toUpperCase(),
                        (d, id) -> prefs.putBoolean("running_services_warning_flag", false)));
    }

    /** Confirms, then removes the device admin and uninstalls this app. */
    public static void showUninstallDialog(final Context context, AlertDialog dialog) {
        dismiss(dialog);
        // OK hands everything to AppUtils.uninstallWithFallback; cancel just closes.
        show(new AlertDialog.Builder(context)
                .setTitle(R.string.menu_uninstall_app)
                .setMessage("Enable the packages you froze before uninstalling, or they stay frozen.")
                .setPositiveButton(R.string.ok_button, (d, id) -> AppUtils.uninstallWithFallback(context))
                .setNegativeButton(R.string.cancel_button, null));
    }

    /** Shows the product from the billing service; buying goes through MainActivity's helper. */
    public static void showBuyProDialog(final Context context, AlertDialog dialog, String productDetails) {
        dismiss(dialog);
        // A null productDetails shows a store-unavailable message, yet BUY stays and still starts
        // the purchase flow.
        show(new AlertDialog.Builder(context)
                .setTitle(R.string.app_name_pro)
                .setMessage(productDetails != null ? productDetails : "The store is not available.")
                .setPositiveButton("BUY", (d, id) -> {
                    // Casts context to MainActivity, so this dialog must be opened from that
                    // activity; a false result from launchPurchaseFlow shows the toast.
                    if (!((MainActivity) context).billingHelper.launchPurchaseFlow((MainActivity) context)) {
                        Toast.makeText(context, "Purchase not completed.", Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.cancel_button, null));
    }

    /** Turns the biometric prompt on resume on or off; on needs a biometric or device credential. */
    public static void showPasswordSetupDialog(final Context context, AlertDialog dialog) {
        dismiss(dialog);
        // Fetched once, before the dialog, for both button callbacks.
        final PreferenceStore prefs = PreferenceStore.getInstance(context);
        show(new AlertDialog.Builder(context)
                .setTitle(R.string.menu_setup_app_lock)
                .setMessage("Ask for your fingerprint or screen lock each time the app opens?")
                .setPositiveButton("ON", (d, id) -> {
                    // ON is saved only when AppUtils.canAuthenticate succeeds; otherwise the
                    // preference keeps its old value.
                    if (AppUtils.canAuthenticate(context)) {
                        prefs.putBoolean("pref_enable_biometric", true);
                        Toast.makeText(context, "App lock is on.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "Set up a fingerprint or screen lock first.", Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("OFF", (d, id) -> {
                    // OFF clears the preference with no check.
                    prefs.putBoolean("pref_enable_biometric", false);
                    Toast.makeText(context, "App lock is off.", Toast.LENGTH_LONG).show();
                }));
    }

    public static void showFirstTimeIntro(Context context, AlertDialog dialog, PreferenceStore prefs) {
        dismiss(dialog);
        // The adb line embeds this app's package name; the doubled backslash in the literal shows
        // as \$ on screen, so the shell keeps $AdminReceiver literal instead of expanding it.
        show(new AlertDialog.Builder(context)
                .setTitle("Root or device owner needed")
                .setMessage("Freezing needs one of:\n- root: grant this app root access in your root manager;\n"
                        + "- device owner: remove all accounts, then run\n  adb shell dpm set-device-owner "
                        + context.getPackageName() + "/app.freezer.helper.DevicePolicyHelper\\$AdminReceiver")
                .setPositiveButton(R.string.ok_button, null));
    }

    public static void showRootWarning(Context context, AlertDialog dialog) {
        dismiss(dialog);
        // Only informs; OK just closes it.
        show(new AlertDialog.Builder(context)
                .setTitle("Root not granted")
                .setMessage("This device is rooted, but the app has no root access. Grant it in your root manager, then come back.")
                .setPositiveButton(R.string.ok_button, null));
    }
}
