/*
 * Wraps the partner trip API in a cold Flow: each collection makes one call, waits for its answer,
 * emits exactly one Result and then completes.
 */
package br.com.eldatec.data

import br.com.eldatec.core.api.ITotalBusApi
import br.com.eldatec.core.domain.TripTotalBus
import br.com.eldatec.core.exceptions.GenericException
import br.com.eldatec.core.exceptions.NoContentException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RemoteRepository(val totalApi: ITotalBusApi) : IRemoteRepository {

    override suspend fun searchTrip(
        departureId: Long,
        arrivalId: Long,
        date: String
    ): Flow<Result<TripTotalBus>> = flow {
        // Failures are emitted as Result values rather than thrown; a partner answer without
        // trips counts as no content.
        val result = try {
            val resp = totalApi.searchTrip(departureId, arrivalId, date).await()
            val body = resp.body()
            when {
                // The error field is checked first, so a 200 answer that names an error fails with
                // that message even when it also carries trips.
                resp.code() == 200 && body != null && !body.error.isNullOrEmpty() -> Result.failure(GenericException(body.error))
                resp.code() == 200 && body != null && !body.trips.isNullOrEmpty() -> Result.success(body)
                // Reached with a 200 whose body is null or has no trips, or with a 204; any other
                // status code ends in a plain GenericException.
                resp.code() == 200 || resp.code() == 204 -> Result.failure(NoContentException())
                else -> Result.failure(GenericException())
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(result)
    }
}
