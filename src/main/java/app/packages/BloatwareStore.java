/*
 * Keeps a list of package names as a JSON string array under "bloatware" in the private
 * preferences file "Bloatware_List". add and remove each load the whole list, change it and write
 * all of it back through save. The operations are not synchronized, so overlapping calls can lose
 * an update.
 */
package app.packages;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BloatwareStore {

    public void add(Context context, String packageName) {
        ArrayList<String> bloatware = load(context);
        if (bloatware == null) {
            bloatware = new ArrayList<>();
        }
        // Duplicates are not checked, so adding a name twice stores it twice.
        bloatware.add(packageName);
        save(context, bloatware);
    }

    public ArrayList load(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Bloatware_List", Context.MODE_PRIVATE);
        // Returns null, not an empty list, when nothing was ever saved; callers must handle that.
        if (sharedPreferences.contains("bloatware")) {
            String jsonString = sharedPreferences.getString("bloatware", null);
            Gson gson = new Gson();
            String[] packageList = gson.fromJson(jsonString, String[].class);
            return new ArrayList<>(Arrays.asList(packageList));
        } else {
            return null;
        }
    }

    public void remove(Context context, String packageName) {
        ArrayList<String> bloatware = load(context);
        if (bloatware != null) {
            // Removes only the first match; when nothing was saved, the call changes nothing.
            bloatware.remove(packageName);
            save(context, bloatware);
        }
    }

    public void save(Context context, List<String> bloatware) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Bloatware_List", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(bloatware);
        editor.putString("bloatware", json);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }
}
