package app.packages;

import java.util.HashMap;
import java.util.Map;

/**
 * Descriptions of well-known packages, shown in the details dialogs.
 */
public abstract class DescriptionLookup {
    public static final Map<String, String> descriptions = new HashMap<>();

    static {
        descriptions.put("com.facebook.appmanager", "Installs and updates the Facebook apps in the background. Safe to freeze.");
        descriptions.put("com.facebook.system", "Facebook installer service. Safe to freeze.");
        descriptions.put("com.facebook.katana", "Facebook app. Safe to freeze.");
        descriptions.put("com.android.printspooler", "Print spooler. Freeze it if you never print.");
        descriptions.put("com.google.android.videos", "Google Play Movies. Safe to freeze.");
        descriptions.put("com.sec.android.daemonapp", "Samsung weather and news daemon for the home-screen widgets.");
    }

    /** Returns the description of the package, or null when none is known. */
    public static String getDescription(String packageName) {
        return descriptions.get(packageName);
    }
}
