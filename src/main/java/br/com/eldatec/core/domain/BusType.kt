/*
 * Describes a bus model, with a per-km value, a name and, for each of two decks, the seat columns
 * and seat counts on the driver and passenger sides plus whether numbering starts on the driver
 * side, and lets it pass between Android components as a Parcel. writeToParcel writes every field
 * in constructor order and CREATOR reads them back in that same order, so a field added or moved
 * must be changed in both places.
 */
package br.com.eldatec.core.domain

import android.os.Parcel
import android.os.Parcelable

data class BusType(
    var id: Long = 0,
    var kmValue: Double = 0.0,
    var name: String = "",
    var driverSideColumnSeat: Int = 0,          //First Deck
    var driverSideSeats: Int = 0,                    //First Deck
    var numStartDriverSide: Boolean = true,                 //First Deck
    var passengerSideColumnSeat: Int = 0,       //First Deck
    var passengerSideSeats: Int = 0,            //First Deck

    var driverSideColumnSeatSecondDecker: Int = 0,   //Second Deck
    var driverSideSeatsSecondDecker: Int = 0,        //Second Deck
    var numStartDriverSideSecondDecker: Boolean = true,      //Second Deck
    var passengerSideColumnSeatSecondDecker: Int = 0,   //Second Deck
    var passengerSideSeatsSecondDecker: Int = 0    //Second Deck
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeDouble(kmValue)
        parcel.writeString(name)
        parcel.writeInt(driverSideColumnSeat)
        parcel.writeInt(driverSideSeats)
        // Booleans travel as Int 1 or 0; createFromParcel turns any nonzero value back into true.
        parcel.writeInt(if (numStartDriverSide) 1 else 0)
        parcel.writeInt(passengerSideColumnSeat)
        parcel.writeInt(passengerSideSeats)
        parcel.writeInt(driverSideColumnSeatSecondDecker)
        parcel.writeInt(driverSideSeatsSecondDecker)
        parcel.writeInt(if (numStartDriverSideSecondDecker) 1 else 0)
        parcel.writeInt(passengerSideColumnSeatSecondDecker)
        parcel.writeInt(passengerSideSeatsSecondDecker)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR; each read is positional, so the argument
     * order must match writeToParcel exactly.
     */
    companion object CREATOR : Parcelable.Creator<BusType> {
        override fun createFromParcel(parcel: Parcel): BusType {
            return BusType(
                parcel.readLong(),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<BusType?> {
            return arrayOfNulls(size)
        }
    }
}
