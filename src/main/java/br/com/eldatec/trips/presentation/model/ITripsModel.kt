package br.com.eldatec.trips.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent

/**
 * The user's bookings, group suggestions and bus tracking; each result arrives later as an event.
 */
interface ITripsModel {

    fun getTripsUpcomming(uid: String): SingleLiveEvent<BaseCommand>

    fun getTripsFinished(uid: String): SingleLiveEvent<BaseCommand>

    fun getGroups(uid: String, userId: Long): SingleLiveEvent<BaseCommand>

    fun getByCode(uid: String, code: String): SingleLiveEvent<BaseCommand>

    fun getByTripId(tripId: Long): SingleLiveEvent<BaseCommand>

    fun getCancelMessage(): SingleLiveEvent<String>

    suspend fun cancel(code: String): SingleLiveEvent<BaseCommand>

    suspend fun refund(code: String): SingleLiveEvent<BaseCommand>
}
