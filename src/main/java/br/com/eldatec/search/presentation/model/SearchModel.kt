package br.com.eldatec.search.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.domain.Trip
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson

/**
 * Reads trips from Firestore and reports results as BaseCommand events.
 */
class SearchModel(val gson: Gson) : ISearchModel {

    companion object {
        const val TRIPS = "trips"
        const val DEPARTURE_CITY = "departure.cityId"
        const val ARRIVAL_CITY = "arrival.cityId"
        const val ETD = "etd"
        const val DAY = 86400000L
    }

    override fun searchTrip(departureId: Long, arrivalId: Long, date: String): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        // The day runs from its midnight to the next one, so "05/03/24" takes every departure on
        // March 5th.
        val start = DateHelper.formatToLong(date, "dd/MM/yy")

        // The listener stays registered, so trips added later (e.g. by the integration search)
        // post the list again.
        FirebaseFirestore.getInstance().collection(TRIPS)
            .whereEqualTo(DEPARTURE_CITY, departureId)
            .whereEqualTo(ARRIVAL_CITY, arrivalId)
            .whereGreaterThanOrEqualTo(ETD, start)
            .whereLessThan(ETD, start + DAY)
            .orderBy(ETD)
            .addSnapshotListener { value, error ->
                if (error == null) {
                    // A null snapshot posts nothing, and an empty one posts NoContent.
                    value?.documents?.let { list ->
                        if (list.isEmpty()) {
                            result.postValue(BaseCommand.NoContent())
                        } else {
                            val trips = ArrayList<Trip>()
                            list.forEach {
                                // Each document map goes through JSON so Gson can build a Trip.
                                trips.add(gson.fromJson(gson.toJson(it.data), Trip::class.java))
                            }
                            result.postValue(BaseCommand.Success(trips))
                        }
                    }
                } else {
                    error.message?.let {
                        result.postValue(BaseCommand.Exception(it))
                    }
                }
            }

        return result
    }
}
