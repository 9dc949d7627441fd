/*
 * Groups the outbound, return and total prices of a trip.
 */
package br.com.eldatec.core.domain

data class TripDetailsResume (
    var goingValue: Double,
    var returnValue: Double,
    var totalValue: Double
)
