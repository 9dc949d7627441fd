/*
 * Wraps a Passenger with a seat number and decker for departure, return and each one's connection.
 */
package br.com.eldatec.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Only passenger lacks a default and must be supplied; all seats and deckers start at zero.
 */
@Parcelize
data class PassengerSelected (
    var passenger: Passenger,
    var seatNumberDepart: Int = 0,
    var seatNumberReturn: Int = 0,
    var seatNumberDepartConnection: Int = 0,
    var seatNumberReturnConnection: Int = 0,
    var deckerDepart: Int = 0,
    var deckerReturn: Int = 0,
    var deckerDepartConnection: Int = 0,
    var deckerReturnConnection: Int = 0,
    var selected: Boolean = false
) : Parcelable
