/*
 * Builds a PostPassenger from form input and saves it through IPassengerModel. The result is
 * observed with the caller's owner: the returned Passenger goes to saved, and any other outcome
 * puts a string resource id on error.
 */
package br.com.eldatec.search.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.domain.Passenger
import br.com.eldatec.search.presentation.model.IPassengerModel
import br.com.eldatec.search.presentation.model.outcomming.PostPassenger
import javax.inject.Inject
import kotlinx.coroutines.launch

class AddPassengerViewModel @Inject constructor(val model: IPassengerModel): ViewModel() {
    val saved = MutableLiveData<Passenger>()
    val error = MutableLiveData<Int>()

    fun add(owner: LifecycleOwner, name: String, idType: Int, idNumber: String, idIssuer: String,
            cpf: String, birthDate: String, phone: String)
    {
        // birthDate must match "dd/MM/yyyy", for example "05/03/1990", before it is converted to a
        // Long. The numeric idType is turned into a document code here.
        val data = PostPassenger(
            name = name,
            idType = getType(idType),
            idNumber = idNumber,
            idIssuer = idIssuer,
            cpf = cpf,
            birthdate = DateHelper.formatToLong(birthDate, "dd/MM/yyyy"),
            cellphone = phone
        )

        viewModelScope.launch {
            model.add(data).observe(owner) { event ->
                if (event is BaseCommand.Success){
                    saved.postValue(event.any as Passenger)
                } else {
                    error.postValue(br.com.eldatec.R.string.error_to_save)
                }

            }
        }
    }

    /**
     * Values 1, 2 and 3 map to "RG", "P" and "CN". Any other value, such as 0 or 4, falls back to
     * "RG".
     */
    fun getType(type: Int): String {
        return when (type) {
            1 -> "RG"
            2 -> "P"
            3 -> "CN"
            else -> "RG"
        }
    }
}
