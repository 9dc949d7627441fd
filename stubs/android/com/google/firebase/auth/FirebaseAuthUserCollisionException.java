// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException: the e-mail already has an account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
