package br.com.eldatec.search.presentation.model

import br.com.eldatec.core.api.out.SeatMapResponse
import br.com.eldatec.core.api.out.SeatOut
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import kotlinx.coroutines.flow.Flow

interface ISeatModel {
    suspend fun saveSeats(seats: List<SeatOut>): SingleLiveEvent<BaseCommand>

    /**
     * Seats of one decker (1 or 2) of a trip.
     */
    suspend fun get(tripId: Long, decker: Int): SingleLiveEvent<BaseCommand>

    /**
     * Seat maps of every leg and decker of the outbound trip and, when returnId is given, of the
     * return trip.
     */
    suspend fun get(departId: Long, returnId: Long?): Flow<Result<SeatMapResponse>>
}
