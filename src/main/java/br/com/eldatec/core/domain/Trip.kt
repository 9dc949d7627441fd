/*
 * Holds one bus trip's pricing, endpoints, timing and seat data, and moves it between Android
 * components through a Parcel. writeToParcel writes the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in exactly that order. Nested Destination, Bus, Stop
 * and PassengerSeat objects are written inline, in the middle of the same stream. Reordering,
 * adding or removing a field on only one side shifts every later read, so both methods must change
 * together.
 */
package br.com.eldatec.core.domain

import android.os.Parcel
import android.os.Parcelable
import br.com.eldatec.core.common.parcelableCreator

/**
 * Every property has a default, so Trip() builds an empty instance, and all are var, so callers
 * can change a trip after it is built.
 */
data class Trip (
        var id : Long = 0,
        var ticketValue : Double = 0.0,
        var arrival: Destination = Destination(),
        var departure: Destination = Destination(),
        var doubleDecker: Boolean? = false,
        var firstDeckerTripId: Long = 0,
        var bus: Bus = Bus(),
        var etd: Long = 0, // Tempo estimado de partida
        var eta: Long = 0, // Tempo estimado da chegada
        var idEucatur: Long? = 0,
        var dateTotalbus: String? = "",
        var seatsAvailable: Int = 0,
        var selected: Boolean = false,
        var statusId: Int = 2,
        var busStationPrice: Double = 0.0,
        var minTicketValue: Double = 0.0,
        var tripsStop: MutableList<Stop?>? = ArrayList(),
        var maxTicketValue: Double = 0.0,
        var busCompanyId: Long = 0,
        var partner: String? = "",
        var passengersSeats: MutableList<PassengerSeat> = ArrayList(),
        var highlightTrip: Boolean = false

): Parcelable {

    // Nullable values are preceded by an int marker: 0 for null, 1 for present
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeDouble(ticketValue)
        // Nested objects are written without a null marker, which works because these properties
        // are non-null types.
        arrival.writeToParcel(parcel, flags)
        departure.writeToParcel(parcel, flags)
        // The local copy allows a smart cast, since a var property could change between the null
        // check and the write.
        val doubleDecker = this.doubleDecker
        if (doubleDecker == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (doubleDecker) 1 else 0)
        }
        parcel.writeLong(firstDeckerTripId)
        bus.writeToParcel(parcel, flags)
        parcel.writeLong(etd)
        parcel.writeLong(eta)
        val idEucatur = this.idEucatur
        if (idEucatur == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(idEucatur)
        }
        // writeString accepts null itself, so no marker is written before it.
        parcel.writeString(dateTotalbus)
        parcel.writeInt(seatsAvailable)
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeInt(statusId)
        parcel.writeDouble(busStationPrice)
        parcel.writeDouble(minTicketValue)
        // Two levels of markers are written: one for whether the list exists, then one before each
        // element, because elements may also be null.
        val tripsStop = this.tripsStop
        if (tripsStop == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(tripsStop.size)
            for (stop in tripsStop) {
                if (stop == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    stop.writeToParcel(parcel, flags)
                }
            }
        }
        parcel.writeDouble(maxTicketValue)
        parcel.writeLong(busCompanyId)
        parcel.writeString(partner)
        // The list itself is non-null, so only its size is written, followed by each seat inline.
        parcel.writeInt(passengersSeats.size)
        for (seat in passengersSeats) {
            seat.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (highlightTrip) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Trip> {
        override fun createFromParcel(parcel: Parcel): Trip {
            val id = parcel.readLong()
            val ticketValue = parcel.readDouble()
            // Reads the Destination objects inline, in the same order writeToParcel wrote them.
            val arrival = parcelableCreator<Destination>().createFromParcel(parcel)
            val departure = parcelableCreator<Destination>().createFromParcel(parcel)
            // A marker of 0 gives null and no second int is read. Otherwise the next int is the
            // value: marker 1 followed by 0 gives false.
            val doubleDecker = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val firstDeckerTripId = parcel.readLong()
            val bus = Bus.CREATOR.createFromParcel(parcel)
            val etd = parcel.readLong()
            val eta = parcel.readLong()
            val idEucatur = if (parcel.readInt() == 0) null else parcel.readLong()
            val dateTotalbus = parcel.readString()
            val seatsAvailable = parcel.readInt()
            val selected = parcel.readInt() != 0
            val statusId = parcel.readInt()
            val busStationPrice = parcel.readDouble()
            val minTicketValue = parcel.readDouble()
            val tripsStop: MutableList<Stop?>?
            if (parcel.readInt() == 0) {
                tripsStop = null
            } else {
                val size = parcel.readInt()
                // The list is created with room for the declared size, and is then filled in
                // order.
                tripsStop = ArrayList(size)
                for (i in 0 until size) {
                    // The marker decides whether each Stop is read or whether null is stored in
                    // its slot.
                    tripsStop.add(if (parcel.readInt() == 0) null else Stop.CREATOR.createFromParcel(parcel))
                }
            }
            val maxTicketValue = parcel.readDouble()
            val busCompanyId = parcel.readLong()
            val partner = parcel.readString()
            val seatsSize = parcel.readInt()
            val passengersSeats: MutableList<PassengerSeat> = ArrayList(seatsSize)
            for (i in 0 until seatsSize) {
                passengersSeats.add(parcelableCreator<PassengerSeat>().createFromParcel(parcel))
            }
            val highlightTrip = parcel.readInt() != 0
            // The arguments are positional and must follow the order of the constructor
            // parameters.
            return Trip(id, ticketValue, arrival, departure, doubleDecker, firstDeckerTripId, bus, etd, eta,
                    idEucatur, dateTotalbus, seatsAvailable, selected, statusId, busStationPrice, minTicketValue,
                    tripsStop, maxTicketValue, busCompanyId, partner, passengersSeats, highlightTrip)
        }

        /**
         * Returns an array of nulls of the requested size, for Parcelable array support.
         */
        override fun newArray(size: Int): Array<Trip?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * Adds 1000*60*60*2 = 7,200,000 to eta, which is two hours when eta is in milliseconds. The
     * Int product fits without overflow before it is widened to Long. For example, eta 1,000 gives
     * 7,201,000.
     */
    val back: Long get() {
        return eta + (1000*60*60*2)
    }
}
