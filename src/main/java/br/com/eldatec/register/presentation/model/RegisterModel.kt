/*
 * Registers a user with Firebase Authentication and then with the backend API, and reports each
 * outcome through two single-fire live events. Email sign-up creates the Firebase account, stores
 * a freshly forced ID token under "TOKEN" and posts on createdOnFirebase; createAccountOnApi then
 * reads that stored token to call the API. The Google path signs in with a credential, refreshes
 * and stores the token, and then calls the API itself. Each path saves a 200 reply to the
 * repository and puts its uidFirebase in shared preferences before posting Success on
 * createdOnApi.
 */
package br.com.eldatec.register.presentation.model

import br.com.eldatec.core.api.IApi
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.User
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.register.presentation.model.outcomming.UserOutcomming

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

class RegisterModel(
  val api: IApi,
  val sharedPref: SharedPref,
  val repository: Repository
) :
  IRegisterModel {
  /**
   * Receives Success with the Firebase user, UserAlreadyRegistered when the email is already
   * taken, or Error on any other failure.
   */
  override val createdOnFirebase = SingleLiveEvent<BaseCommand>()
  /**
   * Shared by all three API paths. Observers get BadRequest, Success or Error, and the Success
   * payload depends on the path: the saved User, the token task, or true.
   */
  override val createdOnApi = SingleLiveEvent<BaseCommand>()

  override suspend fun createAccountOnFirebase(email: String, pass: String) {
    FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, pass)
      .addOnCompleteListener { task ->
        if (task.isSuccessful) {
          val user = task.result?.user
          // A successful task that carries no user posts nothing on createdOnFirebase.
          if (user != null) {
            // The refresh is forced, so a fresh ID token is stored. Success is posted only once
            // that token is saved, so createAccountOnApi can read it; a failed refresh posts Error.
            task.result?.user?.getIdToken(true)?.addOnCompleteListener { token ->
              if (token.isSuccessful) {
                // If the result has no token string, nothing is stored but Success is still
                // posted.
                token.result?.token?.let { sharedPref.put("TOKEN", it) }
                createdOnFirebase.postValue(BaseCommand.Success(user))
              } else createdOnFirebase.postValue(BaseCommand.Error())
            }
          }
        } else if (task.exception is FirebaseAuthUserCollisionException) {
          createdOnFirebase.postValue(BaseCommand.UserAlreadyRegistered())
        } else createdOnFirebase.postValue(BaseCommand.Error())
      }
  }

  override fun saveEvent(event: String) {
    // The write is not awaited and its result is not checked.
    FirebaseFirestore.getInstance().collection(TOKENS)
      .add(event)
  }

  override suspend fun createAccountOnApi(email: String, name: String, uid: String, phone: String) {
    val outcomming = UserOutcomming(email, name, uidFirebase = uid, cellphone = phone)
    // With no token stored by the Firebase step, this returns without posting anything.
    val token = sharedPref.getString("TOKEN") ?: return
    val call = api.createAccount(token, outcomming)

    try {
      val response = call.await()
      // Only 200 counts as success, so a 201 or a 400 both post BadRequest.
      if (response.code() != 200) {
        createdOnApi.postValue(BaseCommand.BadRequest())
        return
      }
      // A 200 reply with an empty body returns without posting anything.
      val body = response.body() ?: return
      with(body) {
        // Inside with(body), the parameter name shadows the body's property, so the API's name is
        // replaced by the name the caller passed.
        this.name = name
        saveUser(this)
        createdOnApi.postValue(BaseCommand.Success(this))
      }
    } catch (cause: Exception) {
      Timber.e(cause)
      createdOnApi.postValue(BaseCommand.Error())
    }
  }

  /**
   * Stores the user and then remembers its uidFirebase. The Google path and createOnApi do the
   * same two steps inline, in the same order.
   */
  suspend fun saveUser(user: User) {
    repository.addUser(user)
    sharedPref.put("uidFirebase", user.uidFirebase)
  }

  override fun createAccountFromGoogleOnApi(email: String, name: String, idToken: String) {
    val credential = GoogleAuthProvider.getCredential(idToken, null)
    FirebaseAuth.getInstance()
      .signInWithCredential(credential)
      .addOnCompleteListener { task ->
        if (task.isSuccessful) {
          // Stays null when the sign-in result has no user, so the check after this block posts
          // Error.
          var userResponse: Task<GetTokenResult>? = null
          val fUser = task.result?.user
          if (fUser != null) {
            val uid = fUser.uid
            val outcomming = UserOutcomming(email, name, uidFirebase = uid, cellphone = "")
            sharedPref.getString("TOKEN")
            userResponse = fUser.getIdToken(true).addOnCompleteListener { token ->
              if (token.isSuccessful) {
                // Stays null when the refreshed token string is missing, so Error is posted at the
                // end instead of nothing.
                var job: Job? = null
                val newToken = token.result?.token
                if (newToken != null) {
                  sharedPref.put("TOKEN", newToken)
                  val call = api.createAccount(newToken, outcomming)
                  // await suspends, so the call runs in a coroutine on GlobalScope, which is not
                  // tied to any screen's lifecycle.
                  job = GlobalScope.launch {
                    try {
                      val response = call.await()
                      if (response.code() != 200) {
                        createdOnApi.postValue(BaseCommand.BadRequest())
                        return@launch
                      }
                      val body = response.body() ?: return@launch
                      with(body) {
                        repository.addUser(body)
                        sharedPref.put("uidFirebase", this.uidFirebase)

                        // Here Success carries the token task rather than the saved user.
                        createdOnApi.postValue(BaseCommand.Success(token))
                      }
                    } catch (cause: Exception) {
                      Timber.e(cause)
                      createdOnApi.postValue(BaseCommand.Error())
                    }
                  }
                }
                if (job == null) {
                  createdOnApi.postValue(BaseCommand.Error())
                }
              } else {
                createdOnApi.postValue(BaseCommand.Error())
              }
            }
          }

          if (userResponse == null) {
            createdOnApi.postValue(BaseCommand.Error())
          }
        } else {
          createdOnApi.postValue(BaseCommand.Error())
        }
      }
  }

  /**
   * Uses an ID token the caller already holds and skips Firebase. It posts Success(true) once the
   * reply is saved.
   */
  override fun createOnApi(email: String, name: String, uid: String, idToken: String) {
    val outcomming = UserOutcomming(email, name, uidFirebase = uid, cellphone = "")
    val call = api.createAccount(idToken, outcomming)
    GlobalScope.launch {
      try {
        val response = call.await()
        if (response.code() != 200) {
          createdOnApi.postValue(BaseCommand.BadRequest())
          return@launch
        }
        val body = response.body() ?: return@launch
        with(body) {
          repository.addUser(body)
          sharedPref.put("uidFirebase", this.uidFirebase)

          createdOnApi.postValue(BaseCommand.Success(true))
        }
      } catch (cause: Exception) {
        Timber.e(cause)
        createdOnApi.postValue(BaseCommand.Error())
      }
    }
  }

  companion object {
    /**
     * Name of the Firestore collection that saveEvent writes to.
     */
    val TOKENS = "tokens"
  }
}
