/*
 * Stand-in for FirebaseUser of Firebase Authentication (see FirebaseAuth).
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    /**
     * Final; unlike Firebase, this stub lacks updateProfile.
     */
    private final String uid;
    private final Uri photoUrl;

    FirebaseUser(String uid, Uri photoUrl) {
        this.uid = uid;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
