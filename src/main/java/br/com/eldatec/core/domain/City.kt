package br.com.eldatec.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable so it can be passed in an Intent or Bundle; every field has a default.
 */
@Parcelize
data class City(
    var id: Long = 0,
    var available: Boolean = true,
    var name: String = "",
    var uf: String = "",
    var fromHistory: Boolean = false
): Parcelable
