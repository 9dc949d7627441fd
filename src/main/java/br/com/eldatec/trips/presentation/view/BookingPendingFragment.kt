/*
 * Shows the user's pending bookings in a searchable list. When the view is created it sets up the
 * recycler and adapter, asks the view model for bookings and shows a progress bar, then observes
 * three view-model LiveData streams: a booking list, a no-content signal and an error. Each of
 * those handlers hides the progress bar. Typing in the search field is debounced and either
 * narrows the adapter's current items in place or, once the field is cleared, asks the view model
 * to load again. The item callbacks log an analytics event and open a ticket or details activity.
 */
package br.com.eldatec.trips.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.core.presentation.BaseFragment
import br.com.eldatec.trips.presentation.view.custom.BookingAdapter
import br.com.eldatec.trips.presentation.viewmodel.BookingPendingViewModel
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.widget.RxTextView
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.trips_upcomming_fragment.*
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals

@AndroidEntryPoint(BaseFragment::class)
class BookingPendingFragment : Hilt_BookingPendingFragment() {

    private val viewModel: BookingPendingViewModel by viewModels()
    lateinit var adapter : BookingAdapter

    @Inject lateinit var sharedPref: SharedPref

    lateinit var disposable : Disposable

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.trips_upcomming_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUp()
        // The request goes out before the observers are attached, so the result arrives only
        // through the LiveData handlers registered below.
        viewModel.getTripsUpcomming(this)

        progress.visibility = View.VISIBLE

        observers()

        debounce()
    }

    private fun debounce() {
        // Waits until there has been no change for 500 ms, so only the text the user settles on
        // gets handled.
        disposable = RxTextView.textChanges(editText)
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribe{
                // The debounced value is emitted off the main thread, so view and adapter work is
                // posted back to the UI thread.
                requireActivity().runOnUiThread({
                    if (it!=null){
                        // A length of 1 or 2 does nothing and leaves the shown list as it is.
                        if(it.length >= 3){
                            filter(it.toString())
                        }
                        // Cleared search: reload the full list
                        if (it.length == 0) {
                            viewModel.getTripsUpcomming(this)
                        }
                    }
                })
            }
    }

    internal fun filter(typed: String) {
        // Matching ignores case on both fields: typing "rio" matches the city "Rio de Janeiro",
        // and "ab1" matches the booking code "XAB12".
        val list = adapter.list.filter { item ->
            item.trip.arrival.city.name.toLowerCase(Locale.getDefault()).contains(typed.toLowerCase(Locale.getDefault())) || item.bookingCode.toUpperCase(
                Locale.getDefault()
            ).contains(typed.toUpperCase(Locale.getDefault()))
        }

        adapter.clear()
        adapter.addItems(list)

        adapter.notifyDataSetChanged()
    }

    private fun setUp() {
        recycler.layoutManager = LinearLayoutManager(requireContext())

        // The first callback receives a booking code and passes it to the ticket screen. The
        // second looks up the booking with that code in the adapter's list and passes the whole
        // item to the details screen.
        adapter = BookingAdapter({
            Analytics.log(requireContext(), "PENDING_TICKET")
            AnkoInternals.internalStartActivity(requireActivity(), TicketActivity::class.java, arrayOf(Pair("code" , it)))
        }, {
            Analytics.log(requireContext(), "PENDING_DETAIL")
            val matches = adapter.list.filter { booking -> booking.bookingCode == it }
            AnkoInternals.internalStartActivity(requireActivity(), TripDetailsActivity::class.java, arrayOf(Pair("item" , matches.first())))
        }, sharedPref)

        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> hideBars()
                    RecyclerView.SCROLL_STATE_IDLE -> showBars()
                }
            }
        })
    }

    fun observers() {
        lifecycleScope.launch {
            // Observing with viewLifecycleOwner ties each observer to the view, so it stops when
            // onDestroyView runs.
            viewModel.upcomming.observe(viewLifecycleOwner) {
                progress.visibility = View.GONE
                recycler?.visibility = View.VISIBLE
                hideNoContent()
                it?.let { populate(it) }
            }
        }
        lifecycleScope.launch {
            viewModel.upcommingNoContent.observe(viewLifecycleOwner) {
                progress.visibility = View.GONE
                showNoContent()
                recycler?.visibility = View.GONE
            }
        }
        lifecycleScope.launch {
            viewModel.error.observe(viewLifecycleOwner) {
                progress.visibility = View.GONE
                Snackbar.make(requireView(), "Não foi possível carregar os dados, tente novamente mais tarde", Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Replaces what the adapter holds: addItems swaps in the new list.
     */
    private fun populate(items: List<TripBought>) {
            adapter.addItems(items)
            recycler?.adapter = adapter
            adapter.notifyDataSetChanged()
    }

    fun showBars() {

    }

    fun hideBars() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The subscription is ended with the view, so a late debounced value cannot touch views
        // that no longer exist.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

}
