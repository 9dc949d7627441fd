// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth.api.signin): the
// client whose sign-in intent opens the stand-in's account screen (SignInHubActivity).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(
    private val context: Context,
    private val options: GoogleSignInOptions
) {

    val signInIntent: Intent
        get() = Intent(context, SignInHubActivity::class.java)
            .putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
            .putExtra(SignInHubActivity.EXTRA_EMAIL_REQUESTED, options.emailRequested)

    // The stand-in keeps no session: the account screen asks again at every sign-in.
    fun signOut(): Task<Void> = Tasks.forResult(null)
}
