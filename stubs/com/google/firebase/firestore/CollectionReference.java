/*
 * Stand-in for CollectionReference of Cloud Firestore (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference() {
        super(new ArrayList<>(), null, null, null, Long.MAX_VALUE);
    }

    /**
     * Stores a copy of the data under a new id; Date values are stored as Timestamps, as
     * Firestore does.
     */
    public Task<DocumentReference> add(Map<String, Object> data) {
        Map<String, Object> stored = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            stored.put(entry.getKey(), value instanceof Date ? new Timestamp((Date) value) : value);
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        synchronized (documents) {
            documents.add(new QueryDocumentSnapshot(id, stored));
        }
        return Tasks.forResult(new DocumentReference(id));
    }
}
