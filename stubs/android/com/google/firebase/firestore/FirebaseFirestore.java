// Stand-in for Cloud Firestore: documents live in the backend stand-in (stubs/server), which answers
// queries and writes over HTTP (the fb/firestore routes of stubs/server/server.py).
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** A top-level collection, or a nested one given as "users/<uid>/wallet". */
    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }
}
