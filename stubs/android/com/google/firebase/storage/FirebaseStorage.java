// Stand-in for Firebase Storage: files live in the backend stand-in (stubs/server), which serves
// them over plain HTTP GET, so download URLs load with Picasso like real ones.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
