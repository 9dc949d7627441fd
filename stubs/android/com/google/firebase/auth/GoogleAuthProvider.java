// Stand-in for Firebase Auth's GoogleAuthProvider: wraps a Google sign-in ID token
// (the Google sign-in stand-in issues "google:<email>:<name>", see GoogleSignInAccount).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
