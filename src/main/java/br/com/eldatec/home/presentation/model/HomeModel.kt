package br.com.eldatec.home.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.domain.Recent
import br.com.eldatec.core.domain.Settings
import br.com.eldatec.core.domain.Status
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.core.domain.TripBought
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.gson.Gson
import org.threeten.bp.Instant

/**
 * Reads the home tab's data from Firestore and reports results as BaseCommand events.
 */
class HomeModel constructor(val gson: Gson) : IHomeModel {

    override fun settings(): SingleLiveEvent<BaseCommand> {
        val success = SingleLiveEvent<BaseCommand>()
        // The first document of the collection holds the app settings.
        read<Settings>(FirebaseFirestore.getInstance().collection(SETTINGS), success) {
            BaseCommand.Success(it.first())
        }
        return success
    }

    override fun last(uid: String): SingleLiveEvent<BaseCommand> {
        val success = SingleLiveEvent<BaseCommand>()
        read<TripBought>(FirebaseFirestore.getInstance().collection(BOOKINGS).whereEqualTo(UID_FIREBASE, uid), success) { list ->
            // The next trip is the one departing soonest that is still ahead and neither cancelled
            // nor finished.
            val now = Instant.now().toEpochMilli()
            val next = list.filter { it.trip.etd > now && it.statusId !in CLOSED }.minByOrNull { it.trip.etd }
            if (next == null) BaseCommand.NoContent() else BaseCommand.Success(next)
        }
        return success
    }

    override fun getRecent(uid: String): SingleLiveEvent<BaseCommand> {
        val success = SingleLiveEvent<BaseCommand>()
        // Newest search first.
        read<Recent>(recentOf(uid).orderBy(CREATE_AT, Query.Direction.DESCENDING), success) {
            BaseCommand.Success(it)
        }
        return success
    }

    override fun salesForUser(cityId: Long): SingleLiveEvent<BaseCommand> {
        val success = SingleLiveEvent<BaseCommand>()
        read<Trip>(FirebaseFirestore.getInstance().collection(SALES), success) { list ->
            // Only the trips leaving from the given city; none of them counts as no content.
            val fromCity = list.filter { it.departure.cityId == cityId }
            if (fromCity.isEmpty()) BaseCommand.NoContent() else BaseCommand.Success(fromCity)
        }
        return success
    }

    override fun sales(): SingleLiveEvent<BaseCommand> {
        val success = SingleLiveEvent<BaseCommand>()
        read<Trip>(FirebaseFirestore.getInstance().collection(SALES), success) {
            BaseCommand.Success(it)
        }
        return success
    }

    override fun addRecent(uid: String?, recent: Recent) {
        if (uid != null) {
            recentOf(uid).add(recent)
        } else {
            FirebaseFirestore.getInstance().collection(RECENT).add(recent)
        }
    }

    private fun recentOf(uid: String) =
        FirebaseFirestore.getInstance().collection(USERS).document(uid).collection(RECENT)

    /**
     * Listens to the query and maps every document to T. An empty result posts NoContent, any
     * other result posts what handle makes of the list. Like FindModel, the listener stays
     * registered, so the event may post again on every change.
     */
    private inline fun <reified T> read(
        query: Query,
        success: SingleLiveEvent<BaseCommand>,
        crossinline handle: (List<T>) -> BaseCommand
    ) {
        query.addSnapshotListener { value, error ->
            if (error == null) {
                value?.documents?.let { list ->
                    if (list.isEmpty()) {
                        success.postValue(BaseCommand.NoContent())
                    } else {
                        // Each document map goes through JSON so Gson can build a T from it.
                        success.postValue(handle(list.map { gson.fromJson(gson.toJson(it.data), T::class.java) }))
                    }
                }
            } else {
                error.message?.let {
                    success.postValue(BaseCommand.Exception(it))
                }
            }
        }
    }

    companion object {
        const val SETTINGS = "settings"
        const val SALES = "sales"
        const val USERS = "users"
        const val RECENT = "recent"
        const val BOOKINGS = "bookings"
        const val UID_FIREBASE = "uidFirebase"
        const val CREATE_AT = "createAt"
        val CLOSED = listOf(Status.CANCELADA.id, Status.CANCELADA_CLIENTE.id, Status.FINALIZADA.id)
    }
}
