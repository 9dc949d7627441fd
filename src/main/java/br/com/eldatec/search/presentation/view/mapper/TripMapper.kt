/*
 * Converts a domain Trip into the TripMapped model used by the search list. Times are formatted
 * with the "kk:mm" pattern and passed through remove24hrs, and a hours-only duration and a
 * return-date label are built. When the trip has stops, map hands the departure and arrival fields
 * to TripStopHelper.organize to fill in stops. applyDiscount is a separate, later step: it asks
 * DiscountHelper for a first-trip discount and reports back through a callback.
 */
package br.com.eldatec.search.presentation.view.mapper

import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.DiscountHelper
import br.com.eldatec.core.common.MoneyHelper
import br.com.eldatec.core.common.TripStopHelper
import br.com.eldatec.core.common.remove24hrs
import br.com.eldatec.core.domain.Stop
import br.com.eldatec.core.domain.Trip
import java.util.concurrent.TimeUnit

/**
 * Turns a domain Trip into the TripMapped shown on the search list. Prices become display strings,
 * and the raw ticketValue is kept in priceInDouble.
 */
object TripMapper {

    fun map(trip: Trip): TripMapped {
        // Duration uses TimeUnit.toHours, which truncates: eta minus etd of 9,000,000 ms (2.5 h)
        // becomes "2h". The "kk" pattern gives hours 1 to 24, so midnight is formatted as "24"
        // before remove24hrs is applied.
        return TripMapped(
            id = trip.id,
            companyPhoto = "${trip.bus.busCompany.id}.jpeg",
            maxPrice = MoneyHelper.money(trip.maxTicketValue),
            price = MoneyHelper.money(trip.ticketValue),
            priceInDouble = trip.ticketValue,
            dateTotalbus = trip.dateTotalbus,
            priceFirstTripDiscount = MoneyHelper.money(0.0),
            departureLocal = trip.departure.name,
            departure = DateHelper.format(trip.etd, "kk:mm").remove24hrs(),
            type = trip.bus.busType.name,
            arrival = DateHelper.format(trip.eta, "kk:mm").remove24hrs(),
            arrivalLocal = trip.arrival.name,
            showMax = isGreater(trip),
            seatsAvailable = trip.seatsAvailable,
            statusId = trip.statusId,
            etd = trip.etd,
            accessibility = trip.bus.accessibility,
            tv = trip.bus.tv,
            usb = trip.bus.usb,
            selected = trip.selected,
            duration = "${TimeUnit.MILLISECONDS.toHours(trip.eta - trip.etd)}h",
            back = "Volta: ".plus(DateHelper.format(trip.back, "EEEE', 'dd' de 'MMM")).plus(", ").plus(DateHelper.format(trip.back, "kk:mm")),
            wifi = trip.bus.wifi
        ).apply {
            // stops is only assigned when tripsStop is non-null, so trips without stop data keep
            // whatever default TripMapped gives it.
            trip.tripsStop?.let {
                this.stops = TripStopHelper.organize(
                    it as ArrayList<Stop>,
                    tripId = trip.id,
                    originName = trip.departure.name,
                    originId = trip.departure.id,
                    originAddress = trip.departure.address,
                    originCity = trip.departure.city,
                    originLatitude = trip.departure.latitude,
                    originLongitude = trip.departure.longitude,
                    originTime = trip.etd,
                    destinationId = trip.arrival.id,
                    destinationName = trip.arrival.name,
                    destinationAddress = trip.arrival.address,
                    destinationCity = trip.arrival.city,
                    destinationLatitude = trip.arrival.latitude,
                    destinationLongitude = trip.arrival.longitude,
                    destinationTime = trip.eta
                )
            }
        }
    }

    /**
     * priceFirstTripDiscount leaves map as money(0.0), so this call is what changes the mapped
     * trip when a discount exists.
     */
    fun applyDiscount(discountHelper: DiscountHelper, etd: Long, mapped: TripMapped, updated: (Boolean, TripMapped) -> Unit) {
        // The discount arrives through a callback, so mapped is changed in place whenever
        // DiscountHelper answers, not necessarily before this method returns.
        discountHelper.getFirstTripDiscount(etd) { discount ->
            mapped.applyFirstTripDiscount(discount)
            // The flag is set whether or not a discount was found, but the caller only hears about
            // trips where hasFirstTripDiscount is true. With no discount, no callback is made, and
            // the Boolean passed is always true.
            mapped.updated = true

            if (mapped.hasFirstTripDiscount) {
                updated(true, mapped)
            }
        }
    }

    /**
     * The comparison is strict, so a max price equal to the ticket price is not shown.
     */
    private fun isGreater(trip: Trip): Boolean = trip.maxTicketValue > trip.ticketValue

}
