/*
 * Passenger list, deletion and creation suspend on the API. getAlerts does not suspend, and its
 * event may post again whenever the alerts change.
 */
package br.com.eldatec.search.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.search.presentation.model.outcomming.PostPassenger

interface IPassengerModel {
    suspend fun get(): SingleLiveEvent<BaseCommand>

    suspend fun delete(id: Long): SingleLiveEvent<BaseCommand>

    fun getAlerts(): SingleLiveEvent<BaseCommand>

    suspend fun add(data: PostPassenger): SingleLiveEvent<BaseCommand>
}
