/*
 * Pairs a list of trips with an error message string.
 */
package br.com.eldatec.core.domain

data class TripTotalBus(
    var trips: List<Trip>,
    var error: String
)
