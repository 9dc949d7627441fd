/*
 * Carries one trip's formatted display strings plus its raw price; applyFirstTripDiscount rewrites
 * the first-trip label and flag from priceInDouble, so that field must hold the unformatted ticket
 * value.
 */
package br.com.eldatec.home.presentation.view.mapper

import br.com.eldatec.core.common.MoneyHelper
import br.com.eldatec.core.domain.DiscountFirstTrip

data class FeatureMapped(
    var id: Long,
    var priceFirstTripDiscount: String,
    var priceInDouble: Double,
    var hasFirstTripDiscount: Boolean = false,
    var departure: String? = "",
    var departureId: Long = 0,
    var updated:Boolean = false,
    var arrival: String? = "",
    var arrivalId: Long = 0,
    var date: String = "",
    var etd: Long = 0,
    var back: String = "",
    var oldPrice: String = "",
    var price: String = "",
    var seats: String = "",
    var statusId: Int
) {
    fun applyFirstTripDiscount(value: DiscountFirstTrip){
        // Fixed amount: a price of 100 with value 20 gives money(80); the flag is set only if the
        // result stays above zero.
        if(value.typeValue == "V") {
            var newValue = priceInDouble - value.value
            priceFirstTripDiscount = "Primeira viagem: ${MoneyHelper.money(newValue)}"
            hasFirstTripDiscount = newValue > 0
        }
        else if(value.typeValue == "P"){
            // Percentage: value 10 on a price of 100 removes 10, showing money(90). Any other type
            // code changes nothing.
            var percValue = priceInDouble * value.value / 100
            priceFirstTripDiscount = "Primeira viagem: ${MoneyHelper.money(priceInDouble - percValue)}"
            hasFirstTripDiscount = percValue > 0
        }
    }

}
