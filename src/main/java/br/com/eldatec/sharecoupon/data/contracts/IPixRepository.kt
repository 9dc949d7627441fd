package br.com.eldatec.sharecoupon.data.contracts

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent

interface IPixRepository {
    /**
     * Listens to the booking with this id; the event receives Success(statusId) on every change of
     * the booking, or Exception when it cannot be read.
     */
    fun listenToPayment(id: Long): SingleLiveEvent<BaseCommand>
}
