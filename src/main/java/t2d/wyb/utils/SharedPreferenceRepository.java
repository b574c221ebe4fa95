/*
 * Static readers and writers over the app's default SharedPreferences, keyed by the constants
 * below.
 */
package t2d.wyb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Flags and values kept in the app's preferences. A key never written reads as false or 0.
 */
public class SharedPreferenceRepository {

    /**
     * A key's stored name is its string value, so changing one loses what was saved under it.
     */
    public static final String TERMS_READ = "TERMS_READ";
    public static final String USE_UNVERIFIED = "USE_UNVERIFIED";
    public static final String USER_SETUP = "USER_SETUP";
    public static final String BAC_LEVEL = "BAC_LEVEL";
    public static final String BAC_UDPATED_AT = "BAC_UDPATED_AT";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean readBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        // apply changes the values in memory at once and writes them to disk in the background.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Doubles are stored as their bits in a long, so no precision is lost.
     */
    public static double readDouble(Context context, String key) {
        return Double.longBitsToDouble(preferences(context).getLong(key, Double.doubleToLongBits(0)));
    }

    public static void writeDouble(Context context, String key, double value) {
        // A value written here must be read with readDouble; readLong on the same key would return
        // the raw bits instead.
        preferences(context).edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public static long readLong(Context context, String key) {
        return preferences(context).getLong(key, 0);
    }

    public static void writeLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }
}
