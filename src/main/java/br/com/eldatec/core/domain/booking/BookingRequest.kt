/*
 * Pairs the booking being requested with the payment data that goes with it.
 */
package br.com.eldatec.core.domain.booking

data class BookingRequest(
    var bookingDataRequest: Booking,
    var paymentData: PaymentData
)
