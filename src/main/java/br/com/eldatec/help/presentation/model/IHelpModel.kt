package br.com.eldatec.help.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent

interface IHelpModel {
    /**
     * Listens to the FAQ; the event receives Success(List<Faq>), NoContent or Exception on every
     * change.
     */
    fun get(): SingleLiveEvent<BaseCommand>

    /** Removes the listener get left registered; for when its screen is gone. */
    fun clear()
}
