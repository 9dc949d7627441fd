/*
 * Holds a passenger's name, id and seat and deck numbers for one leg, plus an optional second leg.
 * seatFormat turns these into a Portuguese seat label. The class also copies itself to and from an
 * Android Parcel. The nullable second-leg values use a 1/0 presence flag on the wire.
 */
package br.com.eldatec.core.domain.booking

import android.os.Parcel
import android.os.Parcelable

data class BookingPassenger(
        var name: String = "",
        var passengerId: Long = 0,
        var seatNumber: Int = 0,
        var decker: Int = 0,
        var seatNumberConnection: Int? = 0,
        var deckerConnection: Int? = 0,
        var selected: Boolean = false
): Parcelable {
    /**
     * Both legs are shown only when seatNumberConnection is non-null and both seat numbers are
     * positive. For example, seat 12 on deck 1 with a connection seat of 5 and a null deck gives
     * "Trecho 1: assento 12, andar 1\nTrecho 2: assento 5, andar 0". A null or zero connection
     * seat gives "Assento 12, andar 1".
     */
    fun seatFormat() =
        seatNumberConnection?.let {
            if(seatNumber > 0 && it > 0)
                "Trecho 1: assento $seatNumber, andar ${decker}\nTrecho 2: assento $it, andar ${deckerConnection ?: 0}"
            else "Assento ${seatNumber}, andar ${decker}"
        } ?: "Assento ${seatNumber}, andar ${decker}"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeLong(passengerId)
        parcel.writeInt(seatNumber)
        parcel.writeInt(decker)
        // When a value is present this writes 1 and then the value; when it is null it writes only
        // 0. The reader checks the flag before reading a second int.
        seatNumberConnection?.let{
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        deckerConnection?.let{
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // The Boolean is stored as the int 1 or 0 and is read back as true for any nonzero value.
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BookingPassenger> {
        override fun createFromParcel(parcel: Parcel): BookingPassenger {
            // Nullable ints are preceded by a presence flag
            return BookingPassenger(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<BookingPassenger?> {
            return arrayOfNulls(size)
        }
    }

}
