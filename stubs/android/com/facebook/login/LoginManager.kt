// Stand-in for the Facebook SDK (com.facebook.login): login opens the stand-in's login screen
// (com.facebook.FacebookActivity) for a result; the result reaches the callback registered on the
// CallbackManager that the activity forwards its results to.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback

class LoginManager private constructor() {

    // The stand-in keeps no session to close.
    fun logOut() {}

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val intent = Intent(activity, FacebookActivity::class.java)
            .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, ArrayList(permissions))
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).registerCallback(LOGIN_REQUEST_CODE) { resultCode, data ->
            val token = data?.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN)
            if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(LoginResult(AccessToken(token)))
            } else {
                callback.onCancel()
            }
        }
    }

    companion object {
        // CallbackManagerImpl.RequestCodeOffset.Login in the SDK (0xface).
        private const val LOGIN_REQUEST_CODE = 64206

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
