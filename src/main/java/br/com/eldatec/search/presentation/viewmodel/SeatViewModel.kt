/*
 * Exposes seat-selection state to the screen through LiveData fields that are fed by the booking
 * and seat models. There are two ways to load seats. getSeats observes a per-deck LiveData and
 * posts the list directly. seatMap collects a flow of Result, keeps the whole SeatMapResponse and
 * publishes which of its eight deck maps exist. setUpSeats then copies one chosen map's seats into
 * seats, so it depends on seatMap having delivered first. The remaining helpers size a seat grid
 * from a seat list.
 */
package br.com.eldatec.search.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.eldatec.core.api.out.SeatMapResponse
import br.com.eldatec.core.api.out.SeatOut
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.domain.Seat
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.search.presentation.model.IBookingModel
import br.com.eldatec.search.presentation.model.ISeatModel

import javax.inject.Inject

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class SeatViewModel @Inject constructor(val bookingModel: IBookingModel, val seatModel: ISeatModel) : ViewModel() {

    /**
     * EMPTY is the zero returned for empty lists, and LEFT and RIGHT are compared against
     * Seat.side.
     */
    companion object {
        const val EMPTY = 0
        const val LEFT = "L"
        const val RIGHT = "R"
    }

    val trip = MutableLiveData<Trip>()
    val showSecondDeckerButton = MutableLiveData<Boolean>()
    val success = MutableLiveData<Boolean>()
    val error = MutableLiveData<Boolean>()
    val seats = MutableLiveData<MutableList<Seat>>()
    val noContent = MutableLiveData<Boolean>()
    val seatMap = MutableLiveData<SeatMapResponse>()
    val currentItem = MutableLiveData<MutableList<Int>>()

    /**
     * Each call registers a new Observer on owner. A Success result is cast unchecked to
     * MutableList<Seat>, and every other command, NoContent or not, posts noContent as true.
     */
    fun getSeats(owner: LifecycleOwner, tripId: Long, decker: Int) {
        viewModelScope.launch {
            seatModel.get(tripId, decker).observe(owner, Observer {
                when (it) {
                    is BaseCommand.Success -> {
                        seats.postValue(it.any as MutableList<Seat>)
                    }
                    is BaseCommand.NoContent -> {
                        noContent.postValue(true)
                    }
                    else -> noContent.postValue(true)
                }
            })
        }
    }

    /**
     * Posts the trip and whether it has a second decker to choose seats on.
     */
    fun getTrip(owner: LifecycleOwner, id: Long) {
        viewModelScope.launch {
            bookingModel.getTrip(id).observe(owner, Observer {
                if (it is BaseCommand.Success) {
                    val trip = it.any as Trip
                    this@SeatViewModel.trip.postValue(trip)
                    // Comparing with true makes a null doubleDecker hide the button.
                    showSecondDeckerButton.postValue(trip.doubleDecker == true)
                }
            })
        }
    }

    fun saveSeats(owner: LifecycleOwner, seats: List<SeatOut>) {
        viewModelScope.launch {
            seatModel.saveSeats(seats).observe(owner, Observer {
                // Only Success counts as saved; every other command is an error.
                if (it is BaseCommand.Success) {
                    success.postValue(true)
                } else {
                    error.postValue(true)
                }
            })
        }
    }

    fun seatMap(departTripId: Long, returnTripId: Long? = null) {
        viewModelScope.launch {
            // With returnTripId left null, only the depart trip is requested.
            seatModel.get(departTripId, returnTripId).collect {
                val response = it.getOrNull()
                if (response != null) {
                    // The value is set synchronously rather than posted, so getItemsNotNull and
                    // later setUpSeats calls can already read seatMap.value.
                    seatMap.value = response
                    getItemsNotNull(response)
                }

                // A failed Result posts noContent; a success carrying a null response changes
                // nothing.
                if (it.exceptionOrNull() != null)
                    noContent.postValue(true)
            }
        }
    }

    // Publishes the indices (0..7) of the deck maps present in the response
    internal fun getItemsNotNull(item: SeatMapResponse) {
        // For example, a response with only the depart first-decker and return first-decker maps
        // publishes [0, 4].
        val list: MutableList<Int> = mutableListOf()

        item.busSeatingMapDepartTripFirstDecker?.let { list.add(0) }
        item.busSeatingMapDepartTripSecondDecker?.let { list.add(1) }
        item.busSeatingMapDepartTripConnectionFirstDecker?.let { list.add(2) }
        item.busSeatingMapDepartTripConnectionSecondDecker?.let { list.add(3) }
        item.busSeatingMapReturnTripFirstDecker?.let { list.add(4) }
        item.busSeatingMapReturnTripSecondDecker?.let { list.add(5) }
        item.busSeatingMapReturnTripConnectionFirstDecker?.let { list.add(6) }
        item.busSeatingMapReturnTripConnectionSecondDecker?.let { list.add(7) }

        currentItem.postValue(list)
    }

    fun setUpSeats(current: Int) {
        // The indices match those published by getItemsNotNull. Any other value posts nothing. If
        // no map has been loaded, or the chosen deck is absent, null is posted to seats.
        when (current) {
            0 -> seats.postValue(seatMap.value?.busSeatingMapDepartTripFirstDecker?.busMapSeats)

            1 -> seats.postValue(seatMap.value?.busSeatingMapDepartTripSecondDecker?.busMapSeats)

            2 -> seats.postValue(seatMap.value?.busSeatingMapDepartTripConnectionFirstDecker?.busMapSeats)
            3 -> seats.postValue(seatMap.value?.busSeatingMapDepartTripConnectionSecondDecker?.busMapSeats)

            4 -> seats.postValue(seatMap.value?.busSeatingMapReturnTripFirstDecker?.busMapSeats)
            5 -> seats.postValue(seatMap.value?.busSeatingMapReturnTripSecondDecker?.busMapSeats)

            6 -> seats.postValue(seatMap.value?.busSeatingMapReturnTripConnectionFirstDecker?.busMapSeats)
            7 -> seats.postValue(seatMap.value?.busSeatingMapReturnTripConnectionSecondDecker?.busMapSeats)
        }
    }

    fun total(list: List<Seat>): Int {
        return list.size
    }

    /**
     * Returns the highest row number, not the number of distinct rows: seats in rows 1, 2 and 5
     * give 5. An empty list gives 0.
     */
    fun rows(list: List<Seat>): Int {
        return list.maxByOrNull {
            it.row
        }?.row ?: EMPTY
    }

    /**
     * Finds the widest left side over rows 1 up to the highest row. For example, two L seats in
     * row 1 and one in row 2 give 2. Rows below 1 are never counted, and an empty list gives 0.
     */
    fun leftSideCount(list: List<Seat>): Int {
        var count = EMPTY
        list.maxByOrNull {
            it.row
        }?.let {
            for (i in 1..it.row) {
                list.filter {
                    it.row == i && it.side == LEFT
                }.size.takeIf {
                    it > count
                }?.let {
                    count = it
                }
            }
        }
        return count
    }

    /**
     * Mirrors leftSideCount but counts seats whose side is R, again over rows 1 up to the highest
     * row only.
     */
    fun rightSideCount(list: List<Seat>): Int {
        var count = EMPTY
        list.maxByOrNull {
            it.row
        }?.let {
            for (i in 1..it.row) {
                list.filter {
                    it.row == i && it.side == RIGHT
                }.size.takeIf {
                    it > count
                }?.let {
                    count = it
                }
            }
        }
        return count
    }
}
