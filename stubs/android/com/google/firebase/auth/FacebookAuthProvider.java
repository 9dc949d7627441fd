// Stand-in for Firebase Auth's FacebookAuthProvider: wraps a Facebook access token
// (the Facebook login stand-in issues "facebook:<email>:<name>", see com.facebook.AccessToken).
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
