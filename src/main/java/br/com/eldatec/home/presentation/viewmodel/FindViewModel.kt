/*
 * Turns city lookups from IFindModel into LiveData for the UI. searchCity and getAll observe the
 * model's result with the caller's LifecycleOwner and map each BaseCommand outcome to a city list,
 * an error value or a no-content flag. Search results go to the departure or arrival stream by a
 * flag, and history is read from the repository synchronously.
 */
package br.com.eldatec.home.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.R
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.City
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.home.presentation.model.IFindModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class FindViewModel @Inject constructor(
    val model: IFindModel,
    val repository: Repository
) : ViewModel() {

    val departureFound = MutableLiveData<List<City>>()
    val arrivalFound = MutableLiveData<List<City>>()
    val arrivalSearching = MutableLiveData<Boolean>()
    val departureSearching = MutableLiveData<Boolean>()
    /**
     * Holds either the exception's toString text or the Int resource id R.string.error_unknown,
     * which is why it is typed Any.
     */
    val error = MutableLiveData<Any>()
    val list = MutableLiveData<List<City>>()
    val noContent = MutableLiveData<Boolean>()


    fun searchCity(owner: LifecycleOwner, isDeparture: Boolean, isFromGroup: Boolean, typed: String) {
        viewModelScope.launch {
            // Each call registers a new observer on the returned LiveData, and the owner's
            // lifecycle removes it.
            model.searchCity(typed, isFromGroup).observe(owner, {
                when {
                    it is BaseCommand.Success -> cityFound(it.any as List<City>, isDeparture)
                    it is BaseCommand.Exception -> error.postValue(it.toString())
                    // Only the flag changes here, so the earlier departure and arrival lists stay
                    // posted until cityFound sets the flag back to false.
                    it is BaseCommand.NoContent -> noContent.postValue(true)
                    else -> error.postValue(R.string.error_unknown)
                }
            })
        }
    }

    private fun cityFound(list: List<City>, departure: Boolean) {
        noContent.postValue(false)
        if (departure) {
            this.departureFound.postValue(list)
        } else {
            this.arrivalFound.postValue(list)
        }
    }

    fun getAll(owner: LifecycleOwner) {
        viewModelScope.launch {
            model.getAll().observe(owner, {
                when {
                    it is BaseCommand.Success -> list.postValue(it.any as List<City>)
                    it is BaseCommand.Exception -> error.postValue(it.toString())
                    // NoContent posts nothing here, so list and noContent keep their previous
                    // values.
                    it is BaseCommand.NoContent -> return@observe
                    else -> error.postValue(R.string.error_unknown)
                }
            })
        }
    }

    /**
     * runBlocking holds the calling thread until the repository returns.
     */
    fun getHistory() : List<City> = runBlocking {
        repository.getHistoryCities()
    }

    override fun onCleared() {
        model.clear()
    }
}
