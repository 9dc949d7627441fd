/*
 * Connects account operations to the remote API. Every method reads the stored token under the
 * "TOKEN" key and makes one API call with it. It awaits the response and turns the HTTP status
 * into a BaseCommand, which it posts on a new SingleLiveEvent and returns. Callers observe that
 * event instead of a plain return value, and calls share nothing beyond the api and sharedPref
 * instances. Exceptions thrown while awaiting are logged through Timber and reported as Error.
 */
package br.com.eldatec.account.presentation.model

import br.com.eldatec.account.presentation.model.outcomming.CustomerOutcomming
import br.com.eldatec.core.api.IApi
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.Customer
import br.com.eldatec.core.domain.Phone
import br.com.eldatec.core.domain.User
import timber.log.Timber

class AccountModel(
  val api: IApi,
  val sharedPref: SharedPref
) : IAccountModel {
  /**
   * Posts Success with the user for a 200 with a body, NoContent for 204, and Unauthorized for 401
   * or a missing token; any other code posts BadRequest.
   */
  override suspend fun getUser(): SingleLiveEvent<BaseCommand> {
    val liveEvent = SingleLiveEvent<BaseCommand>()

    // When the token is null, no request is built and the else branch posts Unauthorized at once.
    val token = sharedPref.getString("TOKEN")

    if (token != null) {
      val call = api.getUser(token)

      try {
        val response = call.await()

        // A code outside the listed ones, such as 403 or 500, falls to the else branch and posts
        // BadRequest.
        when (response.code()) {
          200 -> {
            val user: User? = response.body()
            // An empty body is reported the same way as a missing token
            if (user != null) {
              liveEvent.postValue(BaseCommand.Success(user))
            } else {
              liveEvent.postValue(BaseCommand.Unauthorized())
            }
          }
          204 -> {
            liveEvent.postValue(BaseCommand.NoContent())
          }
          401 -> {
            liveEvent.postValue(BaseCommand.Unauthorized())
          }
          else -> liveEvent.postValue(BaseCommand.BadRequest())
        }
      } catch (ex: Exception) {
        // This is reached when await throws, for example on a network failure. The cause goes only
        // to the log, and observers see a bare Error.
        Timber.e(ex)

        liveEvent.postValue(BaseCommand.Error())
      }
    } else {
      liveEvent.postValue(BaseCommand.Unauthorized())
    }

    return liveEvent
  }

  /**
   * Only a 200 counts as success here, so a 201 or 204 from the server still posts BadRequest.
   */
  override suspend fun addCustomer(customer: CustomerOutcomming): SingleLiveEvent<BaseCommand> {
    val liveEvent = SingleLiveEvent<BaseCommand>()

    val token = sharedPref.getString("TOKEN")

    if (token != null) {
      val call = api.addCustomer(token, customer)

      try {
        val response = call.await()

        if (response.code() == 200) {
          // The Elvis posts Error and returns the event early, so an empty 200 body never reaches
          // the Success post below.
          val addedCustomer = response.body() ?: return liveEvent.apply { postValue(BaseCommand.Error()) }

          liveEvent.postValue(BaseCommand.Success(addedCustomer))
        } else {
          liveEvent.postValue(BaseCommand.BadRequest())
        }
      } catch (ex: Exception) {
        Timber.e(ex)

        liveEvent.postValue(BaseCommand.Error())
      }
    } else {
      liveEvent.postValue(BaseCommand.Unauthorized())
    }

    return liveEvent
  }

  /**
   * Wraps the raw string in Phone before sending, and posts the body of a 200 response as Success.
   */
  override suspend fun savePhone(phone: String): SingleLiveEvent<BaseCommand> {
    val liveEvent = SingleLiveEvent<BaseCommand>()

    val token = sharedPref.getString("TOKEN")

    if (token != null) {
      val call = api.savePhone(token, Phone(phone))

      try {
        val response = call.await()

        if (response.code() == 200) {
          val user = response.body() ?: return liveEvent

          liveEvent.postValue(BaseCommand.Success(user))
        } else {
          liveEvent.postValue(BaseCommand.BadRequest())
        }
      } catch (ex: Exception) {
        Timber.e(ex)

        liveEvent.postValue(BaseCommand.Error())
      }
    }

    return liveEvent
  }

  /**
   * Here a 204 posts NoContent, whereas addCustomer and updateCustomer post BadRequest for it.
   */
  override suspend fun getCustomer(): SingleLiveEvent<BaseCommand> {
    val liveEvent = SingleLiveEvent<BaseCommand>()

    val token = sharedPref.getString("TOKEN")

    if (token != null) {
      val call = api.getCustomer(token)

      try {
        val response = call.await()

        when (response.code()) {
          200 -> {
            // An empty 200 body posts Error here, while getUser posts Unauthorized for the same
            // case.
            val customer = response.body() ?: return liveEvent.apply { postValue(BaseCommand.Error()) }
            liveEvent.postValue(BaseCommand.Success(customer))
          }
          204 -> {
            liveEvent.postValue(BaseCommand.NoContent())
          }
          else -> {
            liveEvent.postValue(BaseCommand.BadRequest())
          }
        }
      } catch (ex: Exception) {
        Timber.e(ex)

        liveEvent.postValue(BaseCommand.Error())
      }
    } else {
      liveEvent.postValue(BaseCommand.Unauthorized())
    }

    return liveEvent
  }

  /**
   * On a 200 with a body, Success carries the customer returned by the server, not the instance
   * passed in.
   */
  override suspend fun updateCustomer(customer: Customer): SingleLiveEvent<BaseCommand> {
    val liveEvent = SingleLiveEvent<BaseCommand>()

    val token = sharedPref.getString("TOKEN")

    if (token != null) {
      val call = api.updateCustomer(token, customer)

      try {
        val response = call.await()

        if (response.code() == 200) {
          val updatedCustomer = response.body() ?: return liveEvent.apply { postValue(BaseCommand.Error()) }

          liveEvent.postValue(BaseCommand.Success(updatedCustomer))
        } else {
          liveEvent.postValue(BaseCommand.BadRequest())
        }
      } catch (ex: Exception) {
        Timber.e(ex)

        liveEvent.postValue(BaseCommand.Error())
      }
    } else {
      liveEvent.postValue(BaseCommand.Unauthorized())
    }

    return liveEvent
  }

}
