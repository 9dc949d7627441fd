// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth.api.signin): the
// signed-in account. The ID token is "google:<email>:<name>", which the Firebase Auth stand-in
// accepts through GoogleAuthProvider.getCredential(idToken, null).
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount internal constructor(
    val idToken: String?,
    val email: String?,
    val displayName: String?
)
