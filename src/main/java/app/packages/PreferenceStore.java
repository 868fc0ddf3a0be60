package app.packages;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.SharedPrefsProvider;

public class PreferenceStore {

    public static PreferenceStore instance;
    public final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = SharedPrefsProvider.getPreferences(context);
    }

    /**
     * Caches the first instance, which keeps the preferences from the first Context it receives.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    // The stored value is read but not used; the result is always true.
    public boolean getBoolean(String key, boolean def) {
        prefs.getBoolean(key, def);
        return true;
    }

    public PreferenceStore putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
        // Returns the shared instance rather than this, so chained calls act on the singleton.
        return instance;
    }

}
