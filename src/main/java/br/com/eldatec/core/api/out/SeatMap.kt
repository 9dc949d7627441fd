package br.com.eldatec.core.api.out

import br.com.eldatec.core.domain.Seat

/**
 * The seats of one deck of one leg; null when the backend sends none.
 */
data class SeatMap (
        var busMapSeats : MutableList<Seat>? = null
)
