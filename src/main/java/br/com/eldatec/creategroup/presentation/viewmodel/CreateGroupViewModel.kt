/*
 * Sends a group trip suggestion through the model and turns the single command it answers with
 * into one of two flags the screen observes; stored settings are read synchronously.
 */
package br.com.eldatec.creategroup.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.Settings
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.creategroup.presentation.model.ICreateGroupModel
import br.com.eldatec.creategroup.presentation.model.outcomming.PostTripGroup
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class CreateGroupViewModel @Inject constructor(
    val model: ICreateGroupModel,
    val repository: Repository
) : ViewModel() {

    val error = MutableLiveData<Boolean>()
    val success = MutableLiveData<Boolean>()

    /**
     * Blocks until the locally stored settings are read. Null when none were stored yet.
     */
    fun getSettings(): Settings? {
        // runBlocking holds the calling thread while Repository runs the query on IO, so a
        // main-thread call waits for it.
        return runBlocking {
            repository.getSettings().firstOrNull()
        }
    }

    /**
     * Success posts success; any other command posts error.
     */
    fun add(owner: LifecycleOwner, group: PostTripGroup) {
        viewModelScope.launch {
            // The event is a SingleLiveEvent observed for owner, so the command is handed over
            // once, when owner is active.
            model.add(group).observe(owner, Observer { result ->
                when (result) {
                    is BaseCommand.Success -> success.postValue(true)
                    else -> error.postValue(true)
                }
            })
        }
    }
}
