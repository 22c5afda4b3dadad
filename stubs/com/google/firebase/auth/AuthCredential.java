/*
 * Stand-in for AuthCredential of Firebase Authentication (see FirebaseAuth): a Google id token.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
