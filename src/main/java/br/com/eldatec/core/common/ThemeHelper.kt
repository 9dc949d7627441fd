/*
 * Maps a stored theme preference string to an AppCompat night mode for the whole app.
 */
package br.com.eldatec.core.common

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode

object ThemeHelper {
    const val LIGHT_MODE = "light"
    const val DARK_MODE = "dark"
    const val DEFAULT_MODE = "default"

    /**
     * Matching is exact and case-sensitive. Anything besides "light" or "dark", DEFAULT_MODE
     * included, follows the system setting on Android 10 and later and the battery-saver state on
     * older versions. For example, "Dark" lands in the default branch.
     */
    fun applyTheme(themePref: String) {
        when {
            themePref.equals(LIGHT_MODE) -> {
                setDefaultNightMode(MODE_NIGHT_NO)
            }
            themePref.equals(DARK_MODE) -> {
                setDefaultNightMode(MODE_NIGHT_YES)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                setDefaultNightMode(MODE_NIGHT_FOLLOW_SYSTEM)
            }
            else -> {
                setDefaultNightMode(MODE_NIGHT_AUTO_BATTERY)
            }
        }
    }
}
