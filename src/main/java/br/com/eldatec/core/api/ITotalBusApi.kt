package br.com.eldatec.core.api

import br.com.eldatec.core.domain.TripTotalBus
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Partner integrations API, on the "totalBusRetrofit" base URL.
 */
interface ITotalBusApi {
    /**
     * Partner trips from departureId to arrivalId on date ("yyyy-MM-dd").
     */
    @GET("trips")
    fun searchTrip(
        @Query("departureId") departureId: Long,
        @Query("arrivalId") arrivalId: Long,
        @Query("date") date: String
    ): Deferred<Response<TripTotalBus>>
}
