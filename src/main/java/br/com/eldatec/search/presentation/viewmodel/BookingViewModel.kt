/*
 * Sums trip fares into running totals, lowers them by coupon, first-trip discount or credits, and
 * submits the booking payment. Each remote call launches in viewModelScope, observes a LiveData
 * returned by the model or card model with the caller's LifecycleOwner, and turns each BaseCommand
 * result into a value on one of the LiveData fields the screen watches. Fare totals use the
 * passenger count from setPassengers, so it must be set before trips load. The discount methods
 * read subtotal and write coupon and total, so they only have an effect after fares are summed.
 * User and settings are read from the repository synchronously through runBlocking.
 */
package br.com.eldatec.search.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.R
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.CouponResponse
import br.com.eldatec.core.domain.Discount
import br.com.eldatec.core.domain.Payment
import br.com.eldatec.core.domain.Settings
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.core.domain.User
import br.com.eldatec.core.domain.booking.Booking
import br.com.eldatec.core.domain.booking.BookingAddress
import br.com.eldatec.core.domain.booking.BookingRequest
import br.com.eldatec.core.domain.booking.BookingResponse
import br.com.eldatec.core.domain.booking.BookingSeat
import br.com.eldatec.core.domain.booking.PaymentData
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.search.presentation.model.IAddCardModel
import br.com.eldatec.search.presentation.model.IBookingModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BookingViewModel @Inject constructor(
    val model: IBookingModel,
    val cardModel: IAddCardModel,
    val repository: Repository,
    val sharedPref: SharedPref
) : ViewModel() {

    /**
     * Blocks the calling thread until the repository answers, then gives its first user or null
     * when there is none.
     */
    fun getLocalUser(): User? {
        return runBlocking {
            repository.getUser().firstOrNull()
        }
    }

    val tripGoing = MutableLiveData<Trip>()
    val tripReturn = MutableLiveData<Trip>()

    /**
     * Receives either a message string or the Int resource id R.string.error_unknown, so observers
     * must handle both types.
     */
    val error = MutableLiveData<Any>()
    val noContent = MutableLiveData<Boolean>()

    /**
     * subtotal is the sum of fares times passengers, total is subtotal after deductions, and
     * totalForPassenger sums one fare per trip.
     */
    val total = MutableLiveData<Double>()
    val totalForPassenger = MutableLiveData<Double>()
    val discount = MutableLiveData<Double>()
    val credits = MutableLiveData<Double>()
    val subtotal = MutableLiveData<Double>()
    val coupon = MutableLiveData<Double>()
    val couponUsed = MutableLiveData<String>()
    val errorCoupon = MutableLiveData<String>()
    val success = MutableLiveData<BookingResponse>()
    val cardLoaded = MutableLiveData<Payment>()
    val cardNoContent = MutableLiveData<Boolean>()
    val isFirstDiscont = MutableLiveData<Boolean>()

    /**
     * Starts false and only turns true, when any loaded trip has a nonzero idEucatur.
     */
    val eucatur = MutableLiveData(false)

    /**
     * Stays null until setPassengers is called; handleTotal then counts 0 passengers, so fares
     * loaded earlier add 0.0 to total and subtotal.
     */
    private val passengers = MutableLiveData<Int>()

    fun getGoing(owner: LifecycleOwner, id: Long) {
        viewModelScope.launch {
            model.getTrip(id).observe(owner) {
                when (it) {
                    is BaseCommand.Success -> {
                        // The totals are not zeroed here: the return trip may have arrived first
                        // and added its fare already.
                        val trip = it.any as Trip
                        if(trip.idEucatur != 0L){ eucatur.postValue(true) }
                        handleTotal(trip)
                        tripGoing.postValue(trip)
                    }
                    is BaseCommand.Exception -> error.postValue(it.toString())
                    is BaseCommand.NoContent -> noContent.postValue(true)
                    else -> error.postValue(R.string.error_unknown)
                }
            }
        }
    }

    /**
     * Unlike getGoing, this zeroes the three totals synchronously before adding the fare, so a
     * return fare added earlier is dropped.
     */
    fun getGoingTotalbus(owner: LifecycleOwner, key: String) {
        viewModelScope.launch {
            model.getTripTotalBus(key).observe(owner) {
                when (it) {
                    is BaseCommand.Success -> {
                        totalForPassenger.value = 0.0
                        subtotal.value = 0.0
                        total.value = 0.0
                        val trip = it.any as Trip
                        handleTotal(trip)
                        trip.idEucatur.let { id ->
                            if(id != 0L){ eucatur.postValue(true) }
                        }
                        tripGoing.postValue(trip)
                    }
                    is BaseCommand.Exception -> error.postValue(it.toString())
                    is BaseCommand.NoContent -> noContent.postValue(true)
                    else -> error.postValue(R.string.error_unknown)
                }
            }
        }
    }

    /**
     * Only Success is handled; coupon gets the discount value but total is left unchanged until
     * applyDiscount runs.
     */
    fun verifyMyFirstTripDiscount(owner: LifecycleOwner,tripIdDepart: Long,tripIdReturn:Long, passengers: Int) {
        viewModelScope.launch {
            model.checkMyDiscount(tripIdDepart,tripIdReturn,passengers).observe(owner) {
                when (it) {
                    is BaseCommand.Success -> {
                        val discount = it.any as Discount
                        isFirstDiscont.postValue(true)
                        coupon.value = discount.discountValue
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Adds to the existing totals without resetting them, so going and return fares sum in
     * whatever order they arrive.
     */
    fun getReturn(owner: LifecycleOwner, id: Long) {
        viewModelScope.launch {
            model.getTrip(id).observe(owner) {
                when (it) {
                    is BaseCommand.Success -> {
                        handleTotal(it.any as Trip)
                        tripReturn.postValue(it.any)
                    }
                    is BaseCommand.Exception -> error.postValue(it.toString())
                    is BaseCommand.NoContent -> noContent.postValue(true)
                    else -> error.postValue(R.string.error_unknown)
                }
            }
        }
    }

    fun setPassengers(total: Int) {
        passengers.value = total
    }

    /**
     * totalForPassenger is not reset here, so it keeps its sum across calls.
     */
    fun clearTotals() {
        total.value = 0.0
        subtotal.value = 0.0
    }

    // Adds the trip's fare, for all passengers, to the running totals
    private fun handleTotal(trip: Trip) {
        // With 2 passengers, a going fare of 50.0 and null totals gives total 100.0, subtotal
        // 100.0, totalForPassenger 50.0; a return fare of 40.0 then gives 180.0, 180.0 and 90.0.
        val numPass = passengers.value ?: 0
        // Uses synchronous value assignment, so the sum is visible at once to the next call that
        // adds a fare.
        total.value?.let {
            total.value = it + (trip.ticketValue * numPass)
        } ?: run {
            total.value = (trip.ticketValue * numPass)
        }
        subtotal.value?.let {
            subtotal.value = it + (trip.ticketValue * numPass)
        } ?: run {
            subtotal.value = (trip.ticketValue * numPass)
        }
        totalForPassenger.value?.let {
            totalForPassenger.value = it + (trip.ticketValue)
        } ?: run {
            totalForPassenger.value = (trip.ticketValue)
        }
    }

    /**
     * With subtotal 100.0 and coupon 30.0, total becomes 70.0 and coupon stays 30.0; with coupon
     * 120.0 the difference is -20.0, so coupon is capped at 100.0 and total is 0.0. Results are
     * posted, so they are not readable right after the call.
     */
    fun applyDiscount() {
        val subtotal = subtotal.value
        val coupon = coupon.value

        if (subtotal != null && coupon != null) {
            val totalValue = subtotal - coupon
            if (totalValue < 0) {
                this.coupon.postValue(subtotal)
                total.postValue(0.0)
            } else {
                this.coupon.postValue(subtotal - totalValue)
                total.postValue(totalValue)
            }
        }
    }

    /**
     * On success the code is stored in couponUsed before coupon and total are recalculated from
     * the current subtotal; exception text goes to errorCoupon, and any other result is ignored.
     */
    fun checkCoupon(owner: LifecycleOwner, code: String, departureId: Long, returnId: Long) {
        viewModelScope.launch {
            model.checkCoupon(code, departureId, returnId).observe(owner) {
                when (it) {
                    is BaseCommand.Success -> {
                        couponUsed.postValue(code)
                        handleCoupon(it.any as CouponResponse)
                    }
                    is BaseCommand.Exception -> errorCoupon.postValue(it.text)
                    else -> {

                    }
                }
            }
        }
    }

    private fun handleCoupon(response: CouponResponse) {
        val coupon = response.coupon
        // A fixed coupon value takes precedence over a percentage, capped at the subtotal so the
        // total stops at 0.0. Nothing changes if the subtotal is null or the coupon has neither a
        // value nor a percentage.
        subtotal.value?.let {
            coupon.value?.let { coupon ->
                val couponValue = minOf(0.0 + coupon, it)
                calculateDiscount(couponValue, (it - couponValue))
            } ?: run {
                coupon.percentage?.let { percent ->
                    val couponValue = ((percent * it) / 100) + 0.0
                    calculateDiscount(couponValue, (it - couponValue))
                }
            }
        }
    }

    private fun calculateDiscount(coup: Double, tot: Double) {
        coupon.postValue(coup)
        total.postValue(tot)
    }

    /**
     * Credits used are the smaller of available credit and maxDiscount, and are added to any
     * current coupon value: 30.0 available, max 20.0 and coupon 10.0 give credits 20.0 and return
     * 30.0.
     */
    fun calculateCredits(creditAvailable: Double, maxDiscount: Double): Double {
        val credits = if (creditAvailable > maxDiscount) {
            maxDiscount
        } else {
            creditAvailable
        }
        val coup = coupon.value?.let {
            0.0 + credits + it
        } ?: run { credits }

        this.credits.value = credits
        return coup
    }

    fun applyCredit(creditAvailable: Double, maxDiscount: Double) {
        val value = calculateCredits(creditAvailable, maxDiscount)

        val subtotal = subtotal.value

        if (subtotal != null) {
            // The combined coupon-plus-credit amount is subtracted from subtotal; a negative
            // result caps coupon at subtotal and sets total to 0.0, otherwise coupon holds the
            // combined amount.
            val totalValue = subtotal - value
            if (totalValue < 0) {
                this.coupon.postValue(subtotal)
                total.postValue(0.0)
            } else {
                this.coupon.postValue(value)
                total.postValue(totalValue)
            }
        }
    }

    fun pay(
        owner: LifecycleOwner,
        idDeparture: Long,
        idReturn: Long? = null,
        coupon: String,
        useCredits: Boolean,
        passengers: LongArray,
        cardPaymentData: String? = null,
        cpf: String,
        installments: Int,
        bookingSeats: List<BookingSeat>,
        bookingAddress: BookingAddress,
        phone: String,
        cardPaymentId: String? = null,
        saveCard: Boolean,
        isPix: Boolean
    ) {
        // The coupon and useCredits arguments go to the server as given; the locally calculated
        // total is not sent.
        val booking = Booking(
            departTripId = idDeparture,
            returnTripId = idReturn,
            passengers = passengers,
            coupon = coupon,
            useCredits = useCredits,
            bookingSeats = bookingSeats
        )

        val paymentData = PaymentData(
            billingAddress = bookingAddress,
            installments = installments,
            cpf = cpf,
            phone = phone,
            saveCard = saveCard
        )

        // New card data wins over a saved card id; when both are null or empty neither field is
        // set.
        if(!cardPaymentData.isNullOrEmpty()) {
            paymentData.cardPaymentData = cardPaymentData
        }else if(!cardPaymentId.isNullOrEmpty()) {
            paymentData.cardPaymentId = cardPaymentId
        }

        val request = BookingRequest(booking, paymentData)
        // The Pix flag is applied to the payment data after the request is built.
        request.paymentData.isPix(isPix)

        viewModelScope.launch {
            // Success posts the BookingResponse; exception text goes to error, and any other
            // result is ignored.
            cardModel.pay(request).observe(owner) {
                when (it) {
                    is BaseCommand.Success -> success.postValue(it.any as BookingResponse)
                    is BaseCommand.Exception -> error.postValue(it.text)
                    else -> {}
                }
            }
        }
    }

    fun getCard(owner: LifecycleOwner){
        viewModelScope.launch {
            // Without a local user no card is requested and neither card field changes.
            getLocalUser()?.let {
                cardModel.getCard(it.uidFirebase).observe(owner) {
                    when (it) {
                        is BaseCommand.Success -> {
                            val cards = it.any as List<Payment>
                            // Only the first card from the list is posted.
                            cardLoaded.postValue(cards.first())
                        }
                        is BaseCommand.NoContent -> cardNoContent.postValue(true)
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Blocks the calling thread and gives the first stored settings, or null.
     */
    fun getSettings(): Settings? {
        return runBlocking {
            repository.getSettings().firstOrNull()
        }
    }

    /**
     * Marks the stored user's first trip as done, saves the user and writes its uidFirebase under
     * the key "uidFirebase"; when no user is stored nothing happens.
     */
    fun firstTripDone() {
        val user = runBlocking {
            repository.getUser().firstOrNull()
        }

        user?.firstTrip = false

        user?.let {
            viewModelScope.launch {
                repository.addUser(it)
                sharedPref.put("uidFirebase",it.uidFirebase)
            }
        }
    }

}
