package br.com.eldatec.core.api.out

import br.com.eldatec.core.domain.PassengerSeat

/**
 * Ties the chosen passenger seats to a single booking code.
 */
data class SeatOut (

        // The list of seats to book.
        var passengersSeats : List<PassengerSeat>,

        // The code of the booking
        var bookingCode: String

)
