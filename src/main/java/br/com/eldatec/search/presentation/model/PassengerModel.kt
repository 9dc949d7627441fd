/*
 * Handles the logged user's passengers. get, delete and add read the token from SharedPref, await
 * one API call and map its status to a BaseCommand; a thrown failure posts Error. Without a token
 * they return an event that never receives a value. getAlerts registers a Firestore snapshot
 * listener that is never removed, so its event posts again on each change to the alerts
 * collection.
 */
package br.com.eldatec.search.presentation.model

import br.com.eldatec.core.api.IApi
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.Alert
import br.com.eldatec.search.presentation.model.outcomming.PostPassenger
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import timber.log.Timber

/**
 * Passengers of the logged user through the API; the passenger alerts come from Firestore.
 */
class PassengerModel(
    val api: IApi,
    val sharedPref: SharedPref,
    val gson: Gson
) : IPassengerModel {

    companion object {
        const val ALERTS = "alerts"
    }

    override suspend fun get(): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        val token = sharedPref.getString("TOKEN") ?: return result
        try {
            val response = api.getPassengers(token).await()
            when (response.code()) {
                200 -> {
                    // A 200 with no body posts nothing at all.
                    response.body()?.let { result.postValue(BaseCommand.Success(it)) }
                }
                204 -> result.postValue(BaseCommand.NoContent())
                // Any code other than 200, 204 and 401 becomes BadRequest; Error is posted only
                // for thrown failures.
                401 -> result.postValue(BaseCommand.Unauthorized())
                else -> result.postValue(BaseCommand.BadRequest())
            }
        } catch (e: Exception) {
            Timber.e(e)
            result.postValue(BaseCommand.Error())
        }
        return result
    }

    override suspend fun delete(id: Long): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        val token = sharedPref.getString("TOKEN") ?: return result
        try {
            val response = api.deletePassenger(token, id).await()
            // A passenger already on a booking cannot be deleted and comes back as an error.
            if (response.isSuccessful) {
                // isSuccessful covers every code from 200 to 299, so a 204 also counts; the
                // payload is just true.
                result.postValue(BaseCommand.Success(true))
            } else {
                result.postValue(BaseCommand.BadRequest())
            }
        } catch (e: Exception) {
            Timber.e(e)
            result.postValue(BaseCommand.Error())
        }
        return result
    }

    override fun getAlerts(): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        FirebaseFirestore.getInstance().collection(ALERTS).addSnapshotListener { value, error ->
            if (error == null) {
                // Only the first document is read; an empty collection posts NoContent.
                value?.documents?.let { list ->
                    list.firstOrNull()?.let {
                        // The document map goes through JSON so Gson can build an Alert from it.
                        result.postValue(BaseCommand.Success(gson.fromJson(gson.toJson(it.data), Alert::class.java)))
                    } ?: result.postValue(BaseCommand.NoContent())
                }
            } else {
                // An error without a message posts nothing.
                error.message?.let {
                    result.postValue(BaseCommand.Exception(it))
                }
            }
        }
        return result
    }

    override suspend fun add(data: PostPassenger): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        val token = sharedPref.getString("TOKEN") ?: return result
        try {
            val response = api.addPassenger(token, data).await()
            // The saved passenger comes back with its id.
            val passenger = response.body()
            // Only a 200 with a body succeeds; a 201, any other code or an empty body posts
            // BadRequest.
            if (response.code() == 200 && passenger != null) {
                result.postValue(BaseCommand.Success(passenger))
            } else {
                result.postValue(BaseCommand.BadRequest())
            }
        } catch (e: Exception) {
            Timber.e(e)
            result.postValue(BaseCommand.Error())
        }
        return result
    }
}
