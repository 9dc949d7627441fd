/*
 * Holds one purchased trip booking with its prices, status, PIX payment data and passengers, and
 * converts it to and from an Android Parcel. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, with the nested trip and each passenger written inline in the same
 * parcel.
 */
package br.com.eldatec.core.domain

import android.os.Parcel
import android.os.Parcelable
import br.com.eldatec.core.domain.booking.BookingTrip

data class TripBought(

    var bookingCode: String = "",
    var discountValue: Double = 0.0,
    var tripId: Long = 0L,
    var trip: BookingTrip = BookingTrip(),
    var seats: Int = 0,
    var obs: String = "",
    var statusId: Int = 0,
    var totalValue: Double = 0.0,
    var id: Long = 0L,
    var userId: Long = 0L,
    var value: Double = 0.0,
    var refunded: Boolean = false,
    var invoiceId: String = "",
    var pixQrcode: String? = "",
    var pixQrcodeBase64: String? = "",
    var passengers: List<PassengerTripBought> = arrayListOf()

) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. The non-null strings use !!,
     * while the two PIX strings may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readLong(),
        BookingTrip.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        // Size-prefixed list of passengers
        List(parcel.readInt()) { PassengerTripBought.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bookingCode)
        parcel.writeDouble(discountValue)
        parcel.writeLong(tripId)
        trip.writeToParcel(parcel, flags)
        parcel.writeInt(seats)
        parcel.writeString(obs)
        parcel.writeInt(statusId)
        parcel.writeDouble(totalValue)
        parcel.writeLong(id)
        parcel.writeLong(userId)
        parcel.writeDouble(value)
        // The boolean is written as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (refunded) 1 else 0)
        parcel.writeString(invoiceId)
        parcel.writeString(pixQrcode)
        parcel.writeString(pixQrcodeBase64)

        // The count comes first so the reader knows how many passenger records follow. For
        // example, 2 is followed by two passenger blocks.
        parcel.writeInt(passengers.size)
        passengers.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild single instances and typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<TripBought> {
        override fun createFromParcel(parcel: Parcel): TripBought {
            return TripBought(parcel)
        }

        override fun newArray(size: Int): Array<TripBought?> {
            return arrayOfNulls(size)
        }
    }
}
