package br.com.eldatec.home.presentation.view

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.eldatec.R
import br.com.eldatec.account.presentation.viewmodel.AccountViewModel
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.DiscountHelper
import br.com.eldatec.core.common.NetworkHelper
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.City
import br.com.eldatec.core.domain.CityRecent
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.home.presentation.view.custom.FeatureAdapter
import br.com.eldatec.home.presentation.view.custom.SliderAdapter
import br.com.eldatec.home.presentation.viewmodel.HomeViewModel
import br.com.eldatec.search.presentation.view.SearchActivity
import br.com.eldatec.trips.presentation.view.TicketActivity

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.storage.FirebaseStorage
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import org.jetbrains.anko.internals.AnkoInternals
import org.threeten.bp.Instant

@AndroidEntryPoint(Fragment::class)
class HomeFragment : Hilt_HomeFragment() {

    @Inject lateinit var discoutHelper: DiscountHelper
    @Inject lateinit var sharedPref: SharedPref
    /**
     * Assigned only in setUp, and populate reads it; onViewCreated therefore calls setUp before
     * any sales emission can reach populate, because LiveData observers receive values only once
     * the view lifecycle is started.
     */
    lateinit var adapter: FeatureAdapter

    private val accountViewModel: AccountViewModel by viewModels()
    private val viewModel: HomeViewModel by viewModels()
    /**
     * The departure and arrival choices are replaced by findResult or swapped by changeOrder. The
     * search button and search treat an id of 0 as no city chosen.
     */
    private var departureCity: CityRecent = CityRecent()
    private var arrivalCity: CityRecent = CityRecent()
    /**
     * Set by the trip observer and sent to TicketActivity under "code". It stays empty until a
     * trip has been emitted.
     */
    private var code: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.home_fragment, container, false)

    /**
     * The click listeners and observers are attached and the adapter is built before the view
     * model is asked for data. This way any value posted to trip, showAlert or sales finds an
     * observer and an initialized adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accountViewModel.getUser(this)
        listeners()
        observers()
        setUp()
        viewModel.last(this)
        viewModel.settings(this)
        viewModel.sales(this)
        loadMarketing()
    }

    private fun setUp(){
        // Only the layout manager is set here; the adapter is attached to the list later, in
        // populate.
        view?.findViewById<RecyclerView>(R.id.sales)?.layoutManager = LinearLayoutManager(requireContext())
        // Tapping a featured trip runs the same search as the form, using the trip's etd formatted
        // as dd/MM/yy as the start date. Trips missing either city do nothing.
        adapter = FeatureAdapter {
            if (it.departure != null && it.arrival != null) {
                search(DateHelper.format(it.etd, "dd/MM/yy"), it.departure!!, it.departureId, it.arrival!!, it.arrivalId)
            }
        }
    }

    private fun populate(items: List<Trip>) {
        // The adapter is emptied, reattached and fully redrawn on every emission.
        adapter.list.clear()
        adapter.addItems(items)
        view?.findViewById<RecyclerView>(R.id.sales)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private fun loadMarketing(){

        // Five fixed object names under the marketing folder of the default storage bucket; each
        // one is resolved to a download URL.
        val list: ArrayList<String> = arrayListOf("1.jpeg", "2.jpeg", "3.jpeg", "4.jpeg", "5.jpeg")
        val result: ArrayList<String> = arrayListOf()
        // Counts finished requests, failed ones included, so the check for 5 matches the list
        // size. If two downloads fail, count still reaches 5 and the slider gets three URLs.
        // result holds URLs in completion order, not list order.
        var count = 0
        list.forEach {
            val storage = FirebaseStorage.getInstance()
            val storageRef = storage.reference.child("marketing")
            val imageRef = storageRef.child(it)

            // Completion listeners added this way run on the main thread, so count and result are
            // updated without any locking.
            imageRef.downloadUrl.addOnCompleteListener {task ->
                count += 1
                if (task.isSuccessful) {
                    result.add(task.result.toString())
                }
                // The slider is built once every image request has completed
                if (count == 5){
                    marketingAdapter(result)
                }
            }
        }
    }

    /**
     * A new adapter is built for each call. If the fragment's view is gone by the time the URLs
     * arrive, the view?. calls skip every step.
     */
    private fun marketingAdapter(images: List<String>){
        val sliderAdapter = SliderAdapter()
        sliderAdapter.addItems(images)
        view?.findViewById<SliderView>(R.id.imageSlider)?.setSliderAdapter(sliderAdapter)
        view?.findViewById<SliderView>(R.id.imageSlider)?.setIndicatorAnimation(IndicatorAnimationType.WORM)
        view?.findViewById<SliderView>(R.id.imageSlider)?.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
        view?.findViewById<SliderView>(R.id.imageSlider)?.startAutoCycle()
    }

    private fun observers() {
        // Each emission keeps the booking code for the ticket button and shows the destination
        // city with the etd. The pattern gives the weekday, a comma, the day, then " de " and the
        // short month. It then reveals the next-trip title, card and view-all button.
        viewModel.trip.observe(viewLifecycleOwner){
            code = it.bookingCode
            view?.findViewById<TextView>(R.id.nextTitle)?.text = it.trip.arrival.city.name
            view?.findViewById<TextView>(R.id.nextSubTitle)?.text = DateHelper.format(it.trip.etd, "EEEE', 'dd' de 'MMM")
            view?.findViewById<TextView>(R.id.nextSessionTitle)?.visibility = View.VISIBLE
            view?.findViewById<androidx.cardview.widget.CardView>(R.id.nextCard)?.visibility = View.VISIBLE
            view?.findViewById<Button>(R.id.viewAll)?.visibility = View.VISIBLE
        }
        // Shows each message from showAlert in a cancelable dialog. The positive button has no
        // listener, so pressing it only dismisses the dialog.
        viewModel.showAlert.observe(viewLifecycleOwner){
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Aviso")
            builder.setMessage(it)
            builder.setCancelable(true)
            builder.setPositiveButton("Entendi", null)
            builder.show()
        }
        // Every emission replaces the whole list shown in the sales RecyclerView.
        viewModel.sales.observe(viewLifecycleOwner){
            populate(it)
        }
    }

    private fun listeners() {
        // Switches the host's bottom bar to the trips tab; the cast requires the host activity to
        // be a DashboardActivity.
        view?.findViewById<Button>(R.id.viewAll)?.setOnClickListener {
            (requireActivity() as DashboardActivity).selectBottomBarItem(R.id.actionTrips)
        }
        // The booking code is passed as it stands, so it is empty if no trip has been emitted.
        view?.findViewById<Button>(R.id.ticket)?.setOnClickListener {
            Analytics.log(requireContext(), "DETAIL_TICKET")
            AnkoInternals.internalStartActivity(
                requireActivity(),
                TicketActivity::class.java,
                arrayOf("code" to code)
            )
        }
        // Connectivity is checked first; when it is missing, only the no-internet snackbar is
        // shown and nothing is logged or searched.
        view?.findViewById<Button>(R.id.search)?.setOnClickListener {
            if (NetworkHelper.verifyAvailableNetwork(requireActivity())){
                Analytics.log(requireContext(), "SEARCH_CLICK")
                // This path checks the start date before the cities. search checks the cities
                // first and then repeats the date check.
                if (view?.findViewById<AppCompatEditText>(R.id.initial)?.text.toString().isEmpty()){
                    view?.findViewById<ConstraintLayout>(R.id.layout)?.let { Snackbar.make(it, R.string.date_initial_not_filled, Snackbar.LENGTH_SHORT).show() };
                }else{
                    // The recent search is recorded only once both cities are chosen.
                    if (departureCity.id != 0L && arrivalCity.id != 0L) saveRecent(view?.findViewById<AppCompatEditText>(R.id.initial)?.text.toString())
                    // When a city is missing, the search is still attempted, so search's own
                    // checks show the matching snackbar.
                    search(
                        view?.findViewById<AppCompatEditText>(R.id.initial)?.text.toString(),
                        departureCity.name,
                        departureCity.id,
                        arrivalCity.name,
                        arrivalCity.id
                    )
                }
            }else{
                view?.findViewById<ConstraintLayout>(R.id.layout)?.let { Snackbar.make(it, R.string.no_internet, Snackbar.LENGTH_SHORT).show() };
            }
        }
        // The swap runs only when both fields hold a name, so an empty side is never moved into a
        // filled one.
        view?.findViewById<View>(R.id.changing)?.setOnClickListener {
            if (departureCity.name.isNotEmpty() && arrivalCity.name.isNotEmpty()) {
                Analytics.log(requireContext(), "CHANGE_ORDER_SEARCH")
                changeOrder()
            }
        }

        // Both city fields open FindActivity with the same REQUEST code. The IS_DEPARTURE flag is
        // what findResult reads back from the returned intent to decide which field to fill.
        view?.findViewById<AppCompatEditText>(R.id.departure)?.setOnClickListener {
            Analytics.log(requireContext(), "DEPARTURE")
            val intent = Intent(requireContext(), FindActivity::class.java)
            val args = Bundle()
            args.putBoolean(IS_DEPARTURE, true)
            intent.putExtras(args)
            startActivityForResult(intent, REQUEST)
        }
        view?.findViewById<AppCompatEditText>(R.id.arrival)?.setOnClickListener {
            Analytics.log(requireContext(), "ARRIVAL")
            val intent = Intent(requireContext(), FindActivity::class.java)
            val args = Bundle()
            args.putBoolean(IS_DEPARTURE, false)
            intent.putExtras(args)
            startActivityForResult(intent, REQUEST)
        }
        // The start date and return date fields open their own pickers instead of accepting typed
        // text.
        view?.findViewById<AppCompatEditText>(R.id.initial)?.setOnClickListener {
            Analytics.log(requireContext(), "PICK_DATE_DEPARTURE")
            initial()
        }
        view?.findViewById<AppCompatEditText>(R.id.end)?.setOnClickListener {
            Analytics.log(requireContext(), "PICK_DATE_RETURN")
            end()
        }
    }

    /**
     * Swaps the two choices through a temporary and rewrites both fields in the same "name, uf"
     * form that findResult uses.
     */
    private fun changeOrder(){
        val first = departureCity
        departureCity = arrivalCity
        arrivalCity = first
        view?.findViewById<AppCompatEditText>(R.id.departure)?.text = Editable.Factory.getInstance().newEditable(departureCity.name + ", " + departureCity.uf)
        view?.findViewById<AppCompatEditText>(R.id.arrival)?.text = Editable.Factory.getInstance().newEditable(arrivalCity.name + ", " + arrivalCity.uf)

    }

    private fun initial() {
        // The picked date is written as dd/MM/yy. The day and the one-based month are zero-padded,
        // and monthOfYear is zero-based, so 0 becomes 01. A four-digit year keeps only its last
        // two digits.
        val datePickerFragmentDialog = DatePickerFragmentDialog.newInstance { _, year, monthOfYear, dayOfMonth ->
            val date = "${DateHelper.formatWithZero(dayOfMonth)}/${DateHelper.formatWithZero(monthOfYear + 1)}/${year.toString().substring(2,4)}"
            view?.findViewById<AppCompatEditText>(R.id.initial)?.text = Editable.Factory.getInstance().newEditable(date)
            // Picking a new start date clears the return date, so an earlier return cannot stay
            // behind.
            view?.findViewById<AppCompatEditText>(R.id.end)?.text = Editable.Factory.getInstance().newEditable("")
        }
        datePickerFragmentDialog.setTitle(getString(R.string.select_initial_date))
        // Days before the current instant cannot be chosen as the start date.
        datePickerFragmentDialog.setMinDate(Instant.now().toEpochMilli())
        // The dialog is shown only while the fragment is attached to an activity.
        activity?.supportFragmentManager?.let {
            datePickerFragmentDialog.show(it, "initial")
        }
    }

    private fun end() {
        val datePickerFragmentDialog = DatePickerFragmentDialog.newInstance { _, year, monthOfYear, dayOfMonth ->
            val date = "${DateHelper.formatWithZero(dayOfMonth)}/${DateHelper.formatWithZero(monthOfYear + 1)}/${year.toString().substring(2,4)}"
            view?.findViewById<AppCompatEditText>(R.id.end)?.text = Editable.Factory.getInstance().newEditable(date)
        }
        // With a start date set, the earliest return is that date as parsed by formatToLong plus
        // ONE_DAY, which is 86,400,000 ms, meaning the following day. Without a start date, the
        // minimum is the current instant.
        if (view?.findViewById<AppCompatEditText>(R.id.initial)?.text.toString().length > 0) {
            datePickerFragmentDialog.setMinDate(DateHelper.formatToLong(view?.findViewById<AppCompatEditText>(R.id.initial)?.text.toString(), "dd/MM/yy") + ONE_DAY)
        } else {
            datePickerFragmentDialog.setMinDate(Instant.now().toEpochMilli())
        }
        datePickerFragmentDialog.setTitle(getString(R.string.select_final_date))
        activity?.supportFragmentManager?.let {
            datePickerFragmentDialog.show(it, "end")
        }
    }

    /**
     * The checks run in this order: departure id, arrival id, then start date. The first one that
     * fails shows its snackbar and returns, so at most one message appears.
     */
    private fun search(
        dateInitial: String,
        departureName: String,
        departureId: Long,
        arrivalName: String,
        arrivalId: Long){
        if (departureId == 0L){
            view?.findViewById<ConstraintLayout>(R.id.layout)?.let { Snackbar.make(it, R.string.departure_not_filled, Snackbar.LENGTH_SHORT).show() };
            return
        }
        if (arrivalId == 0L){
            view?.findViewById<ConstraintLayout>(R.id.layout)?.let { Snackbar.make(it, R.string.arrival_not_filled, Snackbar.LENGTH_SHORT).show() };
            return
        }
        if (dateInitial.isEmpty()){
            view?.findViewById<ConstraintLayout>(R.id.layout)?.let { Snackbar.make(it, R.string.date_initial_not_filled, Snackbar.LENGTH_SHORT).show() };
            return
        }
        // The return date is read from the end field at launch time and may be an empty string.
        // The city names and ids travel as separate extras.
        AnkoInternals.internalStartActivity(
            requireActivity(),
            SearchActivity::class.java,
            arrayOf(
                "departureId" to departureId,
                "arrivalId" to arrivalId,
                "arrival" to arrivalName,
                "departure" to departureName,
                "dateInitial" to dateInitial,
                "dateFinal" to view?.findViewById<AppCompatEditText>(R.id.end)?.text.toString()
            )
        )
    }

    /**
     * end stays null when the return field is empty; both dates are stored as millis parsed with
     * the same dd/MM/yy pattern the pickers write.
     */
    private fun saveRecent(initial: String){
        var end: Long? = null
        if (view?.findViewById<AppCompatEditText>(R.id.end)?.text.toString().isNotEmpty()) {
            end = DateHelper.formatToLong(
                view?.findViewById<AppCompatEditText>(R.id.end)?.text.toString(),
                "dd/MM/yy"
            )
        }
        viewModel.addRecent(departureCity, arrivalCity, DateHelper.formatToLong(initial, "dd/MM/yy"), end)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked, and a null result intent does nothing.
        if (requestCode == REQUEST) {
            data?.findResult()
        }
    }

    /**
     * Runs on the intent returned by FindActivity. It fills nothing unless a City was returned
     * under "city".
     */
    private fun Intent.findResult() {
        val city: City? = this.extras?.getParcelable<City>("city")
        // Bundle.getBoolean gives false for a missing key, so a result without the flag fills
        // arrival. The value is null only when the intent carries no extras.
        val isDeparture: Boolean? = this.extras?.getBoolean(IS_DEPARTURE)
        var name = ""
        if (city != null) {
            name = "${city.name}, ${city.uf}"
            // The city is marked fromHistory before it is handed to addHistoryCity.
            city.fromHistory = true
            viewModel.addHistoryCity(city)
            // The city is added to history even when no side can be chosen because the extras hold
            // no flag.
            if (isDeparture != null) {
                if (isDeparture) {
                    departureCity = CityRecent(city.id, city.name, city.uf)
                    view?.findViewById<AppCompatEditText>(R.id.departure)?.text = Editable.Factory.getInstance().newEditable(name)
                } else {
                    arrivalCity = CityRecent(city.id, city.name, city.uf)
                    view?.findViewById<AppCompatEditText>(R.id.arrival)?.text = Editable.Factory.getInstance().newEditable(name)
                }
            }
        }
    }

    companion object {
        /**
         * One request code is shared by both city pickers, and IS_DEPARTURE is the extras key for
         * the flag both sent and read back. ONE_DAY is one day in milliseconds, used for the
         * return date's minimum.
         */
        const val REQUEST = 100
        const val IS_DEPARTURE = "isDeparture"
        const val ONE_DAY = 86400000
    }
}
