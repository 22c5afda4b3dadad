/*
 * Starts loading remote configuration at app launch and, once its receiver reports completion,
 * initializes CLCounter and increments a launch counter kept in default shared preferences.
 */
package com.ai.images.generation;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ai.images.generation.prefs.RemoteConfigUnit;
import com.ai.images.generation.sbp.CLCounter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class App extends Application {
    protected static String LOG_TAG = "App";

    @Override
    public void onCreate() {
        super.onCreate();
        RemoteConfigUnit.RemoteConfigReceiver configReceiver = new RemoteConfigUnit.RemoteConfigReceiver() {
            @Override
            public void onInitComplete(boolean isSuccess) {
                // Runs whether isSuccess is true or false, so a failed config load still counts
                // the launch.
                CLCounter.init(App.this);
                // Count app runs once remote config is ready
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.this);
                // A missing "dsruncount" reads as 0, so the first counted launch stores 1.
                int appCount = preferences.getInt("dsruncount", 0) + 1;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("dsruncount", appCount);
                // apply() updates the in-memory value at once and writes to disk asynchronously.
                editor.apply();
            }

            @Override
            public void onInitCompleteEx(FirebaseRemoteConfig mFirebaseRemoteConfig) {
            }
        };
        RemoteConfigUnit.initConfig(this, configReceiver);
    }
}
