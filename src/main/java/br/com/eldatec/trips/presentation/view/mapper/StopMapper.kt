/*
 * Builds a StopMapped from a Stop, taking every field from the stop's departure point.
 */
package br.com.eldatec.trips.presentation.view.mapper

import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.remove24hrs
import br.com.eldatec.core.domain.Stop

object StopMapper {

        fun map(stop: Stop): StopMapped {

                val id = stop.departure.id
                    val local = "${stop.departure.address} (${stop.departure.name})"
                    // Gives the etd hour, a dash, then the city name and uf split by a comma.
                    val hourCityUf = "${DateHelper.format(stop.etd, "kk:mm").remove24hrs()} - ${stop.departure.city.name}, ${stop.departure.city.uf}"
                    val lat = stop.departure.latitude
                    val lng = stop.departure.longitude

                return StopMapped(id, hourCityUf, local, lat, lng)

        }

}
