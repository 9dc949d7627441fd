package br.com.eldatec.search.presentation.view

import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.viewpager.widget.ViewPager

import br.com.eldatec.R
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.presentation.BaseActivity
import br.com.eldatec.search.presentation.view.custom.SearchPagerAdapter
import br.com.eldatec.search.presentation.viewmodel.SearchViewModel

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.android.synthetic.main.search_activity.*

/**
 * Trips of the searched route, one tab per day around the chosen date. Extras: departureId and
 * arrivalId (Long), dateInitial and dateFinal ("dd/MM/yy"; dateFinal "" for a one-way search) and,
 * from the home screen only, the city names departure and arrival. The fragments read the ids
 * from this activity's intent.
 */
@AndroidEntryPoint(BaseActivity::class)
class SearchActivity : Hilt_SearchActivity() {

    private val viewModel: SearchViewModel by viewModels()

    /**
     * Outbound trip picked in GoingFragment; 0 while none is picked. ReturnFragment reads it.
     */
    var idGoing: Long = 0L

    var dateInitial = ""
    var dateFinal = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)
        setSupportActionBar(toolbarSearch)
        supportActionBar?.title = ""
        toolbarSearch.setNavigationOnClickListener { onBackPressed() }

        observers()
        extras()

        // Page 3 is the chosen day.
        viewpagerGoing.adapter = SearchPagerAdapter(supportFragmentManager, DateHelper.formatToLong(dateInitial, "dd/MM/yy"), true)
        viewpagerGoing.currentItem = 3
        // The switch between the outbound and the return list shows only for a round trip.
        if (isRoundTrip()) {
            switchTrip.visibility = View.VISIBLE
            switchTrip.addOnButtonCheckedListener { _, checkedId, isChecked ->
                if (isChecked) {
                    if (checkedId == R.id.buttonReturn) returnList() else goingList()
                }
            }
        } else {
            switchTrip.visibility = View.GONE
        }
        goingList()
    }

    private fun extras() {
        intent.extras?.let {
            dateInitial = it.getString("dateInitial") ?: ""
            dateFinal = it.getString("dateFinal") ?: ""
            dates.text = if (isRoundTrip()) "Ida $dateInitial  •  Volta $dateFinal" else "Ida $dateInitial"

            // A deep link brings only the city ids, so the names are looked up.
            val departure = it.getString("departure")
            if (departure.isNullOrEmpty()) viewModel.getDepartCityById(this, it.getLong("departureId")) else departureCity.text = departure
            val arrival = it.getString("arrival")
            if (arrival.isNullOrEmpty()) viewModel.getArrivalCityById(this, it.getLong("arrivalId")) else arrivalCity.text = arrival
        }
    }

    private fun observers() {
        viewModel.cityDepartFound.observe(this) { departureCity.text = it }
        viewModel.cityArrivalFound.observe(this) { arrivalCity.text = it }
    }

    fun isRoundTrip(): Boolean = dateFinal.isNotEmpty()

    /**
     * Moves to the return list, e.g. once an outbound trip is picked.
     */
    fun showReturn() {
        switchTrip.check(R.id.buttonReturn)
    }

    private fun goingList() {
        show(viewpagerGoing, viewpagerReturn)
    }

    // The return pages are made only when first shown, so they search only once they are needed.
    private fun returnList() {
        if (viewpagerReturn.adapter == null) {
            viewpagerReturn.adapter = SearchPagerAdapter(supportFragmentManager, DateHelper.formatToLong(dateFinal, "dd/MM/yy"), false)
            viewpagerReturn.currentItem = 3
        }
        show(viewpagerReturn, viewpagerGoing)
    }

    // The day tabs follow the list shown.
    private fun show(pager: ViewPager, hidden: ViewPager) {
        hidden.visibility = View.GONE
        pager.visibility = View.VISIBLE
        tabs.setupWithViewPager(pager)
    }
}
