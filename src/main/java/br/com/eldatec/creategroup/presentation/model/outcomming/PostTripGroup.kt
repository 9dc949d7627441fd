/*
 * Payload passed to createTripGroup, in which every field defaults to zero or an empty string.
 */
package br.com.eldatec.creategroup.presentation.model.outcomming

data class PostTripGroup(
    var departureCityId: Long = 0,
    var arrivalCityId: Long = 0,
    var departDate: Long = 0,
    var seats: Int = 0,
    var note: String = ""
)
