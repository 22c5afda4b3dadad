/*
 * Fetches Firebase Remote Config and copies three values into the default SharedPreferences, where
 * the static getters read them with fallbacks from Constants. initConfig must succeed once before
 * the getters return remote values; until then, or after failed fetches, they return CLC_COUNT,
 * CLC_COUNT_HOURS and an empty string.
 */
package com.ai.images.generation.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigUnit {

    private static final String TAG = "RemoteConfigUnit";

    /**
     * Used both as remote parameter names and as SharedPreferences keys, so the two always line
     * up.
     */
    private static final String RC_REWARD_CLICKS = "RC_REWARD_CLICKS";
    private static final String RC_REWARD_CLICKS_HOURS = "RC_REWARD_CLICKS_HOURS";
    private static final String RC_SIDS_CONFIG = "RC_SIDS_CONFIG";
    private static final long FETCH_TIMEOUT = 30; //секунд

    public interface RemoteConfigReceiver{
        public void onInitComplete(boolean successful);
        public void onInitCompleteEx(final FirebaseRemoteConfig remoteConfig);
    }

    /**
     * A fetch younger than 3600 seconds is reused; within that window fetchAndActivate returns the
     * cached values instead of asking the server.
     */
    public static void initConfig(final Context cntx, final RemoteConfigReceiver delegate){
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .setFetchTimeoutInSeconds(RemoteConfigUnit.FETCH_TIMEOUT)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        Log.d(TAG, "OnCompleteListener.onComplete");
                        if (task.isSuccessful()) {
                            // Missing remote parameters read as 0 for longs and an empty string
                            // for strings.
                            long cl_count = mFirebaseRemoteConfig.getLong(RC_REWARD_CLICKS);
                            long cl_count_hours = mFirebaseRemoteConfig.getLong(RC_REWARD_CLICKS_HOURS);
                            String sids_config = mFirebaseRemoteConfig.getString(RC_SIDS_CONFIG).trim();
                            // A non-positive click count falls back to CLC_COUNT, so 0 stores 4;
                            // the hours value is stored as fetched, so a missing parameter saves
                            // 0, which then replaces the CLC_COUNT_HOURS default returned by
                            // getRewardsClickHours.
                            long savedClicks =  cl_count <= 0  ? Constants.CLC_COUNT : cl_count;
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putLong(RC_REWARD_CLICKS, savedClicks);
                            ed.putLong(RC_REWARD_CLICKS_HOURS, cl_count_hours);
                            ed.putString(RC_SIDS_CONFIG, sids_config);
                            // apply writes to disk in the background but updates the in-memory
                            // preferences at once, so the getters see the new values immediately.
                            ed.apply();
                            // On success onInitCompleteEx runs before onInitComplete(true); on
                            // failure only onInitComplete(false) runs.
                            if (delegate != null){
                                delegate.onInitCompleteEx(mFirebaseRemoteConfig);
                            }
                        }
                        if (delegate != null){
                            delegate.onInitComplete(task.isSuccessful());
                        }
                    }
                });
    }

    /**
     * Returns the stored click count, or CLC_COUNT (4) before any successful fetch.
     */
    public static long getRewardsClick(final Context cntx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        long result = prefs.getLong(RC_REWARD_CLICKS, Constants.CLC_COUNT);
        return result;
    }
    public static long getRewardsClickHours(final Context cntx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        long result = prefs.getLong(RC_REWARD_CLICKS_HOURS, Constants.CLC_COUNT_HOURS);
        return result;
    }
    /**
     * Returns the trimmed SIDs string, empty when none has been stored.
     */
    public static String getSIDsConfig(final Context cntx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        String result = prefs.getString(RC_SIDS_CONFIG, "");
        result = result.trim();
        return result;
    }
}
