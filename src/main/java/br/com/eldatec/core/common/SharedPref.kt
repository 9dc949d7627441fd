/*
 * Reads and writes typed values in one private preferences file named "SharedPref4Bus". For absent
 * keys it returns false, "", 0.0, 0 or 0.
 */
package br.com.eldatec.core.common

import android.content.Context
import android.content.SharedPreferences

class SharedPref(val context: Context) {
    var sharedPreferences: SharedPreferences = context.getSharedPreferences("SharedPref4Bus", Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false);
    }

    fun getString(key: String): String? {
        return sharedPreferences.getString(key, "");
    }

    /**
     * Doubles are stored as Float, so precision drops: 0.1 comes back as 0.10000000149011612.
     */
    fun getDouble(key: String): Double {
        return sharedPreferences.getFloat(key, 0.0f).toDouble();
    }

    fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, 0)
    }

    fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0)
    }

    /**
     * Each put writes through apply, which updates memory at once and saves to disk in the
     * background.
     */
    fun put(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun put(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Double) {
        sharedPreferences.edit().putFloat(key, value.toFloat()).apply()
    }

    fun put(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun put(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    /**
     * Unlike the puts, clear uses commit, writing synchronously and returning whether the save
     * succeeded.
     */
    fun clear(): Boolean {
        return sharedPreferences.edit().clear().commit()
    }
}
