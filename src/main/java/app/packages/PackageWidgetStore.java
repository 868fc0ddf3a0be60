/*
 * Stores per-widget settings in the preferences file "PACKAGE_SELECTED_WIDGET": a JSON array of
 * package names, a status flag, a setup flag and a title. Each key is a prefix followed by the
 * widget id, so settings for different widgets never collide. List changes follow a
 * read-modify-write pattern: getPackages loads the array, the caller edits it, and savePackages
 * overwrites it. Every write is committed synchronously.
 */
package app.packages;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageWidgetStore {

    /**
     * Created lazily without locking; it keeps the preferences taken from the first context passed
     * in.
     */
    public static PackageWidgetStore instance;
    public final SharedPreferences prefs;
    public final String prefsName = "PACKAGE_SELECTED_WIDGET";
    /**
     * Example: widget 12's package list is stored under "package_list_widget_id_12".
     */
    public final String keyWidgetPackages = "package_list_widget_id_";
    public final String keyStatus = "package_list_status_widget_id_";
    public final String keySetup = "package_list_setup_widget_id_";
    public final String keyTitle = "package_list_title_widget_id_";

    public PackageWidgetStore(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static PackageWidgetStore getInstance(Context context) {
        if (instance == null) {
            instance = new PackageWidgetStore(context);
        }
        return instance;
    }

    public void addPackage(int widgetId, String packageName) {
        List<String> packageList = getPackages(widgetId);
        // A missing list starts empty; duplicates are not checked.
        packageList = packageList == null ? new ArrayList<>() : packageList;
        packageList.add(packageName);
        savePackages(widgetId, packageList);
    }

    public boolean containsPackage(int widgetId, String packageName) {
        ArrayList<String> packageList = getPackages(widgetId);
        // False both when no list exists and when the name is absent.
        return packageList != null && packageList.contains(packageName);
    }

    public ArrayList<String> getPackages(int widgetId) {
        // null means no list was ever saved for this widget. clearPackages instead stores an empty
        // array, so afterwards an empty list is returned.
        if (prefs.contains(keyWidgetPackages + widgetId)) {
            String jsonString = prefs.getString(keyWidgetPackages + widgetId, null);
            Gson gson = new Gson();
            String[] packageList = gson.fromJson(jsonString, String[].class);
            return new ArrayList<>(Arrays.asList(packageList));
        } else {
            return null;
        }
    }


    public String getTitle(int appWidgetId) {
        // Falls back to "Widget Name" when no title is stored.
        return prefs.contains(keyTitle + appWidgetId) ? prefs.getString(keyTitle + appWidgetId, "Widget Name") : "Widget Name";
    }

    public boolean isSetup(int widgetId) {
        // False unless true was explicitly saved for this widget.
        return prefs.contains(keySetup + widgetId) && prefs.getBoolean(keySetup + widgetId, false);
    }


    public void removePackage(int widgetId, String packageName) {
        ArrayList<String> packageList = getPackages(widgetId);
        if (packageList != null) {
            packageList.remove(packageName);
            savePackages(widgetId, packageList);
        }
    }

    public void clearPackages(int widgetId) {
        savePackages(widgetId, new ArrayList<>());
    }

    /**
     * Replaces the whole stored array for this widget.
     */
    public void savePackages(int widgetId, List<String> packageList) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(packageList);
        editor.putString(keyWidgetPackages + widgetId, json);
        editor.commit();
    }

    public void setStatus(int widgetId, boolean status) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(keyStatus + widgetId, status);
        editor.commit();
    }

    public void setSetup(int widgetId, boolean setup) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(keySetup + widgetId, setup);
        editor.commit();
    }

    public void setTitle(int appWidgetId, String title) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyTitle + appWidgetId, title);
        editor.commit();
    }
}
