/*
 * Signs the user out wherever the app keeps session state and returns to the login screen. logOut
 * clears the local database in the background, drops messaging topics, wipes preferences, ends the
 * Firebase and Google sessions, then starts the login activity. unsubscribeTopics can also be
 * called on its own.
 */
package br.com.eldatec.core.common

import android.content.Context
import android.content.Intent
import android.widget.Toast
import br.com.eldatec.R
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.login.presentation.view.LoginActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import org.jetbrains.anko.doAsync
import timber.log.Timber

object UnauthorizedHelper {
    fun logOut(context: Context, sharedPref: SharedPref, repository: Repository) {
        // Runs off the main thread and is not awaited, so the tables may still be clearing when
        // the login screen opens.
        doAsync {
            repository.database.clearAllTables()
        }
        // The topics are dropped while the uid is still stored, before the preferences are cleared.
        unsubscribeTopics(sharedPref)
        // The toast only appears when the synchronous clear reports success.
        if (sharedPref.clear()) {
            Toast.makeText(context, "Dados removidos com sucesso!", Toast.LENGTH_SHORT).show()
        }
        val myFirebaseAuth = FirebaseAuth.getInstance()
        val providerId = myFirebaseAuth.currentUser?.providerId
        if (providerId != null) {
            myFirebaseAuth.currentUser?.unlink(providerId)
        }
        myFirebaseAuth.signOut()

        // A Google client is built only to call signOut on it, ending the Google sign-in cached on
        // the device.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        val mGoogleSignInClient = GoogleSignIn.getClient(context, gso)
        mGoogleSignInClient.signOut()

        val intent = Intent(context, LoginActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * Each unsubscribe is asynchronous and only successes are logged, so failures pass silently.
     * The per-user topic is named from the stored Firebase uid.
     */
    fun unsubscribeTopics(sharedPref: SharedPref) {
        val uid = sharedPref.getString("uidFirebase")
        if (uid != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("user-$uid").addOnCompleteListener {
                if (it.isSuccessful)
                    Timber.i("Unsubscribed on topic user")
            }
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic("android_updates").addOnCompleteListener {
            if (it.isSuccessful)
                Timber.i("Unsubscribed on topic android_updates")
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic("general").addOnCompleteListener {
            if (it.isSuccessful)
                Timber.i("Unsubscribed on topic general")
        }
    }
}
