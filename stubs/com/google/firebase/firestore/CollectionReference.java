/*
 * Stand-in for Firestore's CollectionReference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String collection) {
        super(db, collection, new LinkedHashMap<String, Object>());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }

    /** Stores a new document under a new id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        synchronized (db) {
            db.documents(collection).put(id, new LinkedHashMap<>(data));
        }
        // Unlike Firestore, whose add completes after the write, this stub returns an already
        // completed Task.
        return Tasks.forResult(document(id));
    }
}
