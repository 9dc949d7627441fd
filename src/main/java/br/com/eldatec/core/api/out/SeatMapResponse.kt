/*
 * Groups eight optional seat maps, one for each mix of depart or return trip, direct or connection
 * leg, and first or second deck.
 */
package br.com.eldatec.core.api.out

/**
 * Every field is a nullable var, so any of the maps may be absent or replaced after construction.
 */
data class SeatMapResponse (
        var busSeatingMapDepartTripFirstDecker : SeatMap?,
        var busSeatingMapDepartTripSecondDecker : SeatMap?,
        var busSeatingMapDepartTripConnectionFirstDecker : SeatMap?,
        var busSeatingMapDepartTripConnectionSecondDecker : SeatMap?,
        var busSeatingMapReturnTripFirstDecker : SeatMap?,
        var busSeatingMapReturnTripSecondDecker : SeatMap?,
        var busSeatingMapReturnTripConnectionFirstDecker : SeatMap?,
        var busSeatingMapReturnTripConnectionSecondDecker : SeatMap?
)
