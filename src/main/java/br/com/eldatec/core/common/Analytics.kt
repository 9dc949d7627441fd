package br.com.eldatec.core.common

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {
    /**
     * Records a named user action, e.g. "HOME_TAB", as an analytics event without parameters.
     */
    fun log(context: Context, event: String) {
        FirebaseAnalytics.getInstance(context).logEvent(event, null)
    }
}
