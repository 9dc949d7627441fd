package br.com.eldatec.home.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent

/**
 * City lookups; each result arrives later as a BaseCommand event.
 */
interface IFindModel {

    fun searchCity(typed: String, isFromGroup: Boolean): SingleLiveEvent<BaseCommand>

    fun getAll(): SingleLiveEvent<BaseCommand>

    fun getCity(cityId: Long): SingleLiveEvent<BaseCommand>

    /** Removes the listeners the calls above left registered; for when their screen is gone. */
    fun clear()
}
