/*
 * Stand-in for Query of Cloud Firestore (see FirebaseFirestore): orders by one field, pages with
 * startAfter and limit.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    protected final List<QueryDocumentSnapshot> documents;
    private final String orderField;
    private final Direction direction;
    private final DocumentSnapshot startAfter;
    private final long limit;

    Query(List<QueryDocumentSnapshot> documents, String orderField, Direction direction,
          DocumentSnapshot startAfter, long limit) {
        this.documents = documents;
        this.orderField = orderField;
        this.direction = direction;
        this.startAfter = startAfter;
        this.limit = limit;
    }

    /**
     * A second orderBy replaces the first here, whereas Firestore adds it as a further ordering.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(documents, field, direction, startAfter, limit);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(documents, orderField, direction, snapshot, limit);
    }

    public Query limit(long limit) {
        return new Query(documents, orderField, direction, startAfter, limit);
    }

    /**
     * Ordering leaves out documents without the field; the page starts after the cursor's
     * position in that order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (documents) {
            for (QueryDocumentSnapshot document : documents) {
                if (orderField == null || document.getData().get(orderField) != null) {
                    result.add(document);
                }
            }
        }
        if (orderField != null) {
            result.sort((a, b) -> {
                int order = ((Comparable) a.getData().get(orderField)).compareTo(b.getData().get(orderField));
                return direction == Direction.DESCENDING ? -order : order;
            });
        }
        if (startAfter != null) {
            int index = 0;
            // The cursor is matched by document id, so a cursor missing from these results gives
            // an empty page. Firestore positions the cursor by its field values instead.
            while (index < result.size() && !result.get(index).getId().equals(startAfter.getId())) {
                index++;
            }
            result = result.subList(Math.min(index + 1, result.size()), result.size());
        }
        return Tasks.forResult(new QuerySnapshot(
                new ArrayList<>(result.subList(0, (int) Math.min(limit, result.size())))));
    }
}
