/*
 * Reports whether the device has a network connected or connecting, asking the platform's
 * ConnectivityManager for its active network.
 */
package br.com.eldatec.core.common

import android.content.Context
import android.net.ConnectivityManager

object NetworkHelper {
    /**
     * True when a network is connected (or connecting).
     */
    @Suppress("DEPRECATION")
    fun verifyAvailableNetwork(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // No active network gives null info, which counts as offline.
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }
}
