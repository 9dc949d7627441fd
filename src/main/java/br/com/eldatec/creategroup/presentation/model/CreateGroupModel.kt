/*
 * Creates a trip group through the API and reports the outcome as a single-fire event: add reads
 * the stored token, awaits createTripGroup, and posts Success, BadRequest or Error.
 */
package br.com.eldatec.creategroup.presentation.model

import br.com.eldatec.core.api.IApi
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.creategroup.presentation.model.outcomming.PostTripGroup
import timber.log.Timber

class CreateGroupModel(
    val api: IApi,
    val sharedPref: SharedPref
) : ICreateGroupModel {

    override suspend fun add(group: PostTripGroup): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        // Without a stored token, the event is returned with nothing posted.
        val token = sharedPref.getString("TOKEN") ?: return result
        val deferred = api.createTripGroup(token, group)
        try {
            val response = deferred.await()
            // Only 200 counts as success; any other status, even another 2xx, posts BadRequest.
            if (response.code() == 200) {
                result.postValue(BaseCommand.Success(true))
            } else {
                result.postValue(BaseCommand.BadRequest())
            }
        } catch (e: Exception) {
            Timber.e(e)
            result.postValue(BaseCommand.Error())
        }
        return result
    }
}
