/*
 * Converts a Trip into a FeatureMapped of formatted money, date and seat text. map always starts
 * with a zero first-trip label and a false flag; applyDiscount later fetches the discount for the
 * etd and overwrites those fields in place.
 */
package br.com.eldatec.home.presentation.view.mapper

import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.DiscountHelper
import br.com.eldatec.core.common.MoneyHelper
import br.com.eldatec.core.domain.Trip

object FeatureMapper {
    fun map(trip: Trip) = with(trip) {
        FeatureMapped(
            id = id,
            statusId = statusId,
            departureId = departure.cityId,
            arrivalId = arrival.cityId,
            price = MoneyHelper.money(ticketValue),
            oldPrice = MoneyHelper.money(maxTicketValue),
            priceFirstTripDiscount = "Primeira viagem: ${MoneyHelper.money(0.0)}",
            priceInDouble = ticketValue,
            hasFirstTripDiscount = false,
            date = "${DateHelper.format(etd, "EEEE\', \'dd\' de \'MMM")}, ${DateHelper.format(etd, "kk:mm")}",
            etd = etd,
            back = "Volta: ${DateHelper.format(back, "EEEE\', \'dd\' de \'MMM")}, ${DateHelper.format(back, "kk:mm")}",
            departure = departure.city.name,
            arrival = arrival.city.name,
            seats = handleSeats(seatsAvailable)
        )
    }

    fun handleSeats(seats: Int): String{
        return when {
            // Zero or negative counts also take this branch, e.g. 0 gives "0 vagas disponíveis",
            // while 15 gives "Poucas vagas".
            seats <= 10 -> "$seats vagas disponíveis"
            (seats in 11..19) -> "Poucas vagas"
            seats >= 20 -> "Vagas disponíveis"
            else -> ""
        }
    }

    fun applyDiscount(discountHelper: DiscountHelper, etd: Long, mapped: FeatureMapped, updated: (Boolean, FeatureMapped) -> Unit){
        // Each time this callback runs, the item is marked updated, but the caller is notified
        // only when the discount produced a positive result.
        discountHelper.getFirstTripDiscount(etd) {
            mapped.applyFirstTripDiscount(it)
            mapped.updated = true
            if(mapped.hasFirstTripDiscount) updated(true, mapped)
        }
    }
}
