/*
 * Stand-in for AuthResult of Firebase Authentication (see FirebaseAuth).
 */
package com.google.firebase.auth;

public class AuthResult {
}
