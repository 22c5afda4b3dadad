/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): a
 * sign-in service that keeps its accounts in memory for the life of the process. Results are real
 * play-services Tasks that succeed or fail with an exception.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Any email and password are accepted here, whereas Firebase rejects malformed emails and
     * passwords shorter than six characters.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        passwords.put(email, password);
        users.put(email, new FirebaseUser(UUID.randomUUID().toString(), null));
        return signIn(users.get(email));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!passwords.containsKey(email)) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!passwords.get(email).equals(password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        return signIn(users.get(email));
    }

    /**
     * Signs in the Google account of the credential's id token, a JWT whose payload names the
     * account ("sub") and its picture.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            // Only the payload is decoded here; Firebase also verifies the token's signature with
            // Google before it signs the user in.
            String payload = credential.idToken.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8));
            String key = "google:" + claims.getString("sub");
            if (!users.containsKey(key)) {
                String picture = claims.optString("picture", "");
                users.put(key, new FirebaseUser(UUID.randomUUID().toString(),
                        picture.isEmpty() ? null : Uri.parse(picture)));
            }
            return signIn(users.get(key));
        } catch (Exception e) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed.", e));
        }
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * This returns a task that is already complete, whereas Firebase's sign-in completes later.
     */
    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }
}
