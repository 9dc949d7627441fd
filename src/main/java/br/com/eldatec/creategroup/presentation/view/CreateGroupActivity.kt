/*
 * Collects a departure city, an arrival city, a start date, a seat count and a note for a group
 * trip suggestion, checks them against the stored Settings, and posts a PostTripGroup through
 * CreateGroupViewModel. Each city field opens FindActivity for a result, and the returned
 * IS_DEPARTURE flag decides whether the chosen city fills departureId or arrivalId. The
 * ViewModel's error and success LiveData hide the progress bar, then either show a Snackbar or
 * open DashboardActivity. settings is set in onCreate and must be set before send runs, because
 * its checks read it.
 */
package br.com.eldatec.creategroup.presentation.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MotionEvent
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible

import br.com.eldatec.R
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.KeyboardHelper
import br.com.eldatec.core.domain.City
import br.com.eldatec.core.domain.Settings
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.creategroup.presentation.model.outcomming.PostTripGroup
import br.com.eldatec.creategroup.presentation.viewmodel.CreateGroupViewModel
import br.com.eldatec.home.presentation.view.FindActivity

import com.google.android.material.snackbar.Snackbar
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.android.synthetic.main.create_group_activity.*

import org.jetbrains.anko.startActivity
import org.threeten.bp.Instant

@AndroidEntryPoint(AppCompatActivity::class)
class CreateGroupActivity : Hilt_CreateGroupActivity() {

    /**
     * Assigned in onCreate only when the ViewModel returns non-null settings; send and
     * verifyMaxDays read the seat minimum and day limit from it.
     */
    lateinit var settings: Settings

    private val viewModel: CreateGroupViewModel by viewModels()

    /**
     * Zero means no city has been chosen yet, and send refuses to submit while either id is zero.
     */
    var departureId: Long = 0
    var arrivalId: Long = 0

    companion object {
        /**
         * Both city pickers use the same request code, so the result's IS_DEPARTURE extra, not the
         * code, tells which field to fill.
         */
        const val REQUEST = 100
        const val IS_FROM_GROUP = "isFromGroup"
        const val IS_DEPARTURE = "isDeparture"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.create_group_activity)
        viewModel.getSettings()?.let {
            settings = it
        }

        setSupportActionBar(toolbarCreateGroup)
        toolbarCreateGroup.setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        listeners()
        observers()
    }

    /**
     * The departure and arrival handlers open the same activity and differ only in the
     * IS_DEPARTURE value they send.
     */
    fun listeners() {
        send.setOnClickListener { send() }
        departure.setOnClickListener {
            val intent = Intent(this, FindActivity::class.java)
            val args = Bundle()
            args.putBoolean(IS_FROM_GROUP, true)
            args.putBoolean(IS_DEPARTURE, true)
            intent.putExtras(args)
            startActivityForResult(intent, REQUEST)
        }
        arrival.setOnClickListener {
            val intent = Intent(this, FindActivity::class.java)
            val args = Bundle()
            args.putBoolean(IS_FROM_GROUP, true)
            args.putBoolean(IS_DEPARTURE, false)
            intent.putExtras(args)
            startActivityForResult(intent, REQUEST)
        }
        initial.setOnClickListener { initial() }
    }

    /**
     * A true value from either LiveData acts on the screen, and the progress indicator is hidden
     * even when the value is null or false.
     */
    private fun observers() {
        viewModel.error.observe(this, {
            progressSave.isVisible = false
            if (it != null && it)
                Snackbar.make(
                    layout,
                    "Não foi possível criar a viagem, tente novamente",
                    Snackbar.LENGTH_SHORT
                )
                    .show()
        })
        viewModel.success.observe(this, {
            progressSave.isVisible = false
            if (it != null && it) {
                Toast.makeText(this, "Sugestão enviada!", Toast.LENGTH_SHORT).show()
                startActivity<DashboardActivity>()
            }
        })
    }

    /**
     * The when runs its checks in order and shows only the first failure, so a form missing both
     * cities reports just the departure.
     */
    private fun send() {
        when {
            departureId == 0L ->
                Snackbar.make(
                    layout,
                    "Local de partida obrigatória",
                    Snackbar.LENGTH_SHORT
                )
                    .show()
            arrivalId == 0L ->
                Snackbar.make(
                    layout,
                    "Local de chegada obrigatória",
                    Snackbar.LENGTH_SHORT
                )
                    .show()
            initial.text.toString().isEmpty() ->
                Snackbar.make(
                    layout,
                    "Data inicial obrigatória",
                    Snackbar.LENGTH_SHORT
                )
                    .show()
            quantity.text.toString().isEmpty() ->
                Snackbar.make(
                    layout,
                    "Quantidade obrigatória",
                    Snackbar.LENGTH_SHORT
                )
                    .show()
            // The parse here relies on the emptiness check above, which already turned away a
            // blank quantity.
            quantity.text.toString().toInt() < settings.minSeatsToCreateGroupTrip ->
                Snackbar.make(
                    layout,
                    "Mínimo de passageiros deve ser ${settings.minSeatsToCreateGroupTrip}",
                    Snackbar.LENGTH_SHORT
                )
                    .show()
            !verifyMaxDays() -> {
                Snackbar.make(
                    layout,
                    "A sugestão deve ter mais de ${settings.maxDaysToCreateGroupTrip} dias da data atual",
                    Snackbar.LENGTH_SHORT
                )
                    .show()
            }
            else -> {
                // Parsed with the same dd/MM/yy pattern that initial() writes into the field.
                val date =
                    DateHelper.formatToLong(initial.text.toString(), "dd/MM/yy")
                val group =
                    PostTripGroup(
                        departureId,
                        arrivalId,
                        date,
                        quantity.text.toString().toInt() ,
                        ps.text.toString()
                    )
                // The progress bar stays visible until the error or success observer hides it.
                progressSave.isVisible = true
                viewModel.add(this, group)
            }
        }
    }

    /**
     * Returns true only when the chosen date is more than maxDaysToCreateGroupTrip days after now.
     * For example, with a limit of 7 the threshold is 604,800,000 ms, and a date about ten days
     * away gives a gap of about 864,000,000 ms, so the check passes.
     */
    private fun verifyMaxDays(): Boolean {
        val date = DateHelper.formatToLong(initial.text.toString(), "dd/MM/yy")
        val diference = date - Instant.now().toEpochMilli()
        // days converted to milliseconds
        val max = settings.maxDaysToCreateGroupTrip * 86_400_000L
        return diference > max
    }

    private fun initial() {
        val datePicker =
            DatePickerFragmentDialog.newInstance { _, year, monthOfYear, dayOfMonth ->
                val month = DateHelper.formatWithZero(monthOfYear + 1)
                val day = DateHelper.formatWithZero(dayOfMonth)
                // Keeps the last two digits of a four-digit year, so 2031 becomes "31" and the
                // text fits the dd/MM/yy pattern. The month gets +1 because monthOfYear is
                // zero-based.
                val shortYear = year.toString().substring(2, 4)
                val date = "$day/$month/$shortYear"
                initial.text = Editable.Factory.getInstance().newEditable(date)
            }

        datePicker.setTitle(getString(R.string.select_initial_date))
        // Starting the picker at the current instant keeps dates in the past from being picked.
        datePicker.setMinDate(Instant.now().toEpochMilli())
        datePicker.show(supportFragmentManager, "initial")
    }

    /**
     * Hides the keyboard on every touch before the event reaches the normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeyboardHelper.hide(layout)
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are ignored, and resultCode is not checked.
        if (requestCode == REQUEST && data != null) findResult(data)
    }

    private fun findResult(intent: Intent) {
        // Fields change only when both the city and the flag are present; if either is missing the
        // result has no effect.
        val city: City? = intent.extras?.getParcelable("city")
        val isDeparture = intent.extras?.getBoolean(IS_DEPARTURE)
        city?.let {
            val cityName = "${it.name}, ${it.uf}"
            isDeparture?.let { forDeparture ->
                when (forDeparture) {
                    true -> {
                        departureId = it.id
                        departure.text = Editable.Factory.getInstance().newEditable(cityName)
                    }
                    false -> {
                        arrivalId = it.id
                        arrival.text = Editable.Factory.getInstance().newEditable(cityName)
                    }
                }
            }
        }
    }
}
