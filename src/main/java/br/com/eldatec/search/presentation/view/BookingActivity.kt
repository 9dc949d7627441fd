/*
 * Runs the booking checkout screen: it reads the chosen passengers and trip ids from the launching
 * intent, asks BookingViewModel for the going trip, the optional return trip, totals, credits, the
 * first-trip discount and a saved card, and fills the views as each LiveData observer fires. User
 * actions (credits, coupon, card choice, PIX toggle) either set activity fields or call the view
 * model. The pay button gathers those fields into one viewModel.pay call. A shared counter,
 * allLoaded, records started loads and decides when the confirm progress bar hides. Card data
 * arrives by two routes, the view model's saved card or the AddCardActivity result, and both write
 * the same payId, payData, cpfData, phoneData and bookingAddress fields that payment reads.
 */
package br.com.eldatec.search.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.eldatec.R
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.CharHelper
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.KeyboardHelper
import br.com.eldatec.core.common.MoneyHelper
import br.com.eldatec.core.common.remove24hrs
import br.com.eldatec.core.domain.PassengerSelected
import br.com.eldatec.core.domain.Settings
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.core.domain.booking.BookingAddress
import br.com.eldatec.core.domain.booking.BookingSeat
import br.com.eldatec.pix.PixActivity
import br.com.eldatec.search.presentation.view.custom.BookingPassengerAdapter
import br.com.eldatec.search.presentation.viewmodel.BookingViewModel
import br.com.eldatec.sharecoupon.presentation.view.ShareCouponActivity

import com.facebook.appevents.AppEventsLogger
import com.google.android.material.snackbar.Snackbar

import dagger.hilt.android.AndroidEntryPoint

import java.math.BigDecimal
import java.util.Currency

import kotlinx.android.synthetic.main.booking_activity.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * The Hilt-generated base class makes the activity an injection target, and viewModels() scopes
 * BookingViewModel to it, so the view model survives configuration changes while these fields do
 * not.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class BookingActivity : Hilt_BookingActivity() {

    /**
     * Created in onCreate and used only by the success observer to record the purchase amount.
     */
    lateinit var logger: AppEventsLogger

    private val viewModel: BookingViewModel by viewModels()

    /**
     * Replaced by the intent's list in extras. Its size feeds setPassengers and
     * verifyMyFirstTripDiscount, and each passenger's id and seats go into pay.
     */
    var passengers = ArrayList<PassengerSelected>()
    /**
     * Both ids come from getLong, which yields 0 when the key is absent. A returnId of 0 marks a
     * one-way booking: return views are hidden and the going observer requests the first-trip
     * discount itself.
     */
    var goingId: Long = 0
    var returnId: Long = 0

    /**
     * Set true by the first credit tap and never reset here, so credits apply once. The value is
     * sent with the payment.
     */
    var credit: Boolean = false
    /**
     * Mirrors viewModel.couponUsed and stays empty until the view model reports a coupon.
     */
    var couponUsed: String = ""
    /**
     * Taken from the local user's wallet in extras; it stays 0 when there is no local user.
     */
    var creditAvailable: Double = 0.0
    /**
     * payId is the saved card's id from cardLoaded; payData is new-card data from the
     * AddCardActivity result. Unless paying by PIX, the pay button needs one of them to be
     * non-empty.
     */
    var payId: String = ""
    var cpfData: String = ""
    var payData: String = ""
    var phoneData: String = ""

    /**
     * Set by loadGoing from the going trip.
     */
    var departTicketValue = 0.0
    var departDate = 0L
    var returnDate = 0L

    lateinit var adapter: BookingPassengerAdapter
    /**
     * Filled from settings.maxValueUseCredits in setUp, so it must be set before extras passes it
     * to calculateCredits.
     */
    var maxDiscount:Double = 0.0

    /**
     * Counts initLoading calls, that is loads started rather than loads finished; finishLoading
     * hides the progress bar once it reaches LOAD_FINISHED.
     */
    var allLoaded = 0

    /**
     * Flipped by each tap on the PIX button. It chooses the PIX or card path for both the layout
     * and the payment result.
     */
    private var isPix: Boolean = false

    /**
     * Both come from the AddCardActivity result; saveCard is passed to pay.
     */
    var isNewCard: Boolean = false
    var saveCard: Boolean = false
    /**
     * Replaced as a whole by whichever card source reports last.
     */
    var bookingAddress = BookingAddress()

    companion object {

        // Intent key for the parcelable list of selected passengers.
        const val SELECTED_ITEMS = "passengerSelected"

        // Request code shared by the add-card and change-card buttons; onActivityResult matches
        // results on it.
        const val REQUEST_CARD = 110
        // Threshold for allLoaded that finishLoading compares against.
        const val LOAD_FINISHED = 4

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.booking_activity)
        logger = AppEventsLogger.newLogger(applicationContext)
        // The view model outlives recreation, so totals from an earlier session are cleared before
        // new values are requested.
        viewModel.clearTotals()
        val myToolbar = include6.findViewById<Toolbar>(R.id.toolbarBooking)
        myToolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(myToolbar)
        supportActionBar?.title = ""
        // setUp must run before extras: populate uses the lateinit adapter created there, and
        // calculateCredits needs maxDiscount.
        setUp()
        listeners()
        extras()
        observers()
        // Trace of allLoaded: extras adds 1 for passengers, 1 for the going trip and 1 for a
        // non-zero return, then these two calls add 2. With passengers and a return that gives 5;
        // with passengers only, 4; with neither passengers nor a return, 3. LiveData delivers to
        // observers only once the activity is started, so observer callbacks see these totals.
        initLoading()
        initLoading()
        pixListener()
        // The result comes back through either cardLoaded or cardNoContent.
        viewModel.getCard(this)
    }


    private fun setUp() {
        // Without settings, maxDiscount stays 0 and the spinner receives no adapter.
        viewModel.getSettings()?.let {
            maxDiscount = it.maxValueUseCredits
            loadInstallments(it)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = BookingPassengerAdapter()
    }

    private fun pixListener() {
        // Each tap toggles the mode, so two taps restore card payment.
        pix?.setOnClickListener {
            isPix = !isPix
            isPixHandler()
        }
    }

    private fun isPixHandler() {
        // PIX mode hides the installment and card controls. The pay click then skips its
        // card-presence check.
        if (isPix) {
            pix.setText("Pagar com cartão")
            payTv.text = "Você está pagando com PIX"
            cardPartial?.visibility = View.GONE
            textView13?.visibility = View.GONE
            arrowInstallments?.visibility = View.GONE
            spinner?.visibility = View.GONE
            changeCard?.visibility = View.GONE

        } else {
            pix.text = "PIX"
            payTv.text = "Pagamento"
            cardPartial?.visibility = View.VISIBLE
            textView13?.visibility = View.VISIBLE
            arrowInstallments?.visibility = View.VISIBLE
            spinner?.visibility = View.VISIBLE
            changeCard?.visibility = View.VISIBLE
        }
    }

    private fun loadInstallments(settings: Settings) {
        val installmentsList = ArrayList<String>()
        // The spinner items are the strings "1" through maxInstallments; for example, 3 gives
        // "1","2","3". pay parses the selected string back to an Int. A value below 1 gives an
        // empty range and no items.
        for (i in 1..settings.maxInstallments) {
            installmentsList.add("$i")
        }

        val adapter = ArrayAdapter(this, R.layout.spinner_item, installmentsList)
        adapter.setDropDownViewResource(R.layout.spinner_item)

        spinner.adapter = adapter
    }

    private fun initLoading() {
        //revisar quantidade de datasources ao adicionar algum
        if (allLoaded == 0) {
            allLoaded += 1
            progressConfirm.visibility = View.VISIBLE
        } else {
            allLoaded += 1
        }
    }

    private fun finishLoading() {
        // Nothing is hidden while fewer than LOAD_FINISHED loads have been counted, so early
        // observer callbacks leave the bar visible.
        if (allLoaded >= LOAD_FINISHED) {
            progressConfirm.visibility = View.GONE
        }
    }

    private fun extras() {
        // Credits are computed only when a local user exists, using the maxDiscount that setUp
        // set.
        viewModel.getLocalUser()?.let {
            creditAvailable = it.walletValue
            viewModel.calculateCredits(creditAvailable, maxDiscount)
        }

        // Runs only when the intent carries the list. The counter rises before populate calls
        // finishLoading.
        intent?.extras?.getParcelableArrayList<PassengerSelected>(SELECTED_ITEMS)?.let {
            passengers = it

            initLoading()
            layoutPassengers.visibility = View.VISIBLE
            populate(it)
            viewModel.setPassengers(it.size)
        }

        intent?.extras?.apply {
            // The bar is shown directly here as well as through initLoading; the trip arrives
            // through the tripGoing observer.
            goingId = this.getLong("tripGoingId")
            progressConfirm.visibility = View.VISIBLE
            initLoading()
            viewModel.getGoing(this@BookingActivity, goingId)
        }

        intent?.extras?.apply {
            returnId = this.getLong("tripReturnId")

            // Without a return id, the return views are hidden and no return load is counted or
            // requested.
            if (returnId == 0L) {
                hideReturn()
            } else {
                initLoading()
                viewModel.getReturn(this@BookingActivity, returnId)
            }
        }

    }

    /**
     * Hides every return-trip view. view10 becomes INVISIBLE rather than GONE, so it keeps its
     * layout space.
     */
    private fun hideReturn() {
        backTitle.visibility = View.GONE
        dateReturn.visibility = View.GONE
        backTitleReturnTitle.visibility = View.GONE
        backTitleReturn.visibility = View.GONE

        returnDepartureCity.visibility = View.GONE
        returnArrivalCity.visibility = View.GONE

        arrowReturn.visibility = View.GONE
        viewReturn.visibility = View.GONE

        titleDepartureReturn.visibility = View.GONE
        titleArrivalReturn.visibility = View.GONE

        returnDepartureHour.visibility = View.GONE
        returnArrivalHour.visibility = View.GONE

        returnDepartureDayMonth.visibility = View.GONE
        returnArrivalDayMonth.visibility = View.GONE
        viewReturn2.visibility = View.GONE

        returnEmbarque.visibility = View.GONE
        returnDepartureLocal.visibility = View.GONE
        returnDesembarque.visibility = View.GONE
        returnArrivalLocal.visibility = View.GONE
        viewReturn3.visibility = View.GONE

        priceRodoviariaReturn.visibility = View.GONE
        priceMaxReturn.visibility = View.GONE

        returnRealPrice.visibility = View.GONE
        returnTicketValue.visibility = View.GONE

        view10.visibility = View.INVISIBLE
    }

    private fun populate(items: List<PassengerSelected>) {
        // The items are added before the adapter is attached, then a full refresh redraws the
        // list.
        adapter.addItems(items)
        recyclerView?.adapter = adapter
        adapter.notifyDataSetChanged()
        finishLoading()

    }

    private fun observers() {
        viewModel.tripGoing.observe(this, Observer {
            it?.let { tripGoing ->
                finishLoading()
                loadGoing(tripGoing)
                // For a one-way trip the discount check runs here with return id 0. For a round
                // trip the tripReturn observer runs it with both ids, so each case checks once.
                if (returnId == 0L) {
                    viewModel.verifyMyFirstTripDiscount(this, goingId, 0, passengers.size)
                }

                // The eucatur flag is read when the trip arrives and swaps in that carrier's
                // cancellation rules.
                if (viewModel.eucatur.value == true) {
                    cancelRules.text =
                        "- Cancelamento até 30 minutos após a compra com reembolso integral\n- Prazo máximo: 3h antes do embarque, multa de 5%\n- Não é possível cancelar a reserva de apenas um passageiro"

                }
            }
        })

        // There is no null check, so any emitted value sets the first-trip label and applies the
        // discount.
        viewModel.isFirstDiscont.observe(this, Observer {

            discountText.text = "Desconto de primeira viagem ${CharHelper.getEmojiByUnicode(0x1F973)}"
            discountText.textColorResource = R.color.colorPrimary
            viewModel.applyDiscount()

        })

        viewModel.tripReturn.observe(this, Observer {
            it?.let { tripReturn ->
                finishLoading()
                loadReturn(tripReturn)

                if (viewModel.eucatur.value == true) {
                    cancelRules.text =
                        "- Cancelamento até 30 minutos após a compra com reembolso integral\n- Prazo máximo: 3h antes do embarque, multa de 5%\n- Não é possível cancelar a reserva de apenas um passageiro"

                }

                // Runs after the return trip loads, when both ids are known.
                viewModel.verifyMyFirstTripDiscount(this, goingId, returnId, passengers.size)
            }
        })

        // The totals section stays hidden until the first non-null total arrives.
        viewModel.total.observe(this, Observer {
            it?.let {
                totalGeneral.text = MoneyHelper.money(it)
                finishLoading()
                layoutTotais.visibility = View.VISIBLE
            }
        })

        viewModel.totalForPassenger.observe(this, Observer { value ->
            value?.let { totalPassenger.text = MoneyHelper.money(it) }
        })

        viewModel.subtotal.observe(this, Observer {
            it?.let { subTotal.text = MoneyHelper.money(it) }
        })

        viewModel.coupon.observe(this, Observer {
            // The coupon spinner hides for every emission, including null, before any result is
            // shown.
            progressCoupon.visibility = View.GONE
            it?.let {
                coupon.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getDrawable(R.drawable.ic_confirm),
                    null
                )

                discount.text = MoneyHelper.money(it)

                // Keeps the first-trip label when a first-trip discount already set it.
                if (!discountText.text.contains("primeira")) {
                    discountText.text = "Desconto"
                }

            }

        })

        viewModel.couponUsed.observe(this, Observer {
            it?.let {
                couponUsed = it
            }
        })

        viewModel.errorCoupon.observe(this, Observer {
            progressCoupon.visibility = View.GONE
            // The rejected code is cleared from the field before the message appears.
            coupon.text = Editable.Factory.getInstance().newEditable("")

            it?.let {
                Snackbar.make(layoutRoot, it, Snackbar.LENGTH_INDEFINITE)
                    .apply {
                        setAction("OK") { dismiss() }
                        this.view.minimumHeight = 80
                        show()
                    }
            }
        })

        viewModel.credits.observe(this, Observer {
            it?.let {
                // The credit button shows the amount only when it is positive; zero or less
                // removes the button.
                if (it > 0) {
                    applyCredit.text = "Usar créditos (${MoneyHelper.money(it)})"
                } else {
                    applyCredit.visibility = View.GONE
                }
            }
        })

        viewModel.cardLoaded.observe(this, Observer {
            // The pay section appears even when the emitted card is null; only a non-null card
            // fills the fields read by pay.
            layoutPay.visibility = View.VISIBLE
            finishLoading()
            it?.let {
                addCard.visibility = View.GONE
                cardPartial.visibility = View.VISIBLE
                cardPartial.text =
                    Editable.Factory.getInstance().newEditable(it.cardData.display_number)
                changeCard.visibility = View.VISIBLE

                payId = it.id
                bookingAddress = it.billingAddress

                it.cpf?.let { newCpf ->
                    cpfData = newCpf
                }

                it.phone?.let { newPhone ->
                    phoneData = newPhone
                }

            }
        })

        viewModel.cardNoContent.observe(this, Observer {
            // Only an explicit true shows the add-card state; null or false is ignored.
            if (it != null && it) {
                layoutPay.visibility = View.VISIBLE
                finishLoading()
                noCardFound()
            }
        })

        viewModel.success.observe(this, Observer {

            // The booking spinner hides for any emission, including null.
            progressBooking.visibility = View.GONE

            it?.let {
                Analytics.log(this, "PAY")
                // The purchase is logged in reais, the currency of every amount here.
                logger.logPurchase(BigDecimal.valueOf(it.booking.totalValue), Currency.getInstance("BRL"))
                // The first trip is marked done before either next screen opens.
                viewModel.firstTripDone()

                // PIX bookings continue to the QR code screen and return early, so the success
                // toast and share-coupon screen are for card payments only.
                if(isPix) {
                    startActivity<PixActivity>(
                        "id" to it.booking.id,
                        "pixQrcode" to it.booking.pixQrcode,
                        "pixQrcodeBase64" to it.booking.pixQrcodeBase64,
                        "pixExpiration" to it.booking.pixExpiration
                    )
                    return@Observer
                }

                Toast.makeText(this, "Reserva efetuada com sucesso", Toast.LENGTH_SHORT)
                    .show()
                startActivity<ShareCouponActivity>(
                    "codeCoupon" to it.codeCoupon
                )
            }
        })

        viewModel.error.observe(this, Observer {
            // pay was disabled on click, so it is re-enabled here to allow a retry.
            progressBooking.visibility = View.GONE
            helpme.visibility = View.VISIBLE

            pay.isEnabled = true

            // A String is shown as is and an Int is treated as a string resource id; other values
            // only reset the controls.
            if (it is String) {
                Snackbar.make(layoutRoot, it, Snackbar.LENGTH_INDEFINITE)
                    .apply {
                        setAction("OK") { dismiss() }
                        this.view.minimumHeight = 80
                        show()
                    }
            } else if (it is Int) {
                Snackbar.make(layoutRoot, getString(it), Snackbar.LENGTH_INDEFINITE)
                    .apply {
                        setAction("OK") { dismiss() }
                        this.view.minimumHeight = 80
                        show()
                    }
            }
        })

    }

    /**
     * Shows only the add-card button; changeCard keeps its current visibility.
     */
    private fun noCardFound() {
        addCard.visibility = View.VISIBLE
        cardPartial.visibility = View.GONE
    }

    /**
     * Used after AddCardActivity returns new card digits.
     */
    private fun cardFound() {
        addCard.visibility = View.GONE
        cardPartial.visibility = View.VISIBLE
        changeCard.visibility = View.VISIBLE

    }

    /**
     * Besides filling the going views, this stores the ticket value and departure time.
     * layoutWaypoints appears only here, so the trip section shows once the going trip arrives.
     */
    private fun loadGoing(trip: Trip) {
        departTicketValue = trip.ticketValue
        departDate = trip.etd
        backHourGoing.text = remove24hrs(DateHelper.format(trip.back, "kk:mm"))
        dateDeparture.text = DateHelper.format(trip.etd, "dd' 'MMM', 'EEEE")
        goingDepartureCity.text = trip.departure.city.name
        goingArrivalCity.text = trip.arrival.city.name
        goingDepartureHour.text = remove24hrs(DateHelper.format(trip.etd, "kk:mm"))
        goingArrivalHour.text = remove24hrs(DateHelper.format(trip.eta, "kk:mm"))
        goingDepartureDayMonth.text = DateHelper.format(trip.etd, "EEEE', 'dd' de 'MMM")
        goingArrivalDayMonth.text = DateHelper.format(trip.eta, "EEEE', 'dd' de 'MMM")
        goingDepartureLocal.text = "${trip.departure.address} (${trip.departure.name})"
        goingArrivalLocal.text = "${trip.arrival.address} (${trip.arrival.name})"
        goingRealPrice.text = MoneyHelper.money(trip.busStationPrice)
        goingTicketValue.text = MoneyHelper.money(trip.ticketValue)

        layoutWaypoints.visibility = View.VISIBLE

    }

    /**
     * Mirrors loadGoing for the return views but stores no fields.
     */
    private fun loadReturn(trip: Trip) {
        dateReturn.text = DateHelper.format(trip.etd, "dd' 'MMM', 'EEEE")
        returnDepartureCity.text = trip.departure.city.name
        backTitleReturn.text = remove24hrs(DateHelper.format(trip.back, "kk:mm"))
        returnArrivalCity.text = trip.arrival.city.name
        returnDepartureHour.text = remove24hrs(DateHelper.format(trip.etd, "kk:mm"))
        returnArrivalHour.text = remove24hrs(DateHelper.format(trip.eta, "kk:mm"))
        returnDepartureDayMonth.text = DateHelper.format(trip.etd, "EEEE', 'dd' de 'MMM")
        returnArrivalDayMonth.text = DateHelper.format(trip.eta, "EEEE', 'dd' de 'MMM")
        returnDepartureLocal.text = "${trip.departure.address} (${trip.departure.name})"
        returnArrivalLocal.text = "${trip.arrival.address} (${trip.arrival.name})"
        returnRealPrice.text = MoneyHelper.money(trip.busStationPrice)
        returnTicketValue.text = MoneyHelper.money((trip.ticketValue))

    }


    private fun listeners() {


        applyCredit.setOnClickListener {

            // The flag makes the credit button work once: later taps leave credits and styling
            // unchanged.
            if (!credit) {
                discountText.text = "Desconto"
                discountText.textColorResource = R.color.colorPrimary
                Analytics.log(this@BookingActivity, "USE_CREDITS")
                viewModel.applyCredit(creditAvailable, maxDiscount)
                applyCredit.backgroundResource = R.drawable.button_credit_used
                applyCredit.textColorResource = R.color.white
                credit = true
            }
        }


        arrowInstallments.setOnClickListener {
            // The arrow forwards its tap so it opens the installment spinner too.
            spinner.performClick()
        }

        edit.setOnClickListener {
            Analytics.log(this@BookingActivity, "EDIT_PASSENGER")
            // Calls the base back handling to return to the previous screen with the passengers
            // left as they are.
            super.onBackPressed()
        }

        changeCard.setOnClickListener {
            Analytics.log(this@BookingActivity, "CHANGE_CARD")
            // The result is read in onActivityResult under REQUEST_CARD.
            startActivityForResult(Intent(this@BookingActivity, AddCardActivity::class.java), REQUEST_CARD)
        }

        helpme.setOnClickListener {
            // Only records the event; there is no other action.
            Analytics.log(this@BookingActivity, "HELP_ME")
        }

        addCard.setOnClickListener {
            Analytics.log(this@BookingActivity, "ADD_CARD")
            startActivityForResult(Intent(this@BookingActivity, AddCardActivity::class.java), REQUEST_CARD)
        }

        applyCoupon.setOnClickListener {
            discountText.text = "Desconto"
            discountText.textColorResource = R.color.colorPrimary
            applyCoupon()
        }

        pay.setOnClickListener {

            // Paying by card with neither a saved card id nor new card data leaves nothing to
            // charge, so the add-card screen opens instead. PIX needs no card.
            if (!isPix && payId.isEmpty() && payData.isEmpty()) {
                addCard.performClick()
            } else {
                // The button is disabled before the request so repeated taps cannot start another
                // payment until the error observer re-enables it.
                pay.isEnabled = false
                pay(goingId, returnId, passengers, payId, couponUsed, credit)
            }
        }

    }

    private fun pay(
        idDepart: Long,
        idReturn: Long,
        passengers: List<PassengerSelected>?,
        payId: String,
        coupon: String,
        credit: Boolean
    ) {

        val passengersId = ArrayList<Long>()
        // Passenger ids are collected in list order; a null list sends an empty array.
        passengers?.let {
            passengers.forEach {
                passengersId.add(it.passenger.id)
            }
            Analytics.log(this@BookingActivity, "PASSENGER_ON_TICKET")
        }

        progressBooking.visibility = View.VISIBLE
        // The selected spinner string, such as "2", becomes the installment count.
        val installments = spinner.selectedItem.toString().toInt()

        val bookingSeats = ArrayList<BookingSeat>()

        passengers?.forEach { passenger ->

            if (passenger.seatNumberDepart > 0 && passenger.seatNumberDepartConnection == 0) {
                bookingSeats.add(
                    BookingSeat(
                        passenger.passenger.id,
                        passenger.seatNumberDepart,
                        passenger.deckerDepart,
                        goingId
                    )
                )
            }

            if (passenger.seatNumberDepart > 0 && passenger.seatNumberDepartConnection > 0) {
                bookingSeats.add(
                    BookingSeat(
                        passenger.passenger.id,
                        passenger.seatNumberDepartConnection,
                        passenger.deckerDepartConnection,
                        goingId
                    )
                )
            }

            // Return seats follow the same rule and carry returnId, so one-way bookings (seat 0)
            // add no return seats.
            if (passenger.seatNumberReturn > 0 && passenger.seatNumberReturnConnection == 0) {
                bookingSeats.add(
                    BookingSeat(
                        passenger.passenger.id,
                        passenger.seatNumberReturn,
                        passenger.deckerReturn,
                        returnId
                    )
                )
            }

            if (passenger.seatNumberReturn > 0 && passenger.seatNumberReturnConnection > 0) {
                bookingSeats.add(
                    BookingSeat(
                        passenger.passenger.id,
                        passenger.seatNumberReturnConnection,
                        passenger.deckerReturnConnection,
                        returnId
                    )
                )
            }

        }

        // bookingAddress stays empty until a saved card loads (with payId) or the add-card result
        // sets it.
        viewModel.pay(
            this,
            idDepart,
            idReturn,
            couponUsed,
            credit,
            passengersId.toLongArray(),
            payData,
            cpfData,
            installments,
            bookingSeats,
            bookingAddress,
            phoneData,
            payId,
            saveCard,
            isPix
        )

    }


    private fun applyCoupon() {
        // An empty field shows a prompt and sends nothing; otherwise the spinner shows until the
        // coupon or errorCoupon observer hides it.
        val couponText = coupon.text.toString()

        if (couponText.isEmpty()) {
            Snackbar.make(layoutRoot, "Preencha o cupom para continuar", Snackbar.LENGTH_INDEFINITE)
                .apply {
                    setAction("OK") { dismiss() }
                    this.view.minimumHeight = 80
                    show()
                }
            return
        }

        progressCoupon.visibility = View.VISIBLE
        Analytics.log(this@BookingActivity, "ADD_COUPON")

        viewModel.checkCoupon(
            this@BookingActivity,
            couponText,
            goingId,
            returnId
        )

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch anywhere hides the keyboard before normal dispatch, so the event is still
        // delivered.
        KeyboardHelper.hide(layoutRoot)
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and results without data are ignored, which leaves the current card
        // fields unchanged.
        if (data == null) return
        if (!(resultCode == Activity.RESULT_OK)) return

        when (requestCode) {

            REQUEST_CARD -> {

                data.extras?.apply {
                    // A new card brings its own cpf, payment data, phone and address; otherwise
                    // the saved card is reloaded and arrives again through cardLoaded.
                    isNewCard = this.getBoolean("isNewPayment")

                    if (isNewCard) {
                        this.getString("cpfData")?.let { newCpf ->
                            cpfData = newCpf
                        }

                        saveCard = this.getBoolean("saveCard")

                        this.getString("payData")?.let { newPayData ->
                            payData = newPayData
                        }

                        this.getString("phoneData")?.let { newPhoneData ->
                            phoneData = newPhoneData
                        }

                        this.getParcelable<BookingAddress>("bookingAddress")?.let { newAddress ->
                            bookingAddress = newAddress
                        }

                        // Only the last digits are returned, so the field shows them behind a
                        // fixed mask, and the card controls switch to the found state.
                        this.getString("lastNumbers")?.let { lastNumbers ->
                            cardPartial.text = Editable.Factory.getInstance()
                                .newEditable("XXXX XXXX XXXX $lastNumbers")
                            cardFound()
                        }

                    } else {
                        viewModel.getCard(this@BookingActivity)
                    }

                }

            }
        }

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home item goes back; the base handler still receives the item afterward.
        if (item.itemId == android.R.id.home) {
            super.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }
}
