/*
 * Holds a departure and arrival city, a departure date typed Any, creation time, user and device.
 */
package br.com.eldatec.core.domain

data class Recent(
    var departureCity: CityRecent = CityRecent(),
    var arrivalCity: CityRecent = CityRecent(),
    var dateDepart: Any = 0L,
    var createAt: Long = 0L,
    var userId: Long = 0,
    var userName: String = "",
    var device: String = "android"
)
