// Stand-in for a rooted device's su check: these machines have no root. It answers "not rooted"
// until a test's own call to setRoot says otherwise.
package root;

public abstract class RootChecker {
    public static boolean available;
    public static boolean granted;

    /** For tests: whether su is present, and whether it grants this app root. */
    public static void setRoot(boolean suAvailable, boolean suGranted) {
        available = suAvailable;
        granted = suGranted;
    }

    public static boolean isRootAvailable() {
        return available;
    }

    public static boolean isRootGranted() {
        return available && granted;
    }

    public static boolean isRooted() {
        return isRootGranted();
    }
}
