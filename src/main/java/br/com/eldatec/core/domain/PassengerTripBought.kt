/*
 * Holds one passenger's seat, deck and locator for a bought trip, plus nullable values for a
 * connection leg, and makes them Parcelable so Android can pass the object between components.
 * writeToParcel and CREATOR must keep the same field order, or reads shift onto the wrong fields.
 */
package br.com.eldatec.core.domain

import android.os.Parcel
import android.os.Parcelable

data class PassengerTripBought(

    var seatNumber: Int = 0,
    var decker: Int = 0,
    var seatNumberConnection: Int? = 0,
    var deckerConnection: Int? = 0,
    var passengerId: Long = 0,
    var locator: String? = "",
    var locatorConnection: String? = "",
    var name: String = ""

) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(seatNumber)
        out.writeInt(decker)
        // Nullable values are prefixed with a presence flag (0 = null, 1 = value follows)
        if (seatNumberConnection == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(seatNumberConnection!!)
        }
        if (deckerConnection == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(deckerConnection!!)
        }
        out.writeLong(passengerId)
        out.writeString(locator)
        out.writeString(locatorConnection)
        out.writeString(name)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PassengerTripBought> {
        /**
         * Reads fields in the order writeToParcel wrote them. For each connection value, the first
         * readInt is the presence flag. A flag of 0 yields null and consumes no second int, so the
         * next read moves on to the following field.
         */
        override fun createFromParcel(parcel: Parcel): PassengerTripBought {
            return PassengerTripBought(
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PassengerTripBought?> {
            return arrayOfNulls(size)
        }
    }

}
