/*
 * Lets a trip id and booking code pass between Android components through a Parcel. writeToParcel
 * stores the long and then the string, and CREATOR rebuilds an instance by reading them back in
 * that order.
 */
package br.com.eldatec.core.domain

import android.os.Parcel
import android.os.Parcelable

data class BookingSegment(
    var tripId: Long = 0,
    var bookingCode: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(tripId)
        dest.writeString(bookingCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BookingSegment> =
            object : Parcelable.Creator<BookingSegment> {

                override fun createFromParcel(source: Parcel): BookingSegment {
                    // Reads follow the write order, long first; a null code string in the parcel
                    // makes the !! throw.
                    return BookingSegment(
                        source.readLong(),
                        source.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<BookingSegment?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
