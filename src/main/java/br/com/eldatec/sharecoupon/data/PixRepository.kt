package br.com.eldatec.sharecoupon.data

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.sharecoupon.data.contracts.IPixRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson

class PixRepository(val gson: Gson) : IPixRepository {

    companion object {
        const val BOOKINGS = "bookings"
        const val ID = "id"
    }

    override fun listenToPayment(id: Long): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()

        // The listener stays registered, so the status is posted again each time the booking
        // changes, e.g. when the PIX payment is confirmed.
        FirebaseFirestore.getInstance().collection(BOOKINGS).whereEqualTo(ID, id)
            .addSnapshotListener { value, error ->
                if (error == null) {
                    // The booking document maps to a TripBought through JSON; only its status is
                    // used.
                    value?.documents?.firstOrNull()?.let { doc ->
                        val booking = gson.fromJson(gson.toJson(doc.data), TripBought::class.java)
                        result.postValue(BaseCommand.Success(booking.statusId))
                    }
                } else {
                    error.message?.let { result.postValue(BaseCommand.Exception(it)) }
                }
            }

        return result
    }
}
