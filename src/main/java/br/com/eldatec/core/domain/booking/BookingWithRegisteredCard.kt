/*
 * Booking paid with a stored payment method, a billing address and an installment count.
 */
package br.com.eldatec.core.domain.booking

data class BookingWithRegisteredCard(
    var customerPaymentMethodId: String,
    var bookingDataRequest: Booking,
    var billingAddress: BookingAddress,
    var installments: Int
)
