/*
 * Turns bookings and group suggestions into TripsMapped rows for the trips lists. map takes status
 * text and colour from the booking's status id through two private lookups, and formats the
 * departure day and hour. mapGroup writes its own status wording inline, and fills arrival, which
 * map leaves empty. An id that no branch knows gives an empty status text, and the pending colour
 * where a colour is chosen.
 */
package br.com.eldatec.trips.presentation.view.mapper

import br.com.eldatec.R
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.remove24hrs
import br.com.eldatec.core.domain.Group
import br.com.eldatec.core.domain.Status
import br.com.eldatec.core.domain.TripBought

object TripsMapper {

    /**
     * code keeps the raw booking code, and arrivalId comes from the arrival city even though only
     * its name is shown.
     */
    fun map(trip: TripBought) = with(trip) {
        TripsMapped(
            code = bookingCode,
            status = status(statusId),
            statusId = statusId,
            statusColor = statusColor(statusId),
            date = DateHelper.format(this.trip.etd, "EEEE', 'dd' de 'MMM"),
            hour = DateHelper.format(this.trip.etd, "kk:mm").remove24hrs(),
            destination = this.trip.arrival.city.name,
            arrivalId = this.trip.arrival.city.id
        )
    }

    /**
     * A suggestion shows where the group leaves from as destination and where it goes as arrival.
     */
    fun mapGroup(group: Group) = with(group) {
        // statusColor is not set here, so every group row keeps the pending default whatever its
        // status.
        TripsMapped(
            status = when (statusId.toInt()) {
                Status.SUGESTAO_EM_ANALISE.id -> "Em análise"
                Status.SUGESTAO_ACEITA.id -> "Sugestão aceita"
                Status.GRUPO_FECHADO.id -> "Grupo fechado"
                Status.CANCELADA.id -> "Cancelada"
                else -> ""
            },
            statusId = statusId.toInt(),
            date = DateHelper.format(departDate, "EEEE', 'dd' de 'MMM"),
            hour = DateHelper.format(departDate, "kk:mm").remove24hrs(),
            destination = "${departureCity.name}, ${departureCity.uf}",
            arrival = "${arrivalCity.name}, ${arrivalCity.uf}",
            arrivalId = arrivalCity.id
        )
    }

    /**
     * Same wording as the trip details badge.
     */
    private fun status(statusId: Int) = when (statusId) {
        // A paid or open booking reads "Pendente", and statusColor has no branch for these ids, so
        // they fall to its else branch and get the pending colour too.
        Status.PAGA.id, Status.ABERTA.id -> "Pendente"
        Status.CONFIRMADA.id, Status.ONIBUS_CHEIO.id, Status.GRUPO_FECHADO.id -> "Confirmada"
        Status.CANCELADA.id, Status.CANCELADA_CLIENTE.id -> "Cancelada"
        Status.AGUARDANDO_PAGAMENTO.id -> "Aguardando pagamento"
        Status.FINALIZADA.id -> "Finalizada"
        else -> ""
    }

    /**
     * AGUARDANDO_PAGAMENTO, PAGA and ABERTA share the else branch. Finished rows use the
     * platform's darker_gray and not an app colour resource.
     */
    private fun statusColor(statusId: Int) = when (statusId) {
        Status.CONFIRMADA.id, Status.ONIBUS_CHEIO.id, Status.GRUPO_FECHADO.id -> R.color.confirm_ok
        Status.CANCELADA.id, Status.CANCELADA_CLIENTE.id -> R.color.danger
        Status.FINALIZADA.id -> android.R.color.darker_gray
        else -> R.color.pending
    }
}
