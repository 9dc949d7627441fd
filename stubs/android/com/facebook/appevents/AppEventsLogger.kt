// Stand-in for the Facebook SDK (com.facebook.appevents): app events are kept in memory (no
// Facebook server), in the order logged, each a Bundle with the SDK's event keys.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor() {

    fun logPurchase(purchaseAmount: BigDecimal, currency: Currency) {
        loggedEvents.add(Bundle().apply {
            putString("_eventName", "fb_mobile_purchase")
            putDouble("_valueToSum", purchaseAmount.toDouble())
            putString("fb_currency", currency.currencyCode)
        })
    }

    companion object {
        val loggedEvents: MutableList<Bundle> = mutableListOf()

        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger()
    }
}
