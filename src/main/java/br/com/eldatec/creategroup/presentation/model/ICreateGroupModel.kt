package br.com.eldatec.creategroup.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.creategroup.presentation.model.outcomming.PostTripGroup

interface ICreateGroupModel {
    /**
     * Sends the group trip suggestion; the event receives Success(true), BadRequest or Error.
     */
    suspend fun add(group: PostTripGroup): SingleLiveEvent<BaseCommand>
}
