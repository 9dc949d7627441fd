/*
 * Holds one stop with a nested City and coordinates, and carries it through Android Parcels.
 * writeToParcel emits the fields in a fixed sequence that CREATOR reads back identically, so both
 * methods must change together.
 */
package br.com.eldatec.core.domain

import android.os.Parcel
import android.os.Parcelable
import br.com.eldatec.core.common.parcelableCreator

data class StopDestination(
    var id: Long = 0,
    var name: String = "",
    var address: String? = "",
    var city: City = City(),
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(address)
        // City is written inline, so the reader must consume it at exactly this position.
        city.writeToParcel(parcel, flags)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StopDestination> {
        override fun createFromParcel(parcel: Parcel): StopDestination {
            // Reading name with !! throws on a null string, while address may come back null.
            return StopDestination(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcelableCreator<City>().createFromParcel(parcel),
                parcel.readDouble(),
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<StopDestination?> {
            return arrayOfNulls(size)
        }
    }

}
