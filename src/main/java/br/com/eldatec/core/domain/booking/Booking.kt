/*
 * Bundles a booking request: depart and return trip ids, passengers, coupon, credit use and seats.
 */
package br.com.eldatec.core.domain.booking

/**
 * Only departTripId, passengers and bookingSeats lack defaults, so callers must supply them.
 */
data class Booking(
    var departTripId: Long,
    var returnTripId: Long? = null,
    var passengers: LongArray,
    var coupon: String? = null,
    var useCredits: Boolean = false,
    var bookingSeats: List<BookingSeat>
)
