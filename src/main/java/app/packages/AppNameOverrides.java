package app.packages;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts that replace the looked-up description of a package where it needs a warning of its own.
 */
public abstract class AppNameOverrides {
    public static final Map<String, String> overrides = new HashMap<>();

    static {
        overrides.put("com.android.vending", "Google Play Store. Freezing it stops app updates and purchases.");
        overrides.put("com.google.android.gms", "Google Play services. Many apps stop working while it is frozen.");
        overrides.put("com.sec.android.app.billing", "Samsung billing. Samsung apps cannot buy content while it is frozen.");
    }

    /** Returns the override text of the package, or null when it has none. */
    public static String getOverride(String packageName) {
        return overrides.get(packageName);
    }
}
