/*
 * Loads the groups of the stored user and exposes them through LiveData fields for a list, no
 * content and error. getGroups reads the first user, observes the model's groups for that user's
 * uidFirebase and id under the given owner, and routes each command to one of the fields.
 */
package br.com.eldatec.trips.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.Group
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.trips.presentation.model.ITripsModel
import javax.inject.Inject
import kotlinx.coroutines.launch

class BookingGroupsViewModel @Inject constructor(
    val model: ITripsModel,
    val repository: Repository
) : ViewModel() {

    val groups = MutableLiveData<List<Group>>()
    val noContent = MutableLiveData<Boolean>()
    val error = MutableLiveData<Boolean>()

    fun getGroups(owner: LifecycleOwner) {
        viewModelScope.launch {
            // With no stored user the block is skipped and no field changes.
            repository.getUser().firstOrNull()?.let {user ->
                model.getGroups(user.uidFirebase, user.id).observe(owner, {
                    when(it) {
                        is BaseCommand.Success -> {
                            // An empty list in a Success is posted unchanged; only NoContent sets
                            // noContent.
                            groups.postValue(it.any as ArrayList<Group>)
                        }
                        is BaseCommand.NoContent -> {
                            noContent.postValue(true)
                        }
                        else -> error.postValue(true)
                    }
                })
            }
        }
    }
}
