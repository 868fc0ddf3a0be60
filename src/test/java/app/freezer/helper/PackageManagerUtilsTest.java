/*
 * Checks the freeze, unfreeze, hide and clear-data helpers under each access level. The test
 * device is granted root, granted device owner, or granted neither. The access level must be
 * detected after granting and before any package operation. TestDevice.setUp resets the cached
 * level and all the other process state before each test, so no grant carries over to the next
 * test.
 */
package app.freezer.helper;

import android.content.pm.PackageManager;

import com.torvedor.appfreezer.TestDevice;

import app.packages.AccessLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerUtilsTest {

    @Before
    public void setUp() {
        // Installs a user app, a bloatware package and a system package, and resets root, device
        // owner and the cached access level.
        TestDevice.setUp();
    }

    @Test
    public void rootFreezesAndUnfreezesThroughTheShell() {
        TestDevice.grantRoot();
        // detectAccessLevel runs after grantRoot and before any operation;
        // shellErrorsReportFailure calls it even though it ignores the result.
        assertEquals(AccessLevel.ROOT, AppUtils.detectAccessLevel(TestDevice.context()));
        PackageManager pm = TestDevice.context().getPackageManager();

        assertTrue(PackageManagerUtils.disablePackage(TestDevice.context(), TestDevice.USER_APP));
        // Through the root shell the package ends up in DISABLED_USER, and getDisabledPackages
        // lists exactly that one package.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting(TestDevice.USER_APP));
        assertFalse(PackageManagerUtils.isPackageEnabled(TestDevice.context(), TestDevice.USER_APP));
        assertEquals(java.util.Collections.singletonList(TestDevice.USER_APP), PackageManagerUtils.getDisabledPackages(TestDevice.context()));

        assertTrue(PackageManagerUtils.enablePackage(TestDevice.context(), TestDevice.USER_APP));
        assertTrue(PackageManagerUtils.isPackageEnabled(TestDevice.context(), TestDevice.USER_APP));
    }

    @Test
    public void shellErrorsReportFailure() {
        TestDevice.grantRoot();
        AppUtils.detectAccessLevel(TestDevice.context());
        // Operations on a package that is not installed report false; on USER_APP, clearData,
        // hidePackage and unhidePackage report true.
        assertFalse(PackageManagerUtils.clearData("com.example.missing"));
        assertTrue(PackageManagerUtils.clearData(TestDevice.USER_APP));
        assertFalse(PackageManagerUtils.disablePackage(TestDevice.context(), "com.example.missing"));
        assertTrue(PackageManagerUtils.hidePackage(TestDevice.USER_APP));
        assertTrue(PackageManagerUtils.unhidePackage(TestDevice.USER_APP));
    }

    @Test
    public void withoutAccessNothingChanges() {
        // With no grant the level is NORMAL, disablePackage returns false, and the enabled setting
        // stays DEFAULT, as it was at install.
        assertEquals(AccessLevel.NORMAL, AppUtils.detectAccessLevel(TestDevice.context()));
        assertFalse(PackageManagerUtils.disablePackage(TestDevice.context(), TestDevice.USER_APP));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                TestDevice.context().getPackageManager().getApplicationEnabledSetting(TestDevice.USER_APP));
    }

    @Test
    public void deviceOwnerHidesThroughDevicePolicyManager() {
        TestDevice.grantDeviceOwner();
        assertEquals(AccessLevel.DEVICE_OWNER, AppUtils.detectAccessLevel(TestDevice.context()));
        // As device owner, a disable shows up as hidden in the DevicePolicyHelper controller, and
        // enablePackage makes the package report enabled again.
        assertTrue(PackageManagerUtils.disablePackage(TestDevice.context(), TestDevice.USER_APP));
        assertTrue(DevicePolicyHelper.Controller.getInstance(TestDevice.context()).isHidden(TestDevice.USER_APP));
        assertTrue(PackageManagerUtils.enablePackage(TestDevice.context(), TestDevice.USER_APP));
        assertTrue(PackageManagerUtils.isPackageEnabled(TestDevice.context(), TestDevice.USER_APP));
    }
}
