/*
 * Supplies a list of 80 identical placeholder SeatMapped entries.
 */
package br.com.eldatec.core.common

import br.com.eldatec.search.presentation.view.mapper.SeatMapped

object SeatHelper {
    /**
     * A getter, so each access builds a new list that callers can change without affecting other
     * callers.
     */
    val base: ArrayList<SeatMapped> get() =
        ArrayList<SeatMapped>().apply {
            for (i in 1..80) {
                add(SeatMapped(0, "", false, false, false, false))
            }
        }
}
