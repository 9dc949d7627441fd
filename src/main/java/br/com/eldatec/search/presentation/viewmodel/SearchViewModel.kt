/*
 * Drives a trip search screen: searchTrip asks the search model for trips and publishes the
 * outcome into the LiveData fields below, while a NoContent outcome raises findIntegration, which
 * callers can answer by running find against the remote repository. Two lookups turn departure and
 * arrival ids into city names, and the local user and settings are read synchronously. All screen
 * state passes through these fields via postValue. Clearing the ViewModel clears the find model.
 */
package br.com.eldatec.search.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.eldatec.R
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.City
import br.com.eldatec.core.domain.Settings
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.core.domain.User
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.data.IRemoteRepository
import br.com.eldatec.home.presentation.model.IFindModel
import br.com.eldatec.search.presentation.model.IBookingModel
import br.com.eldatec.search.presentation.model.ISearchModel

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.collect

class SearchViewModel @Inject constructor(
    val model: ISearchModel,
    val repository: Repository,
    val bookingModel: IBookingModel,
    val findModel: IFindModel,
    val remoteRepository: IRemoteRepository
): ViewModel() {

    val noContent = MutableLiveData<Boolean>()
    /**
     * Typed Any because it receives either a message string or a string resource id.
     */
    val error = MutableLiveData<Any>()
    val found = MutableLiveData<List<Trip>>()
    val showLoader = MutableLiveData<Boolean>()
    val findIntegration = MutableLiveData<Boolean>()
    val foundFromIntegration = MutableLiveData<Boolean>()
    val hasFirstTripDiscount = MutableLiveData<Boolean>()
    val firstTripDiscountValue = MutableLiveData<Double>()
    val cityDepartFound = MutableLiveData<String>()
    val cityArrivalFound = MutableLiveData<String>()

    fun searchTrip(owner: LifecycleOwner, departureId: Long, arrivalId: Long, date: String) {
        viewModelScope.launch {
            // Each call registers a fresh observer tied to owner's lifecycle, so repeated calls
            // stack observers.
            model.searchTrip(departureId, arrivalId, date).observe(owner) {
                when(it) {
                    is BaseCommand.Success -> {
                        // Unchecked cast: Success is assumed to carry a list of trips here.
                        found.postValue(it.any as List<Trip>)
                    }
                    is BaseCommand.Exception -> {
                        error.postValue(it.toString())
                    }
                    is BaseCommand.NoContent -> {
                        // No local result is not treated as an error; it turns on the loader and
                        // requests the integration search instead.
                        showLoader.postValue(true)
                        findIntegration.postValue(true)
                    }
                    else -> {
                        // Posts an Int resource id, unlike the string posted for exceptions.
                        error.postValue(R.string.error_unknown)
                    }
                }
            }
        }
    }

    fun getLocalUser(): User? {
        // Blocks the calling thread until the repository yields its first user, or null if none.
        return runBlocking {
            repository.getUser().firstOrNull()
        }
    }

    @Throws(InterruptedException::class)
    fun getLocalSettings(): Settings? {
        return runBlocking {
            repository.getSettings().firstOrNull()
        }
    }

    fun getDepartCityById(owner: LifecycleOwner, id: Long) {
        viewModelScope.launch {
            findModel.getCity(id).observe(owner) {
                if (it is BaseCommand.Success) {
                    cityDepartFound.postValue((it.any as City).name)
                }
            }
        }
    }

    fun getArrivalCityById(owner: LifecycleOwner, id: Long) {
        viewModelScope.launch {
            findModel.getCity(id).observe(owner) {
                if (it is BaseCommand.Success) {
                    cityArrivalFound.postValue((it.any as City).name)
                }
            }
        }
    }

    /**
     * Only flags are posted: a non-null result sets foundFromIntegration and a failure sets
     * noContent; the trips themselves are not published.
     */
    fun find(departureId: Long, arrivalId: Long, date: String) {
        viewModelScope.launch {
            remoteRepository.searchTrip(departureId, arrivalId, date).collect {
                if(it.getOrNull() != null) {
                    foundFromIntegration.postValue(true)
                }
                if(it.exceptionOrNull() != null) {
                    noContent.postValue(true)
                }
            }
        }
    }

    override fun onCleared() {
        findModel.clear()
    }
}
