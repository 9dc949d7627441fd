/*
 * Loads the stored user's finished trip history and hands it to the screen through three LiveData
 * fields. getTripsFinished takes the first user from the repository and observes the model's
 * result for that user's uidFirebase under the caller's lifecycle owner. A success goes through
 * handleFinished, which keeps only closed trips before posting them.
 */
package br.com.eldatec.trips.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.Status
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.trips.presentation.model.ITripsModel
import javax.inject.Inject
import kotlinx.coroutines.launch

class BookingFinishedViewModel @Inject constructor(
    val model: ITripsModel,
    val repository: Repository
) : ViewModel() {

    val finished: MutableLiveData<List<TripBought>> = MutableLiveData()
    val finishedNoContent: MutableLiveData<Boolean> = MutableLiveData()
    val error: MutableLiveData<Boolean> = MutableLiveData()

    fun getTripsFinished(owner: LifecycleOwner) {
        viewModelScope.launch {
            // If the repository yields no user, nothing is posted to any of the three fields, so
            // the screen gets no answer.
            repository.getUser().firstOrNull()?.let {
                // Each call registers a new observer bound to the owner, so repeated calls on a
                // live owner each react to later results.
                model.getTripsFinished(it.uidFirebase).observe(owner, { command ->
                    when (command) {
                        is BaseCommand.Success -> handleFinished(command.any as ArrayList<TripBought>)
                        is BaseCommand.NoContent -> {
                            finishedNoContent.postValue(true)
                        }
                        else -> error.postValue(true)
                    }
                })
            }
        }
    }

    private fun handleFinished(list: ArrayList<TripBought>) {
        // Keeps only trips cancelled by the client, cancelled, or finished. For example, three
        // trips where one is finished and two have other statuses give a one-element list.
        val finalList = list.filter {
            (it.statusId == Status.CANCELADA_CLIENTE.id
                    || it.statusId == Status.CANCELADA.id
                    || it.statusId == Status.FINALIZADA.id)
        }
        // A list left empty by the filter is reported as no content rather than posted as an empty
        // list.
        if (finalList.isEmpty()) {
            finishedNoContent.postValue(true)
            return
        }
        finished.postValue(finalList)
    }
}
