/*
 * Connects the account screen to IAccountModel. Each public call launches in viewModelScope,
 * observes the LiveData the model returns with the caller's LifecycleOwner, and maps each
 * BaseCommand result onto one of the flags the UI watches. A successful user fetch is also saved
 * to SharedPref and the Repository through saveUser. Adding and updating a customer share the
 * saved and error pair, so the UI cannot tell which one finished from the flag alone.
 */
package br.com.eldatec.account.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.account.presentation.model.IAccountModel
import br.com.eldatec.account.presentation.model.outcomming.CustomerOutcomming
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.Customer
import br.com.eldatec.core.domain.User
import br.com.eldatec.core.repository.Repository
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Results are exposed as LiveData flags set with postValue, so they can be set from any thread.
 * saved and error are events, handed over once and not again after a rotation.
 */
class AccountViewModel @Inject constructor(
    val model: IAccountModel,
    val sharedPref: SharedPref,
    val repository: Repository
) : ViewModel() {

    val saved = SingleLiveEvent<Boolean>()
    val error = SingleLiveEvent<Boolean>()
    val noContent = MutableLiveData<Boolean>()
    val userLoaded = MutableLiveData<User>()
    val userUnauthorized = MutableLiveData<Boolean>()

    val customerLoaded = MutableLiveData<Customer>()
    val noContentCustomer = MutableLiveData<Boolean>()

    fun getUser(owner: LifecycleOwner) {
        viewModelScope.launch {
            // Each call registers another observer on whatever LiveData model.getUser() returns.
            // That observer is removed only when the owner's lifecycle ends.
            model.getUser().observe(owner, Observer { result ->
                when (result) {
                    is BaseCommand.Success -> {
                        // The cast assumes a Success result carries a User. Any other payload
                        // throws a ClassCastException.
                        val user = result.any as User
                        // saveUser only launches its work, so userLoaded can reach observers
                        // before the user is stored locally.
                        saveUser(user)
                        userLoaded.postValue(user)
                    }
                    is BaseCommand.NoContent -> {
                        noContent.postValue(true)
                    }
                    is BaseCommand.Unauthorized -> {
                        // Unauthorized gets its own flag, while every other non-success result
                        // falls through to error.
                        userUnauthorized.postValue(true)
                    }
                    else -> error.postValue(true)
                }
            })
        }
    }

    // Blocks the calling thread until the locally stored user is read
    fun getLocalUser(): User? {
        return runBlocking {
            // firstOrNull gives null when nothing is stored, which is why the return type is
            // nullable.
            repository.getUser().firstOrNull()
        }
    }

    private fun saveUser(user: User) {
        viewModelScope.launch {
            // The uid is stored under this literal key, so any code that reads it back must use
            // the same string.
            sharedPref.put("uidFirebase", user.uidFirebase)
            repository.addUser(user)
        }
    }

    fun addCustomer(
        owner: LifecycleOwner,
        name: String,
        rg: String,
        rgIssuer: String,
        cpf: String,
        birthDate: Long,
        cellphone: String
    ) {
        // The arguments are positional and follow CustomerOutcomming's order: rg, rgIssuer, cpf,
        // birthdate, cellphone.
        val customerOutcomming = CustomerOutcomming(rg, rgIssuer, cpf, birthDate, cellphone)
        viewModelScope.launch {
            model.addCustomer(customerOutcomming).observe(owner, Observer { result ->
                when (result) {
                    is BaseCommand.Success -> {
                        saved.postValue(true)
                    }
                    else -> {
                        // Any result other than Success, including NoContent, is reported as an
                        // error here.
                        error.postValue(true)
                    }
                }
            })
        }
    }

    fun getCustomer(owner: LifecycleOwner) {
        viewModelScope.launch {
            model.getCustomer().observe(owner, Observer { result ->
                when (result) {
                    is BaseCommand.Success -> {
                        // The cast assumes the Success payload is a Customer.
                        customerLoaded.postValue(result.any as Customer)
                    }
                    is BaseCommand.NoContent -> {
                        noContentCustomer.postValue(true)
                    }
                    else -> error.postValue(true)
                }
            })
        }
    }

    fun updateCustomer(
        owner: LifecycleOwner,
        id: Long,
        userId: Long,
        name: String,
        rg: String,
        rgIssuer: String,
        cpf: String,
        birthDate: Long,
        cellphone: String
    ) {
        // Customer takes cpf before rgIssuer, the reverse of CustomerOutcomming. The arguments are
        // positional, so swapping two strings would still compile.
        val customer = Customer(id, userId, rg, cpf, rgIssuer, birthDate, cellphone)
        viewModelScope.launch {
            model.updateCustomer(customer).observe(owner, Observer { result ->
                when (result) {
                    is BaseCommand.Success -> {
                        saved.postValue(true)
                    }
                    else -> {
                        // Update failures raise the same error event as add and fetch failures.
                        error.postValue(true)
                    }
                }
            })
        }
    }

}
