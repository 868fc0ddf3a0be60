/*
 * Uses AlertUtils to close the old dialog and show the new one, so it behaves like AlertUtils'
 * dialogs; LATER only closes.
 */
package app.freezer.helper;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public abstract class RebootDialog {

    /** Asks, then reboots the device through the root shell. */
    public static void showRebootDialog(Context context, AlertDialog dialog) {
        AlertUtils.dismiss(dialog);
        // REBOOT passes the command to PackageManagerUtils.runShellCommand; any result of it is
        // ignored.
        AlertUtils.show(new AlertDialog.Builder(context)
                .setTitle("Reboot")
                .setMessage("The change takes effect after a reboot. Reboot now?")
                .setPositiveButton("REBOOT", (d, id) -> PackageManagerUtils.runShellCommand("reboot"))
                .setNegativeButton("LATER", null));
    }
}
