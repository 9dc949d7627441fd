/*
 * Carries a booking's seated passengers, segments, total value, id and Pix payment fields, and
 * moves them through an Android Parcel. writeToParcel emits the passenger list, then the segment
 * list, then the scalar fields. createFromParcel rebuilds the object by reading the same sequence.
 * Any change to the field order on one side must be made on the other, because the format has no
 * field tags.
 */
package br.com.eldatec.core.domain.booking

import android.os.Parcel
import android.os.Parcelable
import br.com.eldatec.core.common.parcelableCreator
import br.com.eldatec.core.domain.BookingPassengerSeated
import br.com.eldatec.core.domain.BookingSegment

/***
 * Representação interna do booking. Serve como um hub dos dados relacionados ao booking.
 */
data class BookingInternal(
        var bookingPassengers: MutableList<BookingPassengerSeated> = mutableListOf(),
        var bookingSegments: MutableList<BookingSegment> = mutableListOf(),
        var totalValue: Double = 0.0,
        var id: Long = 0,
        var pixQrcode: String? = "",
        var pixQrcodeBase64: String? = "",
        var pixExpiration: String? = ""
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Lists are written as a count followed by each item, without per-item null markers
        parcel.writeInt(bookingPassengers.size)
        for (passenger in bookingPassengers) {
            // Each passenger writes its own fields directly into this parcel, and the reader
            // rebuilds each one with the BookingPassengerSeated creator, so both must agree on
            // that type's layout.
            passenger.writeToParcel(parcel, flags)
        }
        parcel.writeInt(bookingSegments.size)
        for (segment in bookingSegments) {
            segment.writeToParcel(parcel, flags)
        }
        parcel.writeDouble(totalValue)
        parcel.writeLong(id)
        // The Pix fields are nullable and are read back without !!, so a null written here comes
        // back as null, unlike the empty-string defaults.
        parcel.writeString(pixQrcode)
        parcel.writeString(pixQrcodeBase64)
        parcel.writeString(pixExpiration)
    }

    companion object CREATOR : Parcelable.Creator<BookingInternal> {
        override fun createFromParcel(parcel: Parcel): BookingInternal {
            val passengerCount = parcel.readInt()
            // The list is presized to the count just read, and a count of zero gives an empty list
            // without reading any items.
            val passengers = ArrayList<BookingPassengerSeated>(passengerCount)
            repeat(passengerCount) {
                passengers.add(parcelableCreator<BookingPassengerSeated>().createFromParcel(parcel))
            }

            val segmentCount = parcel.readInt()
            val segments = ArrayList<BookingSegment>(segmentCount)
            repeat(segmentCount) {
                segments.add(BookingSegment.CREATOR.createFromParcel(parcel))
            }

            // Kotlin evaluates named arguments in the order they appear at the call site, so this
            // list follows the write order: total, id, then the three Pix strings. Reordering
            // these arguments would misalign the reads.
            val bookingInternal = BookingInternal(
                bookingPassengers = passengers,
                bookingSegments = segments,
                totalValue = parcel.readDouble(),
                id = parcel.readLong(),
                pixQrcode = parcel.readString(),
                pixQrcodeBase64 = parcel.readString(),
                pixExpiration = parcel.readString()
            )
            return bookingInternal
        }

        override fun newArray(size: Int): Array<BookingInternal?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
}
