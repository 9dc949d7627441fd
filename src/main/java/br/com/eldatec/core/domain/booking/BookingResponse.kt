/*
 * Result of a booking call, with a booking, an optional error and a coupon code, each defaulted.
 */
package br.com.eldatec.core.domain.booking

import br.com.eldatec.core.domain.Error

data class BookingResponse(
    var booking: BookingInternal = BookingInternal(),
    var error : Error? = null,
    var codeCoupon: String = ""
)
