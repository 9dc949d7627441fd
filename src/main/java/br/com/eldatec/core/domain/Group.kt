/*
 * Stores each city both as an id and as a City object; nothing here keeps the two matched.
 */
package br.com.eldatec.core.domain

data class Group(
    var id: Long = 0,
    var departureCityId: Long = 0,
    var arrivalCityId: Long = 0,
    var departureCity: City = City(),
    var arrivalCity: City = City(),
    var departDate: Long = 0,
    var seats: Int = 0,
    var userId: Long = 0,
    var statusId: Long = 0
)
