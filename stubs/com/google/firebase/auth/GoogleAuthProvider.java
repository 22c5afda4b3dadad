/*
 * Stand-in for GoogleAuthProvider of Firebase Authentication (see FirebaseAuth).
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
