package br.com.eldatec.register.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent

interface IRegisterModel {
  /**
   * Receives Success(FirebaseUser) once the Firebase account exists and its token is stored,
   * UserAlreadyRegistered when the e-mail already has an account, or Error on any other failure.
   */
  val createdOnFirebase: SingleLiveEvent<BaseCommand>

  /**
   * Receives Success when the API created the user (the payload differs per flow), otherwise
   * BadRequest or Error.
   */
  val createdOnApi: SingleLiveEvent<BaseCommand>

  suspend fun createAccountOnFirebase(email: String, pass: String)

  fun saveEvent(event: String)

  suspend fun createAccountOnApi(email: String, name: String, uid: String, phone: String)

  fun createAccountFromGoogleOnApi(email: String, name: String, idToken: String)

  fun createOnApi(email: String, name: String, uid: String, idToken: String)
}
