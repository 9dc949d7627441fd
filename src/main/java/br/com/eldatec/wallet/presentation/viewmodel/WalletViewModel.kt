/*
 * Loads the first stored user's transactions and reports the outcome through three LiveData
 * fields: transactions on success, noContent when the model reports none, and error for any other
 * response. get needs a lifecycle owner, which limits how long the observation lasts, and
 * onCleared releases the model.
 */
package br.com.eldatec.wallet.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.Wallet
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.wallet.presentation.model.IWalletModel
import javax.inject.Inject
import kotlinx.coroutines.launch

class WalletViewModel @Inject constructor(
    val model: IWalletModel,
    val repository: Repository
) : ViewModel() {

    /**
     * All three are set with postValue, so observers receive values on the main thread.
     */
    val transactions = MutableLiveData<List<Wallet>>()
    val error = MutableLiveData<Boolean>()
    val noContent = MutableLiveData<Boolean>()

    fun get(owner: LifecycleOwner) {
        viewModelScope.launch {
            // If no user is stored, nothing is observed and no field is posted.
            val user = repository.getUser().firstOrNull()
            user?.let {
                model.get(user.uidFirebase).observe(
                    owner, Observer { response ->

                        when (response) {
                            is BaseCommand.Success -> transactions.postValue(response.any as List<Wallet>)
                            is BaseCommand.NoContent -> noContent.postValue(true)
                            else -> error.postValue(true)
                        }
                    })
            }
        }
    }

    override fun onCleared() {
        model.clear()
    }
}
