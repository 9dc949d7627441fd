/*
 * Booking-screen lookups, each suspending on the API and returning an event with one BaseCommand:
 * trips by id or key, the user's discount and a coupon check.
 */
package br.com.eldatec.search.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent

interface IBookingModel {
    suspend fun getTrip(id: Long): SingleLiveEvent<BaseCommand>

    suspend fun getTripTotalBus(key: String): SingleLiveEvent<BaseCommand>

    /**
     * A tripIdReturn of 0 means a one-way booking.
     */
    suspend fun checkMyDiscount(tripIdDepart: Long, tripIdReturn: Long, passengers: Int): SingleLiveEvent<BaseCommand>

    suspend fun checkCoupon(code: String, departureId: Long, returnId: Long): SingleLiveEvent<BaseCommand>
}
