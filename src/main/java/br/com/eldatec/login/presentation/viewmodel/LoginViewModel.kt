/*
 * Backs the login screen by wrapping Firebase email sign-in and password reset, and account
 * creation through IRegisterModel, reporting each outcome on one of four LiveData fields. A
 * successful logIn fetches an ID token, stores it in sharedPref under "TOKEN" and then posts
 * authorized. The create and createFromFace calls only start the model work on the IO dispatcher.
 * Their result arrives through model.createdOnApi, so observe must have been called first for that
 * result to reach authorized or error.
 */
package br.com.eldatec.login.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.R
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.register.presentation.model.IRegisterModel
import com.google.firebase.auth.FirebaseAuth
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginViewModel @Inject constructor(
    val model: IRegisterModel,
    val sharedPref: SharedPref
): ViewModel() {

    /**
     * Gets true when the reset email request succeeds and false on any failure, so one observer
     * handles both cases.
     */
    val resetSent = MutableLiveData<Boolean>()
    val unauthorized = MutableLiveData<Boolean>()
    val authorized = MutableLiveData<Boolean>()
    /**
     * Holds a string resource id rather than a message text, so observers must resolve it with
     * getString.
     */
    val error = MutableLiveData<Int>()

    fun sendResetPassword(email: String) {
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener {
            if (it.isSuccessful) {
                resetSent.postValue(true)
            } else {
                resetSent.postValue(false)
            }
        }
    }

    fun logIn(email: String, pass: String) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, pass).addOnCompleteListener {
            if (it.isSuccessful) {
                // getIdToken(true) forces a fresh token from the server; a failed refresh posts
                // the auth error. If the result has no user, nothing is posted on any LiveData.
                it.result?.user?.getIdToken(true)?.addOnCompleteListener { task ->
                    val idToken = if (task.isSuccessful) task.result?.token else null
                    if (idToken != null) {
                        sharedPref.put("TOKEN", idToken)
                        authorized.postValue(true)
                    } else {
                        error.postValue(R.string.error_to_auth)
                    }
                }
            } else {
                // Every failed sign-in task lands here, whatever the cause, and posts unauthorized
                // rather than error.
                unauthorized.postValue(true)
            }
        }
    }

    /**
     * Each call registers a new Observer on createdOnApi, so calling it twice makes every result
     * post twice.
     */
    fun observe(owner: LifecycleOwner) {
        viewModelScope.launch {
            model.createdOnApi.observe(owner, Observer {
                when (it) {
                    is BaseCommand.Success -> {
                        authorized.postValue(true)
                    }
                    else -> {
                        // Any command other than Success posts the create error, not only explicit
                        // failures.
                        error.postValue(R.string.error_to_create)
                    }
                }
            })
        }
    }

    fun create(email: String, name: String?, idToken: String) {
        viewModelScope.launch(
                Dispatchers.IO
        ) {
            // A null name is sent as an empty string.
            model.createAccountFromGoogleOnApi(email, name ?: "", idToken)
        }
    }

    fun createFromFace(email: String, name: String?, uid: String, idToken: String) {
        viewModelScope.launch(
                Dispatchers.IO
        ) {
            // Like create, but it also passes the uid and uses the model's createOnApi.
            model.createOnApi(email, name ?: "", uid, idToken)
        }
    }
}
