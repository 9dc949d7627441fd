/*
 * Turns the booking status that the repository posts into a state for the payment screen.
 * listenToPayment observes the repository's event with the caller's lifecycle owner, and the view
 * watches state. Each Success status is matched against the Status ids, and a status with no match
 * changes nothing. Every update goes through postValue, so it can come from any thread.
 */
package br.com.eldatec.sharecoupon.presentation

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.Status
import br.com.eldatec.sharecoupon.data.contracts.IPixRepository
import javax.inject.Inject

class PixViewModel @Inject constructor(
    val repository: IPixRepository
) : ViewModel() {

    sealed class State {
        object Confirmed : State()
        object Canceled : State()
        /**
         * Holds the repository's error text unchanged, ready for the view to show.
         */
        class Error(val error: String) : State()
    }

    val state = MutableLiveData<State>()

    /**
     * A paid or confirmed booking posts Confirmed and a cancelled one Canceled. While the payment
     * is still awaited nothing is posted.
     */
    fun listenToPayment(id: Long, owner: LifecycleOwner) {
        repository.listenToPayment(id).observe(owner, Observer { result ->
            when (result) {
                is BaseCommand.Success -> when (result.any as Int) {
                    Status.PAGA.id, Status.CONFIRMADA.id -> state.postValue(State.Confirmed)
                    Status.CANCELADA.id, Status.CANCELADA_CLIENTE.id -> state.postValue(State.Canceled)
                }
                is BaseCommand.Exception -> state.postValue(State.Error(result.text))
            }
        })
    }
}
