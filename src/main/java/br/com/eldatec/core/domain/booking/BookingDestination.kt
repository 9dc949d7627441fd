/*
 * Holds a booking destination's id, address, name, city and coordinates, and copies them into and
 * out of an Android Parcel one field at a time. createFromParcel must read in exactly the order
 * writeToParcel writes: a long, two strings, the City's own layout, then two doubles.
 */
package br.com.eldatec.core.domain.booking

import android.os.Parcel
import android.os.Parcelable
import br.com.eldatec.core.common.parcelableCreator
import br.com.eldatec.core.domain.City

data class BookingDestination(
    var id: Long = 0,
    var address: String = "",
    var name: String = "",
    var city: City = City(),
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(address)
        parcel.writeString(name)
        // City is written inline through its own writeToParcel, with no class name or null marker
        // before it, so reading depends on the City creator consuming exactly what City wrote.
        city.writeToParcel(parcel, flags)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BookingDestination> {
        override fun createFromParcel(parcel: Parcel): BookingDestination {
            return BookingDestination(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcelableCreator<City>().createFromParcel(parcel),
                parcel.readDouble(),
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<BookingDestination?> {
            return arrayOfNulls(size)
        }
    }
}
