/*
 * Turns booking API calls into SingleLiveEvent results. Each method reads the token from
 * SharedPref, awaits the Deferred call and posts one BaseCommand chosen by status code and body.
 * getTrip and getTripTotalBus share trip for this mapping. Without a token, checkMyDiscount and
 * checkCoupon return an event that never receives a value, while the two trip lookups still call
 * the API with an empty token.
 */
package br.com.eldatec.search.presentation.model

import br.com.eldatec.core.api.IApi
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.CouponResponse
import br.com.eldatec.core.domain.Trip
import com.google.gson.Gson
import kotlinx.coroutines.Deferred
import retrofit2.Response
import timber.log.Timber

/**
 * Trips, discounts and coupons of a booking through the API. Gson reads the message of a rejected
 * coupon from the error body.
 */
class BookingModel(
    val gson: Gson,
    val api: IApi,
    val sharedPref: SharedPref
) : IBookingModel {

    override suspend fun getTrip(id: Long): SingleLiveEvent<BaseCommand> {
        val token = sharedPref.getString("TOKEN") ?: ""
        return trip(api.getTrip(token, id))
    }

    override suspend fun getTripTotalBus(key: String): SingleLiveEvent<BaseCommand> {
        val token = sharedPref.getString("TOKEN") ?: ""
        return trip(api.getTripTotalBus(token, key))
    }

    // 200 gives the trip, 204 or 404 NoContent and anything else Error
    private suspend fun trip(call: Deferred<Response<Trip>>): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        try {
            // A network failure throws here and is turned into Error by the catch below.
            val response = call.await()
            when (response.code()) {
                200 -> {
                    // A 200 with an empty body is reported as NoContent, not Success.
                    response.body()?.let { result.postValue(BaseCommand.Success(it)) }
                        ?: result.postValue(BaseCommand.NoContent())
                }
                204, 404 -> result.postValue(BaseCommand.NoContent())
                else -> result.postValue(BaseCommand.Error())
            }
        } catch (e: Exception) {
            Timber.e(e)
            result.postValue(BaseCommand.Error())
        }
        return result
    }

    override suspend fun checkMyDiscount(tripIdDepart: Long, tripIdReturn: Long, passengers: Int): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        val token = sharedPref.getString("TOKEN") ?: return result
        try {
            val response = api.checkMyDiscount(token, tripIdDepart, tripIdReturn, passengers).await()
            // 204 means the user has no first-trip discount.
            val discount = response.body()
            // Any other status, or a 200 without a body, posts NoContent rather than an error;
            // only a thrown exception posts Error.
            if (response.code() == 200 && discount != null) {
                result.postValue(BaseCommand.Success(discount))
            } else {
                result.postValue(BaseCommand.NoContent())
            }
        } catch (e: Exception) {
            Timber.e(e)
            result.postValue(BaseCommand.Error())
        }
        return result
    }

    override suspend fun checkCoupon(code: String, departureId: Long, returnId: Long): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()
        val token = sharedPref.getString("TOKEN") ?: return result
        try {
            val response = api.checkCoupon(token, code, departureId, returnId).await()
            val coupon = response.body()
            if (response.code() == 200 && coupon != null) {
                result.postValue(BaseCommand.Success(coupon))
            } else {
                // A rejected coupon carries its reason in "erro", e.g. {"erro": "Cupom expirado"}.
                val message: String? = response.errorBody()?.string()?.let {
                    // Gson returns null for an empty error body, hence the safe call. Malformed
                    // JSON throws and ends in the catch, which posts the generic verification
                    // message.
                    gson.fromJson(it, CouponResponse::class.java)?.erro
                }
                // An error body without erro, or a 200 with a null body, falls back to "Cupom
                // inválido".
                result.postValue(BaseCommand.Exception(if (message.isNullOrEmpty()) "Cupom inválido" else message))
            }
        } catch (e: Exception) {
            Timber.e(e)
            // Thrown failures, including an unparsable error body, post this message instead of
            // the coupon's reason.
            result.postValue(BaseCommand.Exception("Não foi possível verificar o cupom"))
        }
        return result
    }
}
