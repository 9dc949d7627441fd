package br.com.eldatec.core.common

import br.com.eldatec.core.domain.City
import br.com.eldatec.core.domain.Stop
import br.com.eldatec.core.domain.StopDestination

object TripStopHelper {
    /**
     * Builds the whole route of a trip in time order: the origin, the intermediate stops of list
     * sorted by departure time, then the destination. Origin and destination become stops of
     * their own, with the trip's id and its departure and arrival times, so a direct trip gives
     * two entries.
     */
    fun organize(
        list: ArrayList<Stop>,
        tripId: Long,
        originName: String,
        originId: Long,
        originAddress: String?,
        originCity: City,
        originLatitude: Double,
        originLongitude: Double,
        originTime: Long,
        destinationId: Long,
        destinationName: String,
        destinationAddress: String?,
        destinationCity: City,
        destinationLatitude: Double,
        destinationLongitude: Double,
        destinationTime: Long
    ): ArrayList<Stop> {
        val stops = ArrayList<Stop>()
        stops.add(Stop(tripId, StopDestination(originId, originName, originAddress, originCity, originLatitude, originLongitude), originTime))
        stops.addAll(list.sortedBy { it.etd })
        stops.add(Stop(tripId, StopDestination(destinationId, destinationName, destinationAddress, destinationCity, destinationLatitude, destinationLongitude), destinationTime))
        return stops
    }
}
