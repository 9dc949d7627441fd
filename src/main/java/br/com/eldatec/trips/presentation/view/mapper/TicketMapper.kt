/*
 * Turns bought trips into per-passenger Ticket records, then formats a single Ticket into a
 * display-ready TicketMapped. normalize flattens each booking by passenger, copying trip, stop and
 * bus fields into every ticket so each one stands alone. map formats dates and hours for the
 * screen and turns the numeric seat and deck into text. Both mappers keep no state, so they can be
 * called in any order and from any caller.
 */
package br.com.eldatec.trips.presentation.view.mapper

import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.remove24hrs
import br.com.eldatec.core.domain.Ticket
import br.com.eldatec.core.domain.TripBought

object TicketMapper {

    /**
     * One ticket per passenger of each booking, in the bookings' order.
     */
    fun normalize(items: ArrayList<TripBought>): ArrayList<Ticket> {
        // Starts empty, so an empty booking list or bookings without passengers give an empty
        // result.
        val tickets = ArrayList<Ticket>()
        items.forEach { booking ->
            with(booking.trip) {
                // The return leaves two hours after the arrival, written as on the suggested trips.
                val back = "Volta: ${DateHelper.format(getBack(), "EEEE', 'dd' de 'MMM")}, ${DateHelper.format(getBack(), "kk:mm")}"
                // The return text above is built once per booking and shared by all its
                // passengers. Every passenger becomes a ticket with the same booking id and code,
                // so a booking with three passengers yields three tickets with equal id that
                // differ by passengerId, locator and seat.
                booking.passengers.forEach { passenger ->
                    tickets.add(
                        Ticket(
                            id = booking.id,
                            arrivalCity = arrival.city.name,
                            arrivalDate = eta,
                            departureCity = departure.city.name,
                            code = booking.bookingCode,
                            // Tapping the departure address navigates to where the bus leaves.
                            lat = departure.latitude,
                            lng = departure.longitude,
                            locator = passenger.locator,
                            obs = booking.obs,
                            plate = bus.licensePlate,
                            seat = passenger.seatNumber,
                            decker = passenger.decker,
                            departureDate = etd,
                            arrivalAddress = arrival.address,
                            departureAddressName = departure.name,
                            arrivalAddressName = arrival.name,
                            departureAddress = departure.address,
                            passengerId = passenger.passengerId,
                            name = passenger.name,
                            back = back,
                            seatConnection = passenger.seatNumberConnection,
                            deckerConnection = passenger.deckerConnection,
                            imageId = busCompanyId
                        )
                    )
                }
            }
        }
        return tickets
    }

    /**
     * Departure and arrival are formatted separately with the same patterns, so a trip that
     * crosses midnight shows two different dates. The "kk" hour text of each is then passed
     * through remove24hrs.
     */
    fun map(ticket: Ticket) = with(ticket) {
        // seat and decker become text through toString, so a seat of 0 reaches the screen as "0"
        // and is not blanked here.
        TicketMapped(
            id = id,
            passengerId = passengerId,
            departureDate = DateHelper.format(departureDate, "EEEE', 'dd' de 'MMM"),
            arrivalDate = DateHelper.format(arrivalDate, "EEEE', 'dd' de 'MMM"),
            departureHour = DateHelper.format(departureDate, "kk:mm").remove24hrs(),
            arrivalHour = DateHelper.format(arrivalDate, "kk:mm").remove24hrs(),
            departureAddress = departureAddress,
            arrivalAddress = arrivalAddress,
            departureAddressName = departureAddressName,
            arrivalAddressName = arrivalAddressName,
            locator = locator,
            // "0" means no seat was chosen.
            seat = seat.toString(),
            back = back,
            decker = decker.toString(),
            lat = lat,
            lng = lng,
            code = code,
            name = name,
            departureCity = departureCity,
            arrivalCity = arrivalCity,
            plate = plate,
            imageId = imageId
        )
    }
}
