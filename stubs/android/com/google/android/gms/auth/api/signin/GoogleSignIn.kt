// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth.api.signin): entry
// point for clients and for reading the sign-in screen's result.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {

    // GoogleSignInStatusCodes.SIGN_IN_CANCELLED
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    // A result without an account (the screen was left with back) fails as a cancelled sign-in.
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_DISPLAY_NAME)) {
            return Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED)))
        }
        return Tasks.forResult(
            GoogleSignInAccount(
                data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN),
                data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME)
            )
        )
    }
}
