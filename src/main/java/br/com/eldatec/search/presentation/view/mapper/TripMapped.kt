/*
 * Holds one trip's display values, mostly preformatted strings, alongside the raw numeric price,
 * and derives a first-trip discounted price from that raw price with a flag saying whether the
 * discount applies.
 */
package br.com.eldatec.search.presentation.view.mapper

import br.com.eldatec.core.common.MoneyHelper
import br.com.eldatec.core.domain.DiscountFirstTrip
import br.com.eldatec.core.domain.Stop

data class TripMapped(
    var id: Long,
    var price: String,
    var companyPhoto: String,
    var dateTotalbus: String?,
    var priceInDouble: Double,
    var maxPrice: String,
    var priceFirstTripDiscount: String,
    var departureLocal: String,
    var departure: String,
    var type: String,
    var arrival: String,
    var arrivalLocal: String,
    var seatsAvailable: Int,
    var updated: Boolean = false,
    var etd: Long = 0,
    var back: String = "",
    var statusId:Int,
    var accessibility: Boolean = false,
    var tv : Boolean = false,
    var usb: Boolean = false,
    var wifi: Boolean = false,
    var selected: Boolean = false,
    var duration: String,
    var showMax: Boolean = false,
    var stops: ArrayList<Stop>? = arrayListOf<Stop>(),
    var hasFirstTripDiscount: Boolean = false,
) {

    // "V" subtracts a fixed amount from the price, "P" subtracts a percentage of it
    fun applyFirstTripDiscount(value: DiscountFirstTrip) {
        // Any other typeValue matches no branch, so priceFirstTripDiscount and
        // hasFirstTripDiscount keep their current values.
        when {
            value.typeValue == "V" -> {
                val result = priceInDouble - value.value
                priceFirstTripDiscount = MoneyHelper.money(result)
                // The flag tests the remaining price: price 50 with value 60 gives result -10 and
                // false, though the formatted string is still set.
                hasFirstTripDiscount = result > 0.0
            }
            value.typeValue == "P" -> {
                val result = ((priceInDouble * value.value)/100)
                priceFirstTripDiscount = MoneyHelper.money(priceInDouble - result)
                // The flag tests the discount amount instead: price 100 with value 10 gives result
                // 10, a formatted 90 and true.
                hasFirstTripDiscount = result > 0.0
            }
        }
    }
}
