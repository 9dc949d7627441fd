package br.com.eldatec.home.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.eldatec.R
import br.com.eldatec.core.domain.City
import br.com.eldatec.core.presentation.BaseActivity
import br.com.eldatec.home.presentation.view.custom.FindAdapter
import br.com.eldatec.home.presentation.viewmodel.FindViewModel
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.android.synthetic.main.find_activity.*

/**
 * Picks a departure or arrival city. With nothing typed it lists the cities picked before and then
 * every available city; typing searches the city key words. The chosen city goes back to the
 * caller with the same isDeparture it was started with.
 */
@AndroidEntryPoint(BaseActivity::class)
class FindActivity : Hilt_FindActivity() {

    private val viewModel: FindViewModel by viewModels()
    lateinit var adapter: FindAdapter
    private var isDeparture = false
    private var isFromGroup = false
    private var history: List<City> = listOf()
    private var all: List<City> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.find_activity)

        isDeparture = intent?.extras?.getBoolean(HomeFragment.IS_DEPARTURE) ?: false
        // Group suggestions may also pick cities the app does not sell yet.
        isFromGroup = intent?.extras?.getBoolean(IS_FROM_GROUP) ?: false
        findTitle.text = getString(if (isDeparture) R.string.find_departure else R.string.find_arrival)

        setUp()
        observers()
        listeners()

        history = viewModel.getHistory()
        showAll()
        showLoader()
        viewModel.getAll(this)
    }

    private fun setUp() {
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = FindAdapter { select(it) }
        recycler.adapter = adapter
    }

    private fun listeners() {
        close.setOnClickListener { onBackPressed() }
        search.doAfterTextChanged {
            if (typed().isEmpty()) {
                showAll()
            } else {
                viewModel.searchCity(this, isDeparture, isFromGroup, typed())
            }
        }
    }

    private fun observers() {
        viewModel.list.observe(this) {
            hideLoader()
            all = it
            if (typed().isEmpty()) showAll()
        }
        // Answers to an older search are dropped once the field has been cleared.
        (if (isDeparture) viewModel.departureFound else viewModel.arrivalFound).observe(this) {
            if (typed().isNotEmpty()) {
                hideNoContent()
                adapter.addItems(ArrayList(it))
                adapter.notifyDataSetChanged()
            }
        }
        viewModel.noContent.observe(this) {
            if (it == true && typed().isNotEmpty()) {
                adapter.clear()
                showNoContent()
            }
        }
        // The error is either a message or a string resource id.
        viewModel.error.observe(this) {
            hideLoader()
            val msg = if (it is Int) getString(it) else it.toString()
            Snackbar.make(layout, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * The key words are stored in lower case, so the typed text is compared the same way.
     */
    private fun typed() = search.text.toString().trim().lowercase(Locale("pt", "BR"))

    /**
     * Cities picked before come first, flagged as history, and are not repeated below.
     */
    private fun showAll() {
        hideNoContent()
        adapter.addItems(ArrayList(history))
        adapter.addItemsAndKeep(ArrayList(all.filter { city -> history.none { it.id == city.id } }))
        adapter.notifyDataSetChanged()
    }

    private fun select(city: City) {
        val intent = Intent()
        intent.putExtra("city", city)
        intent.putExtra(HomeFragment.IS_DEPARTURE, isDeparture)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val IS_FROM_GROUP = "isFromGroup"
    }
}
