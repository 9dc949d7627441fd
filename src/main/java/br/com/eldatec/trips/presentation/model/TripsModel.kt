package br.com.eldatec.trips.presentation.model

import br.com.eldatec.core.api.IApi
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.AppSettings
import br.com.eldatec.core.domain.Group
import br.com.eldatec.core.domain.Status
import br.com.eldatec.core.domain.Tracking
import br.com.eldatec.core.domain.TripBought
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.gson.Gson
import timber.log.Timber

/**
 * Bookings, groups, tracking and settings come from Firestore; cancelling and refunding go to the
 * API with the stored token.
 */
class TripsModel(
    val gson: Gson,
    val api: IApi,
    val sharedPref: SharedPref
) : ITripsModel {

    override fun getTripsUpcomming(uid: String): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        read<TripBought>(bookings(uid), result) { list ->
            // Cancelled and finished bookings belong to the finished tab; the rest come soonest
            // first.
            val upcomming = list.filter { it.statusId !in CLOSED }.sortedBy { it.trip.etd }
            if (upcomming.isEmpty()) BaseCommand.NoContent() else BaseCommand.Success(ArrayList(upcomming))
        }
        return result
    }

    override fun getTripsFinished(uid: String): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        // Every booking, latest departure first; the view model keeps the closed ones.
        read<TripBought>(bookings(uid), result) { list ->
            BaseCommand.Success(ArrayList(list.sortedByDescending { it.trip.etd }))
        }
        return result
    }

    override fun getGroups(uid: String, userId: Long): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        read<Group>(FirebaseFirestore.getInstance().collection(GROUPS).whereEqualTo(USER_ID, userId), result) {
            BaseCommand.Success(ArrayList(it))
        }
        return result
    }

    override fun getByCode(uid: String, code: String): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        // A round trip shares one code, so the going booking comes first and the return after it.
        read<TripBought>(bookings(uid).whereEqualTo(BOOKING_CODE, code), result) { list ->
            BaseCommand.Success(ArrayList(list.sortedBy { it.trip.etd }))
        }
        return result
    }

    override fun getByTripId(tripId: Long): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        // The latest position among the points still being tracked; none means no tracking.
        read<Tracking>(FirebaseFirestore.getInstance().collection(TRACKING).whereEqualTo(TRIP_ID, tripId), result) { list ->
            val last = list.filter { it.tracking }.maxByOrNull { it.datetime }
            if (last == null) BaseCommand.NoContent() else BaseCommand.Success(last)
        }
        return result
    }

    override fun getCancelMessage(): SingleLiveEvent<String> {
        val result = SingleLiveEvent<String>()
        // The message is a field of the first settings document; a failed or empty read posts
        // nothing.
        FirebaseFirestore.getInstance().collection(SETTINGS).addSnapshotListener { value, _ ->
            value?.documents?.firstOrNull()?.let {
                val settings = gson.fromJson(gson.toJson(it.data), AppSettings::class.java)
                result.postValue(settings.cancellationMessage)
            }
        }
        return result
    }

    override suspend fun cancel(code: String): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        // Without a stored token nothing is sent and nothing is posted.
        val token = sharedPref.getString("TOKEN") ?: return result
        try {
            val response = api.cancelBooking(token, code).await()
            when (response.code()) {
                200 -> result.postValue(BaseCommand.Success(true))
                // The going or return trip is not confirmed yet.
                406 -> result.postValue(BaseCommand.NotAcceptable())
                else -> result.postValue(failure(response.errorBody()?.string()))
            }
        } catch (e: Exception) {
            Timber.e(e)
            result.postValue(BaseCommand.Error())
        }
        return result
    }

    override suspend fun refund(code: String): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        val token = sharedPref.getString("TOKEN") ?: return result
        try {
            val response = api.refundBooking(token, code).await()
            when (response.code()) {
                200 -> result.postValue(BaseCommand.Success(true))
                // The API says in its answer why the refund is refused.
                406 -> result.postValue(BaseCommand.NotAcceptableWithMsg(response.errorBody()?.string() ?: ""))
                else -> result.postValue(failure(response.errorBody()?.string()))
            }
        } catch (e: Exception) {
            Timber.e(e)
            result.postValue(BaseCommand.Error())
        }
        return result
    }

    /**
     * An error answer with a text is shown as is; without one the caller's generic message applies.
     */
    private fun failure(text: String?): BaseCommand =
        if (text.isNullOrEmpty()) BaseCommand.Error() else BaseCommand.Exception(text)

    private fun bookings(uid: String) =
        FirebaseFirestore.getInstance().collection(BOOKINGS).whereEqualTo(UID_FIREBASE, uid)

    /**
     * Listens to the query and maps every document to T. An empty result posts NoContent, any
     * other result posts what handle makes of the list. The listener stays registered, so the
     * event posts again on every change.
     */
    private inline fun <reified T> read(
        query: Query,
        result: SingleLiveEvent<BaseCommand>,
        crossinline handle: (List<T>) -> BaseCommand
    ) {
        query.addSnapshotListener { value, error ->
            if (error == null) {
                value?.documents?.let { list ->
                    if (list.isEmpty()) {
                        result.postValue(BaseCommand.NoContent())
                    } else {
                        // Each document map goes through JSON so Gson can build a T from it.
                        result.postValue(handle(list.map { gson.fromJson(gson.toJson(it.data), T::class.java) }))
                    }
                }
            } else {
                error.message?.let {
                    result.postValue(BaseCommand.Exception(it))
                }
            }
        }
    }

    companion object {
        const val BOOKINGS = "bookings"
        const val GROUPS = "groups"
        const val TRACKING = "tracking"
        const val SETTINGS = "settings"
        const val UID_FIREBASE = "uidFirebase"
        const val BOOKING_CODE = "bookingCode"
        const val USER_ID = "userId"
        const val TRIP_ID = "tripId"
        val CLOSED = listOf(Status.CANCELADA.id, Status.CANCELADA_CLIENTE.id, Status.FINALIZADA.id)
    }
}
