package br.com.eldatec.core.common

import br.com.eldatec.core.domain.DiscountFirstTrip
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson

/**
 * Reads the first-trip discount campaigns kept in Firestore.
 */
class DiscountHelper(val gson: Gson) {

    companion object {
        const val FIRST_TRIP_DISCOUNTS = "firstTripDiscounts"
    }

    /**
     * Looks for a campaign whose period (startDate to endDate, inclusive) holds the departure time
     * etd. The callback runs once, with the first such campaign, and never when none applies or the
     * read fails.
     */
    fun getFirstTripDiscount(etd: Long, callback: (DiscountFirstTrip) -> Unit) {
        FirebaseFirestore.getInstance()
            .collection(FIRST_TRIP_DISCOUNTS)
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Each document map goes through JSON so Gson can build the discount from it.
                    val discount = task.result?.documents
                        ?.map { gson.fromJson(gson.toJson(it.data), DiscountFirstTrip::class.java) }
                        ?.firstOrNull { etd in it.startDate..it.endDate }
                    discount?.let(callback)
                }
            }
    }
}
