/*
 * Carries a bus description (company, type, plate, seat count and four comfort flags) through an
 * Android Parcel. writeToParcel flattens the fields in a fixed order, with the nested Company and
 * BusType written by their own writeToParcel. createFromParcel reads them back in exactly that
 * order, so both sequences must change together.
 */
package br.com.eldatec.core.domain

import android.os.Parcel
import android.os.Parcelable
import br.com.eldatec.core.domain.booking.Company

data class Bus(
    var busCompany:Company = Company(),
    var brand:String = "",
    var busType: BusType = BusType(),
    var licensePlate:String = "",
    var seats:Int = 0,

    //Comfort
    var accessibility: Boolean = false,
    var tv: Boolean = false,
    var usb: Boolean = false,
    var wifi: Boolean = false
) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nested parcelables are written inline, without a class name
        busCompany.writeToParcel(parcel, flags)
        parcel.writeString(brand)
        busType.writeToParcel(parcel, flags)
        parcel.writeString(licensePlate)
        parcel.writeInt(seats)
        // Booleans are stored as ints, 1 for true and 0 for false; the reads treat any nonzero
        // value as true.
        parcel.writeInt(if (accessibility) 1 else 0)
        parcel.writeInt(if (tv) 1 else 0)
        parcel.writeInt(if (usb) 1 else 0)
        parcel.writeInt(if (wifi) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Bus> {
        override fun createFromParcel(parcel: Parcel): Bus {
            // Company and BusType are read through their creators directly to match the inline
            // writes; any change in field count or order shifts every later read.
            return Bus(
                    Company.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    BusType.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt()!= 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Bus?> {
            return arrayOfNulls(size)
        }
    }
}
