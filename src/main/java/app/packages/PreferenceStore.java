/*
 * Singleton wrapper over the app's default SharedPreferences. It offers a boolean read, and a
 * boolean write that commits synchronously and returns the shared instance so calls can be
 * chained.
 */
package app.packages;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

public class PreferenceStore {

    /**
     * Created lazily without locking and bound to the first context's default preferences.
     */
    public static PreferenceStore instance;
    public final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public PreferenceStore putBoolean(String key, boolean value) {
        // Returns the static instance rather than this.
        prefs.edit().putBoolean(key, value).commit();
        return instance;
    }

}
