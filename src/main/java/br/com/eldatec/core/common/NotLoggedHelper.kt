/*
 * Checks for a stored login token and, when none is found, opens the login screen with the
 * caller's bundle attached so the original extras travel along.
 */
package br.com.eldatec.core.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import br.com.eldatec.login.presentation.view.LoginActivity

object NotLoggedHelper {
    fun isLoggedToGetPassenger(context: Context, bundle: Bundle, sharedPref: SharedPref): Boolean {
        val token = sharedPref.getString("TOKEN")
        // A missing key comes back from SharedPref.getString as an empty string, so both null and
        // "" count as logged out, and false means login has already been started.
        return if (token != null && token.isNotEmpty()) {
            true
        } else {
            initLogin(context, bundle)
            false
        }
    }

    private fun initLogin(context: Context, bundle: Bundle) {
        val intent: Intent = Intent(context, LoginActivity::class.java).apply {
            putExtras(bundle)
        }
        context.startActivity(intent)
    }
}
