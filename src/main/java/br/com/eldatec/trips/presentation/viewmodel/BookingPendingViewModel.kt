/*
 * Loads the stored user's upcoming trips and exposes them through LiveData fields for data, no
 * content and error. getTripsUpcomming reads the first user from the repository, observes the
 * model's upcoming trips for that user's uidFirebase under the given owner, and sorts each command
 * into one of the fields.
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

class BookingPendingViewModel @Inject constructor(
    val model: ITripsModel,
    val repository: Repository
) : ViewModel() {

    val upcomming: MutableLiveData<List<TripBought>> = MutableLiveData()
    val upcommingNoContent: MutableLiveData<Boolean> = MutableLiveData()
    val error: MutableLiveData<Boolean> = MutableLiveData()

    fun getTripsUpcomming(owner: LifecycleOwner) {
        viewModelScope.launch {
            // When the repository yields no user, none of the fields is updated.
            repository.getUser().firstOrNull()?.let { user ->
                model.getTripsUpcomming(user.uidFirebase).observe(owner, { command ->
                    when (command) {
                        is BaseCommand.Success -> {
                            // The payload is cast to ArrayList<TripBought>; the screen only ever
                            // sees it as a List.
                            val data = command.any as ArrayList<TripBought>
                            // An empty Success is treated like NoContent, so upcomming is only
                            // posted with at least one trip.
                            if (data.isEmpty()) {
                                upcommingNoContent.postValue(true)
                            } else {
                                upcomming.postValue(data)
                            }
                        }
                        is BaseCommand.NoContent -> upcommingNoContent.postValue(true)
                        else -> error.postValue(true)
                    }
                })
            }
        }
    }
}
