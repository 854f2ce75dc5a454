/*
 * Stand-in for Firebase's Cloud Firestore client (com.google.firebase:firebase-firestore is not
 * served here): a small in-memory document store with the members the app calls. Results come
 * as real play-services-tasks Tasks, whose listeners run on the main thread.
 */
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** collection name to (document id to fields), both in insertion order */
    final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    /**
     * Replaces every document with those of a JSON data set:
     * {"collection": {"documentId": {"field": value, ...}, ...}, ...}. JSON arrays become lists.
     */
    public static void seed(String json) throws JSONException {
        FirebaseFirestore db = getInstance();
        synchronized (db) {
            db.collections.clear();
            JSONObject data = new JSONObject(json);
            for (Iterator<String> names = data.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject documents = data.getJSONObject(name);
                for (Iterator<String> ids = documents.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    JSONObject fields = documents.getJSONObject(id);
                    Map<String, Object> document = new LinkedHashMap<>();
                    for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        document.put(key, plain(fields.get(key)));
                    }
                    db.documents(name).put(id, document);
                }
            }
        }
    }

    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    synchronized Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(collection, documents);
        }
        return documents;
    }
}
