/*
 * Keeps a screen's passenger list, alerts and phone check in LiveData fields that a view observes.
 * Each public method launches in viewModelScope and observes a LiveData returned by a model under
 * the given owner. It then maps each BaseCommand result onto one of these fields, using string
 * resource ids as error values. verifyPhone also stores the fetched user before reporting whether
 * a phone number exists. savePhone reports success through that same verifyPhone field, so one
 * observer covers both.
 */
package br.com.eldatec.search.presentation.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.R
import br.com.eldatec.account.presentation.model.IAccountModel
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.common.UnauthorizedHelper
import br.com.eldatec.core.domain.Alert
import br.com.eldatec.core.domain.Passenger
import br.com.eldatec.core.domain.User
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.search.presentation.model.IPassengerModel
import javax.inject.Inject
import kotlinx.coroutines.launch

class PassengerViewModel @Inject constructor(
    val model: IPassengerModel,
    var accountModel: IAccountModel,
    val sharedPref: SharedPref,
    val repository: Repository
) : ViewModel() {

    val passengers = MutableLiveData<List<Passenger>>()
    /**
     * Holds a string resource id, not message text, so the view resolves it with its own context.
     */
    val error = MutableLiveData<Int>()
    /**
     * Carries the id given to delete, not a value from the response.
     */
    val deleted = MutableLiveData<Long>()
    val noContent = MutableLiveData<Boolean>()
    val alerts = MutableLiveData<List<String>>()
    val noAlerts = MutableLiveData<Boolean>()
    val verifyPhone = MutableLiveData<Boolean>()

    fun get(owner: LifecycleOwner, context: Context) {
        viewModelScope.launch {
            model.get().observe(owner) {
                // Success is cast to List<Passenger>, Unauthorized logs out with the passed
                // context, and any other result posts passengers_error.
                when (it) {
                    is BaseCommand.Success -> passengers.postValue(it.any as List<Passenger>)
                    is BaseCommand.NoContent -> noContent.postValue(true)
                    is BaseCommand.Unauthorized -> UnauthorizedHelper.logOut(
                        context = context,
                        sharedPref = sharedPref,
                        repository = repository
                    )
                    else -> error.postValue(R.string.passengers_error)
                }
            }
        }
    }

    fun verifyPhone(owner: LifecycleOwner) {
        viewModelScope.launch {
            accountModel.getUser().observe(owner) {
                when (it) {
                    is BaseCommand.Success -> {
                        val user = it.any as User
                        saveUser(user)
                        // A null cellphone and an empty one both post false, so the view cannot
                        // tell them apart.
                        verifyPhone.postValue(user.cellphone?.isNotEmpty() ?: false)
                    }
                    else -> {
                        verifyPhone.postValue(false)
                    }
                }
            }
        }
    }

    /**
     * Writes uidFirebase to SharedPref and then adds the user to Repository, in that order, inside
     * one coroutine.
     */
    private fun saveUser(user: User) {
        viewModelScope.launch {
            sharedPref.put("uidFirebase", user.uidFirebase)
            repository.addUser(user)
        }
    }

    fun savePhone(owner: LifecycleOwner, phone: String) {
        viewModelScope.launch {
            accountModel.savePhone(phone).observe(owner) {
                when (it) {
                    is BaseCommand.Success -> {
                        verifyPhone.postValue(true)
                    }
                    else -> {
                        error.postValue(R.string.error_to_save_phone)
                    }
                }
            }
        }
    }

    fun delete(owner: LifecycleOwner, id: Long) {
        viewModelScope.launch {
            // Any non-Success result posts passengers_error_already.
            model.delete(id).observe(owner) {
                when (it) {
                    is BaseCommand.Success -> deleted.postValue(id)
                    else -> error.postValue(R.string.passengers_error_already)
                }
            }
        }
    }

    fun getAlerts(owner: LifecycleOwner) {
        viewModelScope.launch {
            model.getAlerts().observe(owner) {
                when (it) {
                    is BaseCommand.Success -> {
                        val alert = it.any as Alert
                        // Posts to alerts only when alertPassenger has entries; an empty list,
                        // like any failure, posts true to noAlerts, so the view never gets an
                        // empty alert list.
                        if (alert.alertPassenger.isNotEmpty()) {
                            alerts.postValue(alert.alertPassenger)
                        } else {
                            noAlerts.postValue(true)
                        }
                    }
                    else -> noAlerts.postValue(true)
                }
            }
        }
    }
}
