/*
 * Hosts the bookings screen as tabbed pages. It inflates a layout holding a view pager and a tab
 * strip, fills the pager from a BookingsTabsAdapter built on the child fragment manager, and links
 * the tab strip to the pager.
 */
package br.com.eldatec.trips.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.com.eldatec.R
import br.com.eldatec.trips.presentation.view.custom.BookingsTabsAdapter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.trips_fragment.*

@AndroidEntryPoint(Fragment::class)
class BookingsFragment : Hilt_BookingsFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.trips_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tab pages are held by this fragment's own fragment manager, so they go with it.
        val adapter = BookingsTabsAdapter(childFragmentManager)
        viewpager.adapter = adapter
        // This builds one tab per adapter page and keeps the tab selection and the pager position
        // in step. It depends on the pager adapter set on the line above.
        tabs.setupWithViewPager(viewpager)
    }
}
