package br.com.eldatec.data

import br.com.eldatec.core.domain.TripTotalBus
import kotlinx.coroutines.flow.Flow

interface IRemoteRepository {
    /**
     * Asks the integration partners for trips on date ("yyyy-MM-dd").
     */
    suspend fun searchTrip(departureId: Long, arrivalId: Long, date: String): Flow<Result<TripTotalBus>>
}
