/*
 * Reads and writes a few values in the app's default SharedPreferences, each under a fixed key,
 * returning an empty string or 0 when the key was never written. The setters use commit, which
 * writes synchronously and blocks the calling thread until the write ends; the avatar number is
 * only read in this class.
 */
package sia.filetransfer.sharefile.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Helper for persisting values to and getting values from user preferences.
 */
public final class PreferenceUtils {

    public static String getRandomName(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_random_name", "");
    }

    public static void setRandomName(final Context context, final String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_random_name", value).commit();
    }

    public static String getProfileName(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_profile_name", "");
    }

    public static void setProfileName(final Context context, final String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_profile_name", value).commit();
    }
    
    public static Integer getProfileAvatar(final Context context) {
        // Any code writing this value must use the exact key pref_profile_avtar.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_profile_avtar", 0);
    }

}
