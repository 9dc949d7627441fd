/*
 * Holds one booked trip's endpoints, bus, fare, times and stops, and lets it move between Android
 * components as a Parcelable. Parcel reads are positional, so writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. Each nullable id is preceded
 * by an int flag, and the stop list by its count.
 */
package br.com.eldatec.core.domain.booking

import android.os.Parcel
import android.os.Parcelable

import br.com.eldatec.core.domain.Bus
import br.com.eldatec.core.domain.Stop

data class BookingTrip(
    var arrival: BookingDestination = BookingDestination(),
    var departure: BookingDestination = BookingDestination(),
    var bus: Bus = Bus(),
    var ticketValue: Double = 0.0,
    var etd: Long = 0,
    var idEucatur: Long? = 0,
    var tripsStop: List<Stop> = mutableListOf(),
    var eta : Long = 0,
    var busCompanyId: Long? = 0
) : Parcelable {
    // Two hours after the arrival time
    fun getBack(): Long {
        // Adds 7200000, which is two hours only if eta is in milliseconds; an eta of 0 gives
        // 7200000.
        return eta + 7200000
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        arrival.writeToParcel(parcel, flags)
        departure.writeToParcel(parcel, flags)
        bus.writeToParcel(parcel, flags)
        parcel.writeDouble(ticketValue)
        parcel.writeLong(etd)
        // Writes flag 1 and then the value, or flag 0 alone; createFromParcel reads the flag first
        // to restore a null.
        if (idEucatur == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(idEucatur!!)
        }
        // Writes the count first so the reader can size the list before reading each Stop.
        val items = tripsStop
        parcel.writeInt(items.size)
        items.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeLong(eta)
        if (busCompanyId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(busCompanyId!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookingTrip> {
        override fun createFromParcel(parcel: Parcel): BookingTrip {
            // Reads in exactly writeToParcel's order, and the arguments are evaluated top to
            // bottom, so reordering them would misread the parcel.
            return BookingTrip(
                arrival = BookingDestination.CREATOR.createFromParcel(parcel),
                departure = BookingDestination.CREATOR.createFromParcel(parcel),
                bus = Bus.CREATOR.createFromParcel(parcel),
                ticketValue = parcel.readDouble(),
                etd = parcel.readLong(),
                idEucatur = if (parcel.readInt() == 0) null else parcel.readLong(),
                tripsStop = MutableList(parcel.readInt()) { Stop.CREATOR.createFromParcel(parcel) },
                eta = parcel.readLong(),
                busCompanyId = if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<BookingTrip?> {
            return arrayOfNulls(size)
        }
    }
}
