/*
 * Stores favorite package names as a JSON string array under "favorite" in the private preferences
 * file "Package_Favorites". Every change reads the full list through load, edits it in memory and
 * overwrites the stored array through save, with no locking between those steps.
 */
package app.packages;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritesStore {

    public void add(Context context, String packageName) {
        ArrayList<String> favorites = load(context);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // Duplicates are not checked; a name added twice appears twice.
        favorites.add(packageName);
        save(context, favorites);
    }

    public ArrayList load(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Package_Favorites", Context.MODE_PRIVATE);
        // Returns null when the key is absent; after any save, even of an empty list, it returns a
        // list instead.
        if (sharedPreferences.contains("favorite")) {
            String jsonString = sharedPreferences.getString("favorite", null);
            Gson gson = new Gson();
            String[] packageList = gson.fromJson(jsonString, String[].class);
            return new ArrayList<>(Arrays.asList(packageList));
        } else {
            return null;
        }
    }

    public void remove(Context context, String packageName) {
        ArrayList<String> favorites = load(context);
        if (favorites != null) {
            // Drops only the first occurrence; does nothing if no list exists yet.
            favorites.remove(packageName);
            save(context, favorites);
        }
    }

    public void save(Context context, List<String> favorites) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Package_Favorites", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(favorites);
        editor.putString("favorite", json);
        // commit blocks until the write is done.
        editor.commit();
    }

}
