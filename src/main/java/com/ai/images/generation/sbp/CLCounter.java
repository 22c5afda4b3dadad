package com.ai.images.generation.sbp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ai.images.generation.prefs.RemoteConfigUnit;

public class CLCounter {
    private static final String sp_key_clc = "sp_key_clc";
    private static final String sp_key_clt = "sp_key_clt";
    private static int count = 0;

    /**
     * Call where a restricted action is performed.
     * @param context context for preferences and remote config
     */
    public static void inc(final Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long hours = RemoteConfigUnit.getRewardsClickHours(context);
        // non-positive values fall back to one hour
        hours = hours <= 0 ? 1 : hours;
        long lasttime = sp.getLong(sp_key_clt, 0);
        long currenttime = System.currentTimeMillis();
        if (currenttime - lasttime > hours * 60 * 60 * 1000) resetCount();
        if (count < 100) count++;
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(sp_key_clc, count);
        if (!isCountReached(context)) {
            edt.putLong("sp_key_clt", currenttime);
        }
        edt.apply();
    }

    /**
     * Check if max allowed count is reached. Call prior restricted action.
     * @param context context for remote config
     * @return true if the count exceeds the allowed maximum
     */
    public static boolean isCountReached(final Context context) {
        long max = RemoteConfigUnit.getRewardsClick(context);
        return count > max;
    }

    /**
     * Resets the action counter
     */
    public static void resetCount() {
        count = 0;
    }

    public static void init(final Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        count = sp.getInt(sp_key_clc, 0);
    }
}
