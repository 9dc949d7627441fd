package br.com.eldatec.trips.presentation.view.mapper

import br.com.eldatec.R

/**
 * One booking or group row ready for display. statusColor is a colour resource; code is the raw
 * booking code, which the lists use to find the booking again.
 */
data class TripsMapped(
    var code: String = "",
    var status: String = "",
    var statusId: Int = 0,
    var statusColor: Int = R.color.pending,
    var date: String = "",
    var hour: String = "",
    var destination: String = "",
    var arrival: String = "",
    var arrivalId: Long = 0
)
