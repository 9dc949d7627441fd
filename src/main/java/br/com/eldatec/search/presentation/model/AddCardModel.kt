package br.com.eldatec.search.presentation.model

import br.com.eldatec.core.api.IApi
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.booking.BookingRequest
import br.com.eldatec.core.domain.booking.BookingResponse
import com.google.gson.Gson
import timber.log.Timber

/**
 * Saved cards and payments through the API. Gson reads the reason of a refused payment from the
 * error body.
 */
class AddCardModel(
    val gson: Gson,
    val api: IApi,
    val sharedPref: SharedPref
) : IAddCardModel {

    override suspend fun getCard(uidFirebase: String): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        val token = sharedPref.getString("TOKEN") ?: return result
        try {
            val response = api.getCards(token, uidFirebase).await()
            // Callers take the first card, so an empty list is reported as NoContent.
            val cards = response.body()
            if (response.code() == 200 && !cards.isNullOrEmpty()) {
                result.postValue(BaseCommand.Success(cards))
            } else {
                result.postValue(BaseCommand.NoContent())
            }
        } catch (e: Exception) {
            Timber.e(e)
            result.postValue(BaseCommand.Error())
        }
        return result
    }

    override suspend fun pay(request: BookingRequest): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        val token = sharedPref.getString("TOKEN") ?: return result
        try {
            val response = api.pay(token, request).await()
            val booking = response.body()
            if (response.code() == 200 && booking != null && booking.error == null) {
                result.postValue(BaseCommand.Success(booking))
            } else {
                // A refused payment carries its reason in "error", in the body or the error body.
                val refused = booking ?: response.errorBody()?.string()?.let {
                    gson.fromJson(it, BookingResponse::class.java)
                }
                val message: String? = refused?.error?.message
                result.postValue(BaseCommand.Exception(if (message.isNullOrEmpty()) "Não foi possível concluir o pagamento" else message))
            }
        } catch (e: Exception) {
            Timber.e(e)
            result.postValue(BaseCommand.Exception("Não foi possível concluir o pagamento"))
        }
        return result
    }
}
