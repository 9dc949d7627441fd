/*
 * Room-stored app settings for booking, group-trip, credit and first-trip discount limits, plus
 * the required Android version flags.
 */
package br.com.eldatec.core.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field has a default of zero, empty or false, so Settings() builds a blank row.
 */
@Entity
data class Settings(
    @PrimaryKey var id: Long = 0,
    var maxDaysToCancelBooking: Int = 0,
    var maxDaysToCreateGroupTrip: Int = 0,
    var maxInstallments: Int = 0,
    var maxValueSharingCredits: Int = 0,
    var minSeatsToCreateGroupTrip: Int = 0,
    var maxValueUseCredits: Double = 0.0,
    var alert: String = "",
    var discountDescription: String = "",
    var startDateFirstTripDiscount: Long = 0,
    var endDateFirstTripDiscount: Long = 0,
    var firstTripDiscount: Double = 0.0,
    var firstTripDiscountUnity: String = "",
    var androidVersion: Int = 0,
    var androidVersionRequiredUpdate: Boolean = false
) {

    // "P" marks a percentage discount
    fun isPercentage(): Boolean {
        // Any other unit value, including an empty one, counts as not a percentage.
        return firstTripDiscountUnity == "P"
    }
}
