/*
 * Pairs a seat number with its decker, both defaulting to zero, as a Parcelable value.
 */
package br.com.eldatec.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PassengerSeat (
    var seatNumber: Int = 0,
    var decker: Int = 0
) : Parcelable
