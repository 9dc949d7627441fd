/*
 * Groups card data, id, billing address and optional phone and cpf; every property has a default.
 */
package br.com.eldatec.core.domain

import br.com.eldatec.core.domain.booking.BookingAddress

data class Payment(
    var cardData: CardData = CardData(),
    var id: String = "",
    var billingAddress: BookingAddress = BookingAddress(),
    var phone: String? = null,
    var cpf: String? = null
)
