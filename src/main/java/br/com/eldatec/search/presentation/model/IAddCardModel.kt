/*
 * Saved-card lookup and booking payment; each call suspends on the API, and its outcome arrives as
 * a BaseCommand on the returned event.
 */
package br.com.eldatec.search.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.domain.booking.BookingRequest

interface IAddCardModel {
    suspend fun getCard(uidFirebase: String): SingleLiveEvent<BaseCommand>

    suspend fun pay(request: BookingRequest): SingleLiveEvent<BaseCommand>
}
