/*
 * Mutable holder for a deck's column and seat counts on each side, plus a startDriverSide flag.
 */
package br.com.eldatec.search.presentation.model.domain

data class Deck(
    var driverColumn  : Int = 0,
    var passengerColumn  : Int = 0,
    var seatsDriver  : Int = 0,
    var seatsPassenger  : Int = 0,
    var startDriverSide  : Boolean = false
)
