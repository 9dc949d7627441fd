/*
 * Wraps a click handler so that clicks arriving within defaultInterval milliseconds of the last
 * accepted one are dropped.
 */
package br.com.eldatec.core.common

import android.os.SystemClock
import android.view.View

class SafeClickListener(
    private var defaultInterval: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        // With the default 1000, a click accepted at 5000 ms blocks one at 5600 but lets one at
        // 6000 through.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
