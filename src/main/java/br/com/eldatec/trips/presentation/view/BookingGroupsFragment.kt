/*
 * Loads a list of groups through a view model and shows it in a recycler, with a progress
 * indicator, an error snackbar and an empty-state view. On view creation it prepares the layout
 * manager and adapter, asks the view model for groups, shows the progress indicator, then
 * registers the observers and the create-group click handler. Every observer hides the progress
 * indicator again.
 */
package br.com.eldatec.trips.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.eldatec.R
import br.com.eldatec.core.domain.Group
import br.com.eldatec.core.presentation.BaseFragment
import br.com.eldatec.creategroup.presentation.view.CreateGroupActivity
import br.com.eldatec.trips.presentation.view.custom.GroupAdapter
import br.com.eldatec.trips.presentation.viewmodel.BookingGroupsViewModel

import com.google.android.material.snackbar.Snackbar

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.android.synthetic.main.booking_groups_fragment.*
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

/**
 * Hilt generates the Hilt_BookingGroupsFragment superclass from BaseFragment.
 */
@AndroidEntryPoint(BaseFragment::class)
class BookingGroupsFragment : Hilt_BookingGroupsFragment() {

    lateinit var adapter: GroupAdapter
    private val viewModel : BookingGroupsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.booking_groups_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setUp must run before any groups arrive, because populate reads the lateinit adapter,
        // which throws if it was never assigned.
        setUp()
        // LiveData hands its latest value to an observer when it starts observing, so a result set
        // before observers is not missed.
        viewModel.getGroups(this)
        progress.visibility = View.VISIBLE
        observers()
        listeners()
    }

    private fun listeners() {
        createGroup.setOnClickListener {
            requireActivity().startActivity<CreateGroupActivity>()
        }
    }

    private fun setUp() {
        recycler.layoutManager = LinearLayoutManager(requireContext())
        adapter = GroupAdapter()
    }

    fun observers(){
        lifecycleScope.launch {
            // Observing with viewLifecycleOwner drops these observers when the view is destroyed,
            // so re-created views do not stack duplicates.
            viewModel.groups.observe(viewLifecycleOwner){ list ->
                hideNoContentCreateGroup()
                progress.visibility = View.GONE
                // A null emission only hides the progress indicator.
                list?.let {
                    populate(list)
                }
            }
        }

        lifecycleScope.launch {
            viewModel.error.observe(viewLifecycleOwner){
                hideNoContentCreateGroup()
                progress.visibility = View.GONE
                Snackbar.make(layout,"Não foi possível carregar os dados, tente novamente mais tarde", Snackbar.LENGTH_SHORT).show()
            }
        }

        lifecycleScope.launch {
            viewModel.noContent.observe(viewLifecycleOwner){ content ->
                showNoContentCreateGroup()
                progress.visibility = View.GONE
            }
        }
    }

    private fun populate(items : List<Group>) {
        adapter.addItems(items)
       // The safe call skips attaching when the synthetic view lookup returns null.
       recycler?.let {
           it.adapter = adapter
       }

        // Every row is rebound after addItems.
        adapter.notifyDataSetChanged()
    }

}
