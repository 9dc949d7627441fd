/*
 * Backs a trip-details screen with LiveData fields that the UI observes. Each public method
 * launches a coroutine in viewModelScope and asks ITripsModel for a LiveData result. It observes
 * that result with the caller's LifecycleOwner and turns BaseCommand outcomes into field updates.
 * getTrip and getByCode first read the stored user from Repository. Failures from both cancel and
 * refund are posted to errorCanceled.
 */
package br.com.eldatec.trips.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.trips.presentation.model.ITripsModel

import javax.inject.Inject

import kotlinx.coroutines.launch

class TripDetailsViewModel @Inject constructor(
    val model: ITripsModel,
    val repository: Repository
) : ViewModel() {
    val refunded = MutableLiveData<Boolean>()
    val canceled = MutableLiveData<Boolean>()
    val errorCanceled = MutableLiveData<String>()
    val byPassengerValue = MutableLiveData<Double>()
    val returnValue = MutableLiveData<Double>()
    val totalValue = MutableLiveData<Double>()
    val hasNoReturn = MutableLiveData<Boolean>()
    val tickets = MutableLiveData<List<TripBought>>()
    val ticketsNoContent = MutableLiveData<Boolean>()
    val statusTrip = MutableLiveData<Int>()
    val cancellationMessage = MutableLiveData<String>()

    fun cancel(owner: LifecycleOwner, code: String) {
        viewModelScope.launch {
            // Every call registers another observer bound to owner, which stays active until that
            // owner's lifecycle ends.
            model.cancel(code).observe(owner) {
                // NotAcceptable gets a fixed message, and command types not listed here are
                // ignored.
                when (it) {
                    is BaseCommand.Success -> canceled.postValue(true)
                    is BaseCommand.Exception -> errorCanceled.postValue(it.text)
                    is BaseCommand.NotAcceptable -> errorCanceled.postValue("Não permitido cancelar esta reserva, ida e/ou volta ainda não foram confirmadas")
                    is BaseCommand.Error -> errorCanceled.postValue("Não foi possível cancelar, tente novamente")
                    else -> {}
                }
            }
        }
    }

    fun refund(owner: LifecycleOwner, code: String) {
        viewModelScope.launch {
            model.refund(code).observe(owner) {
                // Unlike cancel, refund shows the text carried by NotAcceptableWithMsg.
                when (it) {
                    is BaseCommand.Success -> refunded.postValue(true)
                    is BaseCommand.Exception -> errorCanceled.postValue(it.text)
                    is BaseCommand.NotAcceptableWithMsg -> errorCanceled.postValue(it.error)
                    is BaseCommand.Error -> errorCanceled.postValue("Não foi possível cancelar, tente novamente")
                    else -> {}
                }
            }
        }
    }

    fun getCancellationMessage(owner: LifecycleOwner) {
       viewModelScope.launch{
           // The message is passed through unchanged, and every emission overwrites the previous
           // one.
           model.getCancelMessage().observe(owner) {
               cancellationMessage.postValue(it)
           }
       }
    }

    fun getTrip(owner: LifecycleOwner, code: String) {
        viewModelScope.launch {
            // Only the first stored user is used; with no user, nothing is requested and no field
            // changes.
            repository.getUser().firstOrNull()?.let {
                model.getByCode(it.uidFirebase, code).observe(owner) {
                    // Only Success is handled; its payload is cast to a list of TripBought and
                    // summarized by loadTotals.
                    when (it) {
                        is BaseCommand.Success -> loadTotals(it.any as List<TripBought>)
                    }
                }
            }
        }
    }

    fun getByCode(owner: LifecycleOwner, code: String) {
        viewModelScope.launch {
            repository.getUser().firstOrNull()?.let {
                // Same lookup as getTrip, but the whole list is published to tickets instead of
                // totals.
                model.getByCode(it.uidFirebase, code).observe(owner) {
                    when (it) {
                        is BaseCommand.Success -> tickets.postValue(it.any as ArrayList<TripBought>)
                    }
                }
            }
        }
    }

    /**
     * Only the first booking in the list feeds the totals; an empty list posts nothing.
     */
    private fun loadTotals(tripBought: List<TripBought>) {
        if (tripBought.isEmpty()) {
            return
        } else {
            // For example, value 300.0 with 3 passengers gives 100.0 per passenger. With zero
            // passengers, the Double division yields Infinity, or NaN when value is 0.
            val byPassenger = tripBought[0].value / tripBought[0].passengers.size.toDouble()
            statusTrip.postValue(tripBought[0].statusId)
            byPassengerValue.postValue(byPassenger)
            totalValue.postValue(tripBought[0].value)
        }
    }
}
