// Stand-in for the Facebook SDK (com.facebook): the user's access token. Its text is
// "facebook:<email>:<name>", which GraphRequest reads back and the Firebase Auth stand-in accepts
// through FacebookAuthProvider.getCredential(token).
package com.facebook

class AccessToken internal constructor(val token: String) {

    internal val email: String get() = token.split(":", limit = 3).getOrElse(1) { "" }

    internal val name: String get() = token.split(":", limit = 3).getOrElse(2) { "" }
}
