/*
 * Shows the user's saved passengers and any alerts, and lets them select, add or delete passengers
 * before moving on to seat selection. onCreate builds the adapters, registers LiveData observers
 * and then click listeners, shows the loader, and asks PassengerViewModel for passengers and
 * alerts. Results come back only through those observers, which switch views on and off and fill
 * the two adapters. The pay button runs a phone check: a positive answer forwards the selected
 * passengers and trip ids to SeatActivity, and a negative one opens a dialog that saves a phone
 * number.
 */
package br.com.eldatec.search.presentation.view

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.concrete.canarinho.watcher.MascaraNumericaTextWatcher
import br.com.eldatec.R
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.KeyboardHelper
import br.com.eldatec.core.domain.Passenger
import br.com.eldatec.core.presentation.BaseActivity
import br.com.eldatec.search.presentation.view.custom.AlertAdapter
import br.com.eldatec.search.presentation.view.custom.PassengerAdapter
import br.com.eldatec.search.presentation.viewmodel.PassengerViewModel

import com.google.android.material.snackbar.Snackbar

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class PassengersActivity : Hilt_PassengersActivity() {

    private val viewModel: PassengerViewModel by viewModels()
    /**
     * Assigned only when the launching intent carries extras. The verifyPhone observer reads and
     * writes it, so that path expects the activity to have been started with extras.
     */
    private lateinit var bundle: Bundle

    lateinit var adapter: PassengerAdapter
    lateinit var adapterAlerts: AlertAdapter

    companion object {
        /**
         * Request code for AddPassengerActivity, matched again in onActivityResult.
         */
        const val REQUEST_PASSENGER = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.passengers_activity)

        setSupportActionBar(findViewById(R.id.toolbarPassengers))
        supportActionBar?.title = ""

        findViewById<Toolbar>(R.id.toolbarPassengers).setNavigationOnClickListener {
            onBackPressed()
        }

        intent.extras?.let { bundle = it }

        // Runs before observers() because a LiveData that already holds a value, for example after
        // recreation with a retained view model, calls its observer at once, and those observers
        // use adapter.
        setUp()

        observers()

        listeners()

        // The loader is hidden by the passengers observer or the error observer, whichever fires
        // first.
        showLoader()

        viewModel.get(this, this)

        viewModel.getAlerts(this)

    }

    override fun showLoader() {
        findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
    }

    private fun setUp() {
        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.alertsRecycler).layoutManager =
            LinearLayoutManager(this)

        // The first callback passes the tapped item back to adapter.setToSelect. The second logs
        // the event and asks for confirmation before deleting the passenger with that id. Both
        // lambdas run only after adapter has been assigned.
        adapter = PassengerAdapter(
            {
                adapter.setToSelect(it)
            },
            {
                Analytics.log(this, "DELETE_PASSENGER")

                delete(it)
            }
        )

        adapterAlerts = AlertAdapter()
    }

    private fun delete(id: Long) {
        // The dialog cannot be cancelled, so only Sim or Não closes it. Sim shows progressDelete,
        // which the deleted or error observer hides again.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Deseja realmente excluir o passageiro?")
        builder.setCancelable(false)
            .setPositiveButton("Sim") { _, _ ->
                findViewById<ProgressBar>(R.id.progressDelete).visibility = View.VISIBLE

                viewModel.delete(this, id)
            }.setNegativeButton("Não") { dialogInterface, _ ->
                dialogInterface.cancel()
            }

        val dialog = builder.create()
        dialog.show()
    }

    private fun observers() {

        viewModel.verifyPhone.observe(this) {
            if (it) {
                findViewById<ProgressBar>(R.id.progressDelete).visibility = View.GONE

                val intent = Intent(this, SeatActivity::class.java)
                // Only passengers whose selected value equals true are forwarded, so a null or
                // false value counts as not selected.
                val list = adapter.list.filter { it.selected == true }

                // getLong returns 0 when the key is absent, so after this line the bundle always
                // holds tripGoingId, possibly as 0.
                bundle.getLong("tripGoingId").let {
                    bundle.putLong("tripGoingId", it)
                }

                intent.extras?.let {
                    it.getLong("tripReturnId").let {
                        bundle.putLong("tripReturnId", it)
                    }
                }

                // With at least one selection, the list is copied into an ArrayList because
                // putParcelableArrayList needs one, then sent to SeatActivity. With none, only a
                // snackbar appears.
                if (!list.isNullOrEmpty()) {
                    Analytics.log(this, "PASSENGERS_SELECTED")

                    bundle.putParcelableArrayList("passengers", ArrayList(list))

                    intent.putExtras(bundle)

                    startActivity(intent)
                } else {
                    Snackbar.make(
                        findViewById(R.id.layout),
                        R.string.select_any_passenger,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            } else {
                // A false result means the phone check did not pass, so the user is asked for a
                // number.
                createDialog()
            }
        }

        viewModel.passengers.observe(this) {
            hideLoader()

            // A null value only hides the loader. An empty list shows the add-passenger prompt
            // instead of the recycler.
            it?.let {
                if (it.isEmpty()) {
                    findViewById<Button>(R.id.noContentPassenger).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.noContentPassengerTitle).visibility = View.VISIBLE
                } else {
                    populate(it)
                }
            }
        }

        viewModel.noContent.observe(this) {
            // Any non-null value shows the no-content views, whatever it holds.
            it?.let {
                findViewById<Button>(R.id.noContentPassenger).visibility = View.VISIBLE
                findViewById<TextView>(R.id.noContentPassengerTitle).visibility = View.VISIBLE
            }
        }

        // Both progress indicators are cleared here, so neither stays visible after a failed load,
        // delete or phone check.
        viewModel.error.observe(this) {
            Snackbar.make(findViewById(R.id.layout), it, Snackbar.LENGTH_SHORT).show()

            hideLoader()

            findViewById<ProgressBar>(R.id.progressDelete).visibility = View.GONE
        }

        viewModel.deleted.observe(this) {
            findViewById<ProgressBar>(R.id.progressDelete).visibility = View.GONE

            it?.let {
                // The confirmation appears only when adapter.deleteItem returns true for the
                // returned value.
                if (adapter.deleteItem(it)) {
                    Snackbar.make(
                        findViewById(R.id.layout),
                        R.string.passengeer_deleted,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }

        viewModel.alerts.observe(this) { list ->
            list?.let {
                findViewById<TextView>(R.id.alertsTitle).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.alertsRecycler).visibility = View.VISIBLE

                populateAlerts(it)
            }
        }

        viewModel.noAlerts.observe(this) { show ->
            show?.let {
                // Only true hides the alerts section. False leaves the current visibility
                // unchanged.
                if (it) {
                    findViewById<TextView>(R.id.alertsTitle).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.alertsRecycler).visibility = View.GONE
                }
            }
        }
    }

    private fun createDialog() {
        // The dialog cannot be cancelled, so the confirm button is the only way to close it.
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setCancelable(false)

        val view = layoutInflater.inflate(R.layout.phone_dialog, null)
        alertDialog.setView(view)

        // The watcher formats the digits as they are typed, so the text later sent to savePhone
        // includes the mask characters.
        view.findViewById<EditText>(R.id.phone)
            .addTextChangedListener(
                MascaraNumericaTextWatcher("(##)#####-####")
            )

        view.findViewById<Button>(R.id.confirm).setOnClickListener {
            viewModel.savePhone(this, view.findViewById<EditText>(R.id.phone).text.toString())

            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    private fun listeners() {
        findViewById<Button>(R.id.addPassenger).setOnClickListener {
            Analytics.log(this, "ADD_PASSENGER")

            startActivityForResult(
                Intent(this, AddPassengerActivity::class.java),
                REQUEST_PASSENGER
            )
        }

        findViewById<Button>(R.id.noContentPassenger).setOnClickListener {
            startActivityForResult(
                Intent(this, AddPassengerActivity::class.java),
                REQUEST_PASSENGER
            )
        }

        // The answer to this check comes back through the verifyPhone observer, which hides
        // progressDelete on success.
        findViewById<Button>(R.id.pay).setOnClickListener {
            findViewById<ProgressBar>(R.id.progressDelete).visibility = View.VISIBLE

            viewModel.verifyPhone(this)
        }
    }

    /**
     * The adapter is attached here, not in setUp, so the recycler has no adapter until the first
     * non-empty list arrives or a passenger is added.
     */
    private fun populate(items: List<Passenger>) {
        adapter.addItems(items)
        findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private fun populateAlerts(items: List<String>) {
        adapterAlerts.addItems(items)
        findViewById<RecyclerView>(R.id.alertsRecycler)?.adapter = adapterAlerts
        adapterAlerts.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_PASSENGER) {
            // Only the request code and the presence of a "Passenger" extra are checked, not
            // resultCode.
            val passenger = data?.extras?.getParcelable<Passenger>("Passenger")
            passenger?.let {
                findViewById<Button>(R.id.noContentPassenger).visibility = View.GONE
                findViewById<TextView>(R.id.noContentPassengerTitle).visibility = View.GONE

                // A newly added passenger starts out selected. The adapter is attached here as
                // well, because populate may never have run when the list was empty.
                passenger.selected = true
                findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter

                adapter.addItem(passenger)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch first hides the keyboard and then continues through the normal dispatch.
        KeyboardHelper.hide(findViewById(R.id.layout))
        return super.dispatchTouchEvent(ev)
    }
}
