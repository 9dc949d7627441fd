/*
 * Lists return trips for the route reversed from the host activity's extras and lets the user pick
 * one to go on to passenger entry. onActivityCreated builds the adapter and then registers the
 * LiveData observers, and onStart checks connectivity before starting the search. A primary search
 * result fills the list and starts a second, integration search. That search's own loader stays
 * visible until an error, a no-content signal or an integration result turns it off. Picking a
 * trip works only once the host SearchActivity holds an outbound trip id.
 */
package br.com.eldatec.search.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.eldatec.R
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.DiscountHelper
import br.com.eldatec.core.common.NetworkHelper
import br.com.eldatec.core.common.NotLoggedHelper
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.core.presentation.BaseFragment
import br.com.eldatec.creategroup.presentation.view.CreateGroupActivity
import br.com.eldatec.search.presentation.view.custom.TripAdapter
import br.com.eldatec.search.presentation.viewmodel.SearchViewModel

import com.google.android.material.snackbar.Snackbar

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import org.jetbrains.anko.startActivity

@AndroidEntryPoint(BaseFragment::class)
class ReturnFragment : Hilt_ReturnFragment() {
    private val viewModel: SearchViewModel by viewModels()

    /**
     * Assigned in setUp; the noContent observer and populate read it, so setUp must run before
     * observers.
     */
    lateinit var adapter : TripAdapter

    /**
     * Route ids are filled in onStart, so they are 0 until then.
     */
    var departureId = 0L
    var arrivalId = 0L

    @Inject
    lateinit var sharedPref: SharedPref
    @Inject
    lateinit var discountHelper: DiscountHelper

    /**
     * Expected in dd/MM/yy form, since findIntegrations parses it with that pattern.
     */
    var date = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.trip_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUp()
        observers()
    }

    override fun onStart() {
        super.onStart()
        // The extras are crossed on purpose: the activity's arrival becomes this search's
        // departure, so the return leg runs from the outbound destination back to its origin.
        activity?.intent?.extras?.let { departureId = it.getLong("arrivalId") }
        activity?.intent?.extras?.let { arrivalId = it.getLong("departureId") }
        arguments?.getString("day")?.let { date = it }
        // Runs on every onStart. With no network, only the no-internet view is shown and no search
        // starts, so returning to the fragment retries.
        if (verifyConnection()) {
            showLoaderTint()
            viewModel.searchTrip(this, departureId, arrivalId, date)
        }
    }

    private fun verifyConnection(): Boolean {
        requireContext().apply {
            if (NetworkHelper.verifyAvailableNetwork(this)) {
                hideNoInternet()
                return true
            } else {
                showNoInternet()
                return false
            }
        }
    }

    private fun observers() {
        // Every error clears both loaders and the create-group prompt before any message is shown.
        viewModel.error.observe(viewLifecycleOwner, Observer {
            hideLoader()
            viewModel.showLoader.postValue(false)
            hideNoContentCreateGroup()
            // A String is shown as given and an Int is read as a string resource id. For any other
            // type, only the loaders and the prompt are hidden.
            when(it) {
                is String -> {
                    val snack = Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.layout), it, Snackbar.LENGTH_INDEFINITE)
                    snack.setAction("OK") { snack.dismiss() }
                    snack.view.minimumHeight = 80
                    snack.show()
                }
                is Int -> {
                    val snack = Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.layout), getString(it), Snackbar.LENGTH_INDEFINITE)
                    snack.setAction("OK") { snack.dismiss() }
                    snack.view.minimumHeight = 80
                    snack.show()
                }
            }
        })
        viewModel.noContent.observe(viewLifecycleOwner, {
            it?.let {
                if (it) {
                    viewModel.showLoader.postValue(false)
                    // The create-group prompt appears only while the list is empty, so a
                    // no-content signal that follows primary results leaves those results on
                    // screen.
                    if (adapter.list.isEmpty())
                        showNoContentCreateGroup()
                }
            }
        })
        viewModel.found.observe(viewLifecycleOwner, {
            hideLoader()
            populate(it)
            // The integration loader is turned on before the follow-up search, and a later
            // noContent, error or foundFromIntegration turns it off.
            viewModel.showLoader.postValue(true)
            findIntegrations()
        })
        viewModel.showLoader.observe(viewLifecycleOwner, {
            if (it) requireView().findViewById<ProgressBar>(R.id.integrationLoader).visibility = View.VISIBLE else requireView().findViewById<ProgressBar>(R.id.integrationLoader).visibility = View.GONE
        })
        viewModel.findIntegration.observe(viewLifecycleOwner, {
            findIntegrations()
        })
        viewModel.foundFromIntegration.observe(viewLifecycleOwner, {
            hideNoContentCreateGroup()
            hideLoader()
            viewModel.showLoader.postValue(false)
        })
    }

    private fun findIntegrations() {
        // Converts the stored date for this search; for example, "25/12/23" becomes "2023-12-25".
        viewModel.find(departureId, arrivalId, DateHelper.format(DateHelper.formatToLong(date, "dd/MM/yy"), "yyyy-MM-dd"))
    }

    override fun showLoader() {
        super.showLoader()
        requireView().findViewById<TextView>(R.id.msg).visibility = View.VISIBLE
    }

    override fun hideLoader() {
        super.hideLoader()
        requireView().findViewById<TextView>(R.id.msg).visibility = View.GONE
    }

    private fun setUp() {
        // The click handler receives the chosen trip id. The host must be a SearchActivity, or the
        // cast below throws.
        adapter = TripAdapter({ tripId, _ ->
            /** Only the chosen trip stays selected **/
            adapter.list.forEach {
                it.selected = tripId == it.id
                adapter.notifyDataSetChanged()
            }
            val search = (requireActivity() as SearchActivity)
            // An idGoing of 0 means no outbound trip has been picked yet, so the user is prompted
            // instead of moving on.
            if (search.idGoing == 0L) {
                val snack = Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.layout), R.string.select_going, Snackbar.LENGTH_SHORT)
                snack.show()
            } else {
                Analytics.log(requireContext(), "SELECTED_RETURN")
                val bundle = Bundle()
                bundle.putLong("tripGoingId", search.idGoing)
                bundle.putLong("tripReturnId", tripId)
                // Both ids also go to NotLoggedHelper in the bundle. PassengersActivity opens only
                // when that check returns true.
                if (NotLoggedHelper.isLoggedToGetPassenger(requireContext(), bundle, sharedPref)) {
                    requireActivity().startActivity<PassengersActivity>(
                        "tripGoingId" to search.idGoing,
                        "tripReturnId" to tripId
                    )
                }
            }
        }, viewModel.getLocalUser(), discountHelper)
        adapter.clear()
        // With no trips found, the user can suggest a group trip instead.
        requireView().findViewById<Button>(R.id.createGroup).setOnClickListener {
            requireActivity().startActivity<CreateGroupActivity>()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(activity)
        }
    }

    private fun populate(trips: List<Trip>) {
        adapter.addItems(trips)
        // The adapter is reattached to the RecyclerView each time results arrive, and the full
        // list is then redrawn.
        requireView().findViewById<RecyclerView>(R.id.recycler)?.apply {
            adapter = this@ReturnFragment.adapter
        }
        adapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Matches the "tripReturnId" key used in the bundle and in the PassengersActivity extras.
         */
        const val TRIP_RETURN_ID = "tripReturnId"
    }
}
