/*
 * Shows the user's finished trip bookings in a list with a text search. When the view is created,
 * it builds the adapter and asks the view model for finished trips while the progress bar is
 * visible. It then listens to three view-model streams: trips fill the adapter, while no-content
 * and error hide the progress and show a notice. Typed text is debounced and either filters the
 * adapter's current list or reloads it. The text subscription is disposed when the view is
 * destroyed.
 */
package br.com.eldatec.trips.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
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
import br.com.eldatec.trips.presentation.viewmodel.BookingFinishedViewModel
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.widget.RxTextView
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

@AndroidEntryPoint(BaseFragment::class)
class BookingFinishedFragment : Hilt_BookingFinishedFragment() {

    /**
     * Created through viewModels(), so it is scoped to this fragment rather than to its view.
     */
    internal val viewModel: BookingFinishedViewModel by viewModels()

    lateinit var adapter: BookingAdapter

    /**
     * Assigned in debounce() and disposed in onDestroyView; reading it before debounce() has run
     * throws, because it is lateinit.
     */
    lateinit var disposable: Disposable

    @Inject
    lateinit var sharedPref: SharedPref

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.trips_upcomming_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before observers() and debounce(), since both reach the lateinit adapter.
        setUp()

        viewModel.getTripsFinished(this)
        // Stays visible until one of the three observers hides it.
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        observers()
        debounce()
    }

    private fun setUp() {
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(requireContext())

        adapter = BookingAdapter(
            {
                Analytics.log(requireContext(), "FINISHED_TICKET")
                requireActivity().startActivity<TicketActivity>("code" to it)
            },
            {
                Analytics.log(requireContext(), "FINISHED_DETAIL")
                // Looks the clicked code up in the adapter's current list; first() throws if no
                // booking has that code, so the code must come from a shown item.
                val matches = adapter.list.filter { booking -> booking.bookingCode == it }
                requireActivity().startActivity<TripDetailsActivity>("item" to matches.first())
            },
            sharedPref
        )
    }

    // Filters after at least 3 typed characters, reloads the list once the field is cleared
    private fun debounce() {
        // Emits only after 500 ms without further typing, so typing "rio" quickly yields one
        // emission. debounce runs on a background scheduler by default, hence the runOnUiThread
        // hop before touching views.
        disposable = RxTextView.textChanges(requireView().findViewById<EditText>(R.id.editText))
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribe {
                requireActivity().runOnUiThread {
                    when {
                        it == null -> {}

                        // One or two characters match no branch and leave the list as it is.
                        it.length >= 3 -> {
                            filter(it.toString())
                        }

                        it.isEmpty() -> {
                            // Clearing the field asks for a fresh load; the finished observer then
                            // adds the returned items.
                            viewModel.getTripsFinished(this)
                        }
                    }
                }
            }
    }

    /**
     * Matches case-insensitively on arrival city name or booking code, so "abc" matches code
     * "XABC12". It searches only what the adapter currently holds, not a fresh copy from the view
     * model.
     */
    internal fun filter(typed: String) {
        val items = adapter.list.filter {
            it.trip.arrival.city.name.lowercase(Locale.getDefault()).contains(typed.lowercase(Locale.getDefault())) ||
                    it.bookingCode.uppercase(Locale.getDefault()).contains(typed.uppercase(Locale.getDefault()))
        }
        adapter.clear()
        adapter.addItems(items = items)
        adapter.notifyDataSetChanged()
    }

    fun observers() {
        lifecycleScope.launch {
            // Bound to viewLifecycleOwner, so callbacks stop once the view is destroyed.
            viewModel.finished.observe(viewLifecycleOwner) {
                hideNoContent()
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                // A null emission still hides the progress and the empty state, but adds nothing.
                it?.let {
                    populate(it)
                }
            }
        }

        lifecycleScope.launch {
            viewModel.finishedNoContent.observe(viewLifecycleOwner) {
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                showNoContent()
            }
        }

        lifecycleScope.launch {
            viewModel.error.observe(viewLifecycleOwner) {
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                Snackbar.make(requireView(), "Não foi possível carregar os dados, tente novamente mais tarde", Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Appends to whatever the adapter already holds. The recycler gets its adapter here, not in
     * setUp.
     */
    private fun populate(items: List<TripBought>) {
        adapter.addItems(items)
        requireView().findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the text subscription so no debounced emission reaches requireView() after the
        // view is gone.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
