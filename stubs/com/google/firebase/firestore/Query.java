/*
 * Stand-in for Firestore's Query (see FirebaseFirestore): the documents of one collection that
 * match every whereEqualTo filter exactly.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseFirestore db;
    final String collection;
    private final Map<String, Object> filters;

    Query(FirebaseFirestore db, String collection, Map<String, Object> filters) {
        this.db = db;
        this.collection = collection;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new LinkedHashMap<>(filters);
        more.put(field, value);
        return new Query(db, collection, more);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> document : db.documents(collection).entrySet()) {
                if (matches(document.getValue())) {
                    found.add(new DocumentSnapshot(document.getKey(), document.getValue()));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private boolean matches(Map<String, Object> fields) {
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            Object value = fields.get(filter.getKey());
            // equals decides a match, so Integer 1 and Long 1 differ and an absent field meets a
            // null filter; Firestore equates numbers and skips absent fields.
            if (value == null ? filter.getValue() != null : !value.equals(filter.getValue())) {
                return false;
            }
        }
        return true;
    }
}
