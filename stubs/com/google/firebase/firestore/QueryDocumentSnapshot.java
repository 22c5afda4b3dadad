/*
 * Stand-in for QueryDocumentSnapshot of Cloud Firestore (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
