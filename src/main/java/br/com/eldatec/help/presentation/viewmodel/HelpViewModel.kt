/*
 * Exposes the help screen's FAQ list, its error flag and the stored user as LiveData. The FAQ
 * comes through IHelpModel and the user through Repository, and clearing the ViewModel also clears
 * the model.
 */
package br.com.eldatec.help.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.Faq
import br.com.eldatec.core.domain.User
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.help.presentation.model.IHelpModel
import javax.inject.Inject
import kotlinx.coroutines.launch

class HelpViewModel @Inject constructor(
    val model: IHelpModel,
    val repository: Repository
): ViewModel() {
    val faq = MutableLiveData<List<Faq>>()
    val error = MutableLiveData<Boolean>()

    fun get(owner: LifecycleOwner) {
        viewModelScope.launch {
            val event = model.get()
            // Each call observes a new model event with the given owner; a Success posts its
            // payload as the FAQ list, and any other command sets error to true.
            event.observe(owner, {
                when(it) {
                    is BaseCommand.Success -> {
                        faq.postValue(it.any as List<Faq>)
                    }
                    else -> {
                        error.postValue(true)
                    }
                }
            })
        }
    }

    /**
     * Returns a new LiveData on every call, which receives the first stored user, or null if there
     * is none, once the coroutine runs.
     */
    fun user(): MutableLiveData<User> {
        val user = MutableLiveData<User>()
        viewModelScope.launch {
            val storedUser = repository.getUser().firstOrNull()
            if(storedUser == null) {
                user.postValue(null)
            } else {
                user.postValue(storedUser)
            }
        }
        return user
    }

    override fun onCleared() {
        model.clear()
    }
}
