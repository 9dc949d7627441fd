package br.com.eldatec.home.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.domain.Recent

/**
 * Data behind the home tab; each result arrives later as a BaseCommand event.
 */
interface IHomeModel {

    fun settings(): SingleLiveEvent<BaseCommand>

    fun last(uid: String): SingleLiveEvent<BaseCommand>

    fun getRecent(uid: String): SingleLiveEvent<BaseCommand>

    fun salesForUser(cityId: Long): SingleLiveEvent<BaseCommand>

    fun sales(): SingleLiveEvent<BaseCommand>

    /**
     * Without a uid the search is stored apart from any user.
     */
    fun addRecent(uid: String? = null, recent: Recent)
}
