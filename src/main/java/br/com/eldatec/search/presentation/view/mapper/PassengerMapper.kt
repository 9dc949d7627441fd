/*
 * Turns a selected passenger into a display row, copying its identity fields and building one seat
 * description string.
 */
package br.com.eldatec.search.presentation.view.mapper

import br.com.eldatec.core.domain.PassengerSelected

object PassengerMapper {
    fun map(passenger: PassengerSelected): PassengerMapped =
        PassengerMapped(passenger.passenger.id,
            passenger.passenger.name,
            passenger.passenger.idNumber,
            formatSeats(passenger))

    /**
     * A seat number of zero means no seat on that leg, and a nonzero connection seat adds a second
     * segment line.
     */
    private fun formatSeats(passenger: PassengerSelected): String {
        // Stays as bare "Ida: " when no depart seat is set, so the outbound label is always
        // present.
        var descriptionSeat = "Ida: "
        // Example: depart seat 12 on deck 1 with connection seat 5 on deck 2 gives Trecho 1 and
        // Trecho 2 lines.
        if (passenger.seatNumberDepart > 0 && passenger.seatNumberDepartConnection > 0) {
            descriptionSeat = "Ida:  " +
                    "Trecho 1: Assento ${passenger.seatNumberDepart}, andar ${passenger.deckerDepart}\n" +
                    "Trecho 2: Assento ${passenger.seatNumberDepartConnection}, andar ${passenger.deckerDepartConnection}"
        } else if (passenger.seatNumberDepart > 0 && passenger.seatNumberDepartConnection == 0) {
            descriptionSeat = "Ida:  Assento ${passenger.seatNumberDepart}, andar ${passenger.deckerDepart}"
        }
        // Return text is appended after a newline only when a return seat exists.
        if (passenger.seatNumberReturn > 0 && passenger.seatNumberReturnConnection > 0) {
            descriptionSeat += "\nVolta: " +
                    " Trecho 1: Assento ${passenger.seatNumberReturn}, andar ${passenger.deckerReturn}\n" +
                    "Trecho 2: Assento ${passenger.seatNumberReturnConnection}, andar ${passenger.deckerReturnConnection}"
        } else  if (passenger.seatNumberReturn > 0 && passenger.seatNumberReturnConnection == 0) {
            descriptionSeat += "\nVolta: " +
                    " Assento ${passenger.seatNumberReturn}, andar ${passenger.deckerReturn}"
        }
        return descriptionSeat
    }
}
