/*
 * Sends seat saves and seat or seat-map lookups to IApi and turns each HTTP status code into a
 * result. Every call is authenticated with the token stored in SharedPref under "TOKEN". The two
 * SingleLiveEvent methods post a BaseCommand into a new event before returning it. The seat-map
 * lookup returns a cold Flow of Result, with one exception type for each failing status. When no
 * token is stored, no request is made: the events come back with no value and the flow completes
 * without emitting.
 */
package br.com.eldatec.search.presentation.model

import br.com.eldatec.core.api.IApi
import br.com.eldatec.core.api.out.SeatMapResponse
import br.com.eldatec.core.api.out.SeatOut
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.exceptions.BadRequestException
import br.com.eldatec.core.exceptions.GenericException
import br.com.eldatec.core.exceptions.NoContentException
import br.com.eldatec.core.exceptions.UnauthorizedException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SeatModel(
    val api: IApi,
    val sharedPref: SharedPref
) : ISeatModel {
    override suspend fun saveSeats(
        seats: List<SeatOut>
    ): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        sharedPref.getString("TOKEN")?.let { token ->
            val resp = api.addSeat(token, seats).await()
            // Only 200 counts as success here; any other code, including 204, posts Error.
            when (resp.code()) {
                200 -> {
                    result.postValue(BaseCommand.Success(true))
                }
                400 -> {
                    result.postValue(BaseCommand.BadRequest())
                }
                401 -> {
                    result.postValue(BaseCommand.Unauthorized())
                } else -> {
                result.postValue(BaseCommand.Error())
                }
            }
        }
        return result
    }

    override suspend fun get(
        tripId: Long,
        decker: Int
    ): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        sharedPref.getString("TOKEN")?.let { token ->
            val resp = api.seats(token, tripId, decker).await()
            when (resp.code()) {
                200 -> {
                    // A 200 with a null body posts nothing, so observers of the event receive no
                    // value.
                    resp.body()?.let { seats ->
                        result.postValue(BaseCommand.Success(seats))
                    }
                }
                400 -> {
                    result.postValue(BaseCommand.BadRequest())
                }
                401 -> {
                    result.postValue(BaseCommand.Unauthorized())
                }
                // Here 204 maps to NoContent, whereas saveSeats sends the same code to its Error
                // branch.
                204 -> {
                    result.postValue(BaseCommand.NoContent())
                } else -> {
                    result.postValue(BaseCommand.Error())
                }
            }
        }
        return result
    }

    override suspend fun get(
        departId: Long,
        returnId: Long?
    ): Flow<Result<SeatMapResponse>> = flow{
        // The request runs only when the flow is collected, and again on each new collection.
        sharedPref.getString("TOKEN")?.let { token ->
            val resp = api.seatMap(token, departId, returnId).await()
            when (resp.code()) {
                200 -> {
                    // As above, a 200 with a null body ends the flow without any emission.
                    resp.body()?.let { seatMap ->
                        emit(Result.success(seatMap))
                    }
                }
                400 -> {
                    emit(Result.failure(BadRequestException()))
                }
                401 -> {
                    emit(Result.failure(UnauthorizedException()))
                }
                204 -> {
                    emit(Result.failure(NoContentException()))
                } else -> {
                    emit(Result.failure(GenericException()))
                }
            }
        }
    }
}
