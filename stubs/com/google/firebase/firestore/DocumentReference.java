/*
 * Stand-in for Firestore's DocumentReference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Sets one field of an existing document, or adds a FieldValue.increment to its stored number;
     * fails, as Firestore does, when there is none.
     */
    public Task<Void> update(String field, Object value) {
        synchronized (db) {
            Map<String, Object> document = db.documents(collection).get(id);
            if (document == null) {
                return Tasks.forException(new IllegalStateException("No document to update: " + collection + "/" + id));
            }
            if (value instanceof FieldValue) {
                Object stored = document.get(field);
                value = (stored instanceof Number ? ((Number) stored).longValue() : 0) + ((FieldValue) value).increment;
            }
            document.put(field, value);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (db) {
            db.documents(collection).remove(id);
        }
        return Tasks.forResult(null);
    }
}
