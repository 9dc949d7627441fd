/*
 * Registers an account in two stages, first on Firebase and then on the API. createAccount saves
 * the name and asks the model to create the Firebase account on the IO dispatcher. observe must be
 * called with a lifecycle owner for anything further to happen: a Firebase success starts the API
 * step with the user's uid and email, the saved name and the current phone. An API success sets
 * created to true. Each failure posts a string resource id to error. The name field is the state
 * shared between createAccount and the Firebase callback.
 */
package br.com.eldatec.register.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.R
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.register.presentation.model.IRegisterModel
import com.google.firebase.auth.FirebaseUser
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RegisterViewModel @Inject constructor(
    val model: IRegisterModel,
) : ViewModel() {

    /**
     * Read later in the Firebase success callback, so createAccount must assign it before that
     * result arrives.
     */
    var name: String = ""
    val created = MutableLiveData<Boolean>()
    val error = MutableLiveData<Int>()
    val phone = MutableLiveData<String>("")

    fun createAccount(email: String, pass: String, name: String) {
        this.name = name
        viewModelScope.launch(Dispatchers.IO) {
            model.createAccountOnFirebase(email, pass)
        }
    }

    private fun createAccountOnApi(
        owner: LifecycleOwner,
        user: FirebaseUser,
        name: String,
        email: String,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // If phone holds null, the coroutine ends without calling the API, so neither created
            // nor error is posted.
            model.createAccountOnApi(email, name, user.uid, phone.value ?: return@launch)
        }
    }

    fun observe(owner: LifecycleOwner) {
        viewModelScope.launch {
            model.createdOnFirebase.observe(owner) { command ->
                when {
                    command is BaseCommand.Success -> {
                        // The cast expects a FirebaseUser payload and throws ClassCastException on
                        // any other type.
                        val user = command.any as FirebaseUser
                        // A user with no email returns from the observer without posting to
                        // created or error.
                        createAccountOnApi(owner, user, name, user.email ?: return@observe)
                    }

                    command is BaseCommand.UserAlreadyRegistered -> {
                        error.postValue(R.string.user_already_registered)
                    }

                    else -> error.postValue(R.string.error_to_create)

                }
            }
        }
        viewModelScope.launch {
            model.createdOnApi.observe(owner) { command ->
                if (command is BaseCommand.Success)
                    created.postValue(true)
                else
                    error.postValue(R.string.error_to_create)
            }
        }
    }


}
