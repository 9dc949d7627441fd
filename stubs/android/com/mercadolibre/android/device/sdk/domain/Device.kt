// Stand-in for the MercadoLibre device SDK (com.mercadolibre.android.device.sdk.domain): the
// device's facts, sent as JSON with the payment. The fields are var: the app's Gson leaves out
// final fields.
package com.mercadolibre.android.device.sdk.domain

import android.os.Build
import java.io.Serializable
import java.util.Locale
import java.util.TimeZone

class Device : Serializable {
    var vendorId: String? = null
    var os: String = "android"
    var systemVersion: String = Build.VERSION.RELEASE ?: ""
    var apiLevel: Int = Build.VERSION.SDK_INT
    var manufacturer: String = Build.MANUFACTURER ?: ""
    var brand: String = Build.BRAND ?: ""
    var model: String = Build.MODEL ?: ""
    var product: String = Build.PRODUCT ?: ""
    var resolution: String? = null
    var screenDensity: Float? = null
    var ram: Long? = null
    var diskSpace: Long? = null
    var freeDiskSpace: Long? = null
    var language: String = Locale.getDefault().toString()
    var timezone: String = TimeZone.getDefault().id
}
