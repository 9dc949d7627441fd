package br.com.eldatec.search.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent

interface ISearchModel {
    /**
     * Trips from departureId to arrivalId leaving on date ("dd/MM/yy").
     */
    fun searchTrip(departureId: Long, arrivalId: Long, date: String): SingleLiveEvent<BaseCommand>
}
