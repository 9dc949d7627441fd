// Stand-in for the MercadoLibre device SDK (com.mercadolibre.android.device.sdk): collects the
// device's facts for the payment's anti-fraud "device" field. execute() reads them from the
// context; until then info holds what android.os.Build alone tells.
package com.mercadolibre.android.device.sdk

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import com.mercadolibre.android.device.sdk.domain.Device

class DeviceSDK private constructor() {

    var info = Device()
        private set

    fun execute(context: Context) {
        val device = Device()
        val metrics = context.resources.displayMetrics
        device.resolution = "${metrics.widthPixels}x${metrics.heightPixels}"
        device.screenDensity = metrics.density
        val memory = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
        device.ram = memory.totalMem
        val stat = StatFs(Environment.getDataDirectory().path)
        device.diskSpace = stat.totalBytes
        device.freeDiskSpace = stat.availableBytes
        device.vendorId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        info = device
    }

    companion object {
        private val instance = DeviceSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}
