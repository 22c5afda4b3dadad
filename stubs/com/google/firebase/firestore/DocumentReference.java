/*
 * Stand-in for DocumentReference of Cloud Firestore (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

public class DocumentReference {

    private final String id;

    DocumentReference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
