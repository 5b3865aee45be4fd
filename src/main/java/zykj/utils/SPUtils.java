package zykj.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the app keeps between launches, all in one SharedPreferences file.
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Returns the stored value of the default's type, or the default when nothing is stored.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static boolean contains(Context context, String key) {
        return getSp(context).contains(key);
    }
}
