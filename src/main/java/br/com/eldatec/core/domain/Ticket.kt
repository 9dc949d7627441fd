/*
 * Plain mutable record of one passenger's ticket, with dates as Long values and nullable
 * connection seat and decker.
 */
package br.com.eldatec.core.domain

/**
 * back_2 adds 7200000 ms to arrivalDate, so dates are in milliseconds; an arrivalDate of 1000
 * yields 7201000.
 */
data class Ticket(
    var id: Long,
    var arrivalCity: String,
    var arrivalDate: Long,
    var departureCity: String,
    var code: String,
    var lat: Double,
    var lng: Double,
    var locator: String? = "",
    var obs: String,
    var plate: String,
    var seat: Int,
    var decker: Int,
    var departureDate: Long,
    var arrivalAddress: String,
    var departureAddressName: String,
    var arrivalAddressName: String,
    var departureAddress: String,
    var passengerId: Long,
    var name: String,
    var back: String,
    var seatConnection: Int?,
    var deckerConnection: Int?,
    var imageId: Long? = 0
) {

    // Two hours after the arrival date
    val back_2: Long get() { return arrivalDate + 7200000 }
}
