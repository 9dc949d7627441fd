/*
 * Loads the first saved payment card of the locally stored user. getCard reads the first user from
 * the repository inside viewModelScope, then observes model.getCard for that user's uidFirebase
 * with the given owner. It posts either the first Payment to cardLoaded or true to cardNoContent.
 */
package br.com.eldatec.search.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.Payment
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.search.presentation.model.IAddCardModel
import javax.inject.Inject
import kotlinx.coroutines.launch

class AddCardViewModel @Inject constructor(
    val model: IAddCardModel, val repository: Repository
) : ViewModel() {
    val cardLoaded = MutableLiveData<Payment>()
    val cardNoContent = MutableLiveData<Boolean>()

    fun getCard(owner: LifecycleOwner) {
        viewModelScope.launch {
            // With no stored user, nothing is requested and neither LiveData is posted.
            repository.getUser().firstOrNull()?.let {
                model.getCard(it.uidFirebase).observe(owner) { cmd ->
                    when (cmd) {
                        is BaseCommand.Success -> {
                            // A Success is expected to carry a non-empty List<Payment>, and only
                            // its first entry is used.
                            cmd.any.let { it as List<Payment> }.first().let { payment ->
                                cardLoaded.postValue(payment)
                            }
                        }
                        is BaseCommand.NoContent -> cardNoContent.postValue(true)
                    }
                }
            }
        }
    }
}
