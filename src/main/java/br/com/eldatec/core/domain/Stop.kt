/*
 * Parcelable stop that pairs an id and an etd with a departure point, flattened into a single
 * Parcel.
 */
package br.com.eldatec.core.domain

import android.os.Parcel
import android.os.Parcelable

data class Stop(
	var id: Long = 0,
	var departure: StopDestination = StopDestination(),
	var etd: Long = 0
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeLong(id)
		// Departure fields are written inline between the two longs, so createFromParcel must read
		// them back in this same order.
		departure.writeToParcel(parcel, flags)
		parcel.writeLong(etd)
	}

	companion object CREATOR : Parcelable.Creator<Stop> {
		override fun createFromParcel(parcel: Parcel): Stop {
			return Stop(
				parcel.readLong(),
				StopDestination.createFromParcel(parcel),
				parcel.readLong()
			)
		}

		override fun newArray(size: Int): Array<Stop?> {
			return arrayOfNulls(size)
		}
	}
}
