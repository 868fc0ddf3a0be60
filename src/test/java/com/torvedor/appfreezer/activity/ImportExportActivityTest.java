/*
 * Tests exporting and importing the list of frozen packages, with the document picker answered by
 * a file. setUp grants root, so the import can freeze packages. Each flow clicks a button and
 * returns the chosen file to the pending activity result. It then settles the background work and
 * reads the toast that reports the outcome. Cancelling the picker and importing a file that is not
 * the list are covered as well.
 */
package com.torvedor.appfreezer.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.TestDevice;

import app.freezer.helper.AppUtils;
import app.freezer.helper.PackageManagerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportExportActivityTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
        TestDevice.grantRoot();
        // TestDevice.setUp clears PackageManagerUtils.accessLevel, so the level is detected again
        // here after root is granted.
        AppUtils.detectAccessLevel(TestDevice.context());
    }

    /** Presses the button, then answers the document picker it opens with the file. */
    public static void pick(ImportExportActivity activity, int button, File file) {
        activity.findViewById(button).performClick();
        // Takes the intent that the button started for a result, so receiveResult can answer that
        // same request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The export or import runs in the background, and its toast appears only after settle.
        TestDevice.settle();
    }

    @Test
    public void exportedFrozenListImportsBack() throws Exception {
        // Freezing one package first makes the export contain exactly one entry, which matches the
        // toast "Success: 1 packages".
        PackageManagerUtils.disablePackage(TestDevice.context(), TestDevice.BLOAT_APP);
        ImportExportActivity activity = Robolectric.setupActivity(ImportExportActivity.class);
        File file = File.createTempFile("FrozenPackages_", ".xml");
        pick(activity, R.id.export_bt, file);
        assertEquals("Success: 1 packages", ShadowToast.getTextOfLatestToast());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(TestDevice.BLOAT_APP));

        // Re-enabling the package means the import has to freeze it again; the toast counts 1
        // frozen.
        PackageManagerUtils.enablePackage(TestDevice.context(), TestDevice.BLOAT_APP);
        pick(activity, R.id.import_bt, file);
        assertEquals("Success: frozen 1 packages", ShadowToast.getTextOfLatestToast());
        assertFalse(PackageManagerUtils.isPackageEnabled(TestDevice.context(), TestDevice.BLOAT_APP));
    }

    @Test
    public void cancellingTheExportPickerClosesTheProgressDialog() {
        ImportExportActivity activity = Robolectric.setupActivity(ImportExportActivity.class);
        activity.findViewById(R.id.export_bt).performClick();
        TestDevice.settle();
        // The export click leaves a fragment tagged "tag" showing until the picker answers; a
        // cancelled answer must remove it.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TestDevice.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    @Test
    public void aFileThatIsNotTheListFails() throws Exception {
        ImportExportActivity activity = Robolectric.setupActivity(ImportExportActivity.class);
        File file = File.createTempFile("other", ".xml");
        // A file whose root element is not the list makes the import fail with "Failed.", and
        // USER_APP stays enabled.
        Files.write(file.toPath(), "<java.lang.Runtime/>".getBytes(StandardCharsets.UTF_8));
        pick(activity, R.id.import_bt, file);
        assertEquals("Failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(PackageManagerUtils.isPackageEnabled(TestDevice.context(), TestDevice.USER_APP));
    }
}
