/*
 * Stores the sign-up method the user chose, as one of the USER_SU constants, in the app's default
 * shared preferences under KEY_CURRENT_SU.
 */
package com.ai.images.generation.user;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ai.images.generation.prefs.Constants;

public class UserImpl {
    public final static int USER_SU_NO = 0;
    public final static int USER_SU_GOOGLE = 1;
    public final static int USER_SU_EMAIL = 2;


    public static int getCurrentSignupMethod(Activity activity) {
        SharedPreferences preferences = PreferenceManager.
                getDefaultSharedPreferences(activity);
        // Returns USER_SU_NO when no method has been saved yet.
        return preferences.getInt(Constants.KEY_CURRENT_SU, USER_SU_NO);
    }

    public static void setCurrentSignupMethod(Activity activity, int value) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt(Constants.KEY_CURRENT_SU, value);
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after this sees the new value.
        editor.apply();
    }


}
