/*
 * Stand-in for Firestore's FieldValue (see FirebaseFirestore): an increment, which
 * DocumentReference.update adds to the number stored in the field (none counts as 0).
 */
package com.google.firebase.firestore;

public class FieldValue {
    final long increment;

    private FieldValue(long increment) {
        this.increment = increment;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }
}
