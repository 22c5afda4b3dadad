/*
 * Stand-in for Firebase Remote Config (the served client can't start in this host and its server
 * can't be had): fetchAndActivate() activates the values of the local properties file named by
 * the system property firebase.remoteconfig.file, the stand-in's server; without it there are
 * none. Unknown keys read as 0 and "", as in Firebase.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Properties activated = new Properties();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * True when the fetch activated values; fails when the file can't be read.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        Properties fetched = new Properties();
        String file = System.getProperty("firebase.remoteconfig.file");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                fetched.load(in);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
        activated = fetched;
        return Tasks.forResult(!fetched.isEmpty());
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(activated.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized String getString(String key) {
        return activated.getProperty(key, "");
    }
}
