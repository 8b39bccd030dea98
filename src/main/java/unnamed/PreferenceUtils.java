/*
 * Wraps private SharedPreferences files by name. Every write uses apply, so the change is in
 * memory at once and reaches the disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared preferences by file and key: single values, or a whole file as a map of strings.
 */
public class PreferenceUtils {

    public static String getValue(Context context, String file, String key) {
        // Null when the key is absent. A key stored by saveFlag holds a boolean, and reading it as
        // a string throws ClassCastException.
        return prefs(context, file).getString(key, null);
    }

    public static void putValue(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void saveFlag(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static Map<String, String> load(Context context, String file) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : prefs(context, file).getAll().entrySet()) {
            // String.valueOf turns every stored type into text, so a flag comes back as "true" or
            // "false".
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    /** Replaces the whole file with the map's entries. */
    public static void save(Context context, String file, Map<String, String> map) {
        // clear takes effect before the puts when the edit is applied, so the file ends up holding
        // exactly the map's entries.
        SharedPreferences.Editor editor = prefs(context, file).edit().clear();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
