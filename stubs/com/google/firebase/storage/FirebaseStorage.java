/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, not served here):
 * objects are files under a local folder, the system property firebase.storage.dir (default: a
 * folder in java.io.tmpdir), and download URLs are file Uris.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath())));
    }
}
