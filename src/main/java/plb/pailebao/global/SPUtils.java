/*
 * Reads and writes the private "config" preferences through MyApp.instance, so it works only after
 * MyApp.onCreate has run. Missing keys read as false or null; writes use apply(), which saves in
 * the background while the in-memory value changes at once.
 */
package plb.pailebao.global;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String NAME = "config";

    private static SharedPreferences sp() {
        return MyApp.instance.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
