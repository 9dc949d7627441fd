/*
 * Parcelable postal address; @Parcelize generates the parceling code from the constructor
 * properties.
 */
package br.com.eldatec.core.domain.booking

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Every field defaults to an empty string.
 */
@Parcelize
data class BookingAddress(
    var state: String = "",
    var city: String = "",
    var street: String = "",
    var number: String = "",
    var zipCode: String = "",
    var neighborhood: String = ""
): Parcelable
