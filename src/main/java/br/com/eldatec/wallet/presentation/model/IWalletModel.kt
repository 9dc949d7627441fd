package br.com.eldatec.wallet.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent

interface IWalletModel {
    /**
     * Listens to the wallet transactions of the user with this Firebase uid; the event receives
     * Success(List<Wallet>), NoContent or Exception on every change.
     */
    fun get(uid: String): SingleLiveEvent<BaseCommand>

    /** Removes the listener get left registered; for when its screen is gone. */
    fun clear()
}
