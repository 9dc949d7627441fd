/*
 * Collects a new passenger's details in a form, checks them locally and passes them to
 * AddPassengerViewModel. Three pairs of check and button views choose a document type. The choice
 * reconfigures one shared number field and is stored in type, which add() reads when validating
 * and submitting. onCreate wires the listeners and observers before typeOnChange(RG) picks the
 * default type. On success the saved passenger is returned to the calling screen as the activity
 * result; on error the message appears in a Snackbar, and either outcome hides the progress
 * indicator that add() shows.
 */
package br.com.eldatec.search.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import br.com.concrete.canarinho.watcher.MascaraNumericaTextWatcher
import br.com.eldatec.R
import br.com.eldatec.core.presentation.BaseActivity
import br.com.eldatec.core.common.KeyboardHelper
import br.com.eldatec.search.presentation.viewmodel.AddPassengerViewModel
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.add_passenger_activity.*

@AndroidEntryPoint(BaseActivity::class)
class AddPassengerActivity : Hilt_AddPassengerActivity() {

    // Current document type, one of RG, PASSPORT or CERTIDAO; it starts at 0, but onCreate sets it
    // to RG before any input can be submitted.
    var type = 0

    // PASSENGER is the extras key under which the saved passenger is returned; the three ints are
    // the values stored in type.
    companion object {
        const val PASSENGER = "Passenger"
        const val RG = 1
        const val PASSPORT = 2
        const val CERTIDAO = 3
    }

    private val viewModel: AddPassengerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_passenger_activity)
        setSupportActionBar(toolbarAddPassenger)
        supportActionBar?.title = ""
        toolbarAddPassenger.setNavigationOnClickListener { onBackPressed() }
        // The numeric masks insert punctuation as digits are typed, so these fields hold formatted
        // text, e.g. 12345678901 becomes 123.456.789-01.
        cpf.editText?.addTextChangedListener(MascaraNumericaTextWatcher("###.###.###-##"))
        birth?.addTextChangedListener(MascaraNumericaTextWatcher("##/##/####"))
        listeners()
        phone.editText?.addTextChangedListener(MascaraNumericaTextWatcher("(##)#####-####"))
        observers()
        // Select RG by default so that type, hint and check icons agree from the start.
        typeOnChange(RG)
    }

    private fun listeners() {
        rgCheck.setOnClickListener { typeOnChange(RG) }
        rgB.setOnClickListener { typeOnChange(RG) }
        certCheck.setOnClickListener { typeOnChange(CERTIDAO) }
        certB.setOnClickListener { typeOnChange(CERTIDAO) }
        passCheck.setOnClickListener { typeOnChange(PASSPORT) }
        passB.setOnClickListener { typeOnChange(PASSPORT) }
        save.setOnClickListener {
            add()
        }
    }

    override fun showLoader() {
        progressSave?.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        progressSave?.visibility = View.GONE
    }

    private fun observers() {
        // Success path: put the saved passenger into the result intent under PASSENGER, report
        // RESULT_OK and close this screen.
        viewModel.saved.observe(this) {
            hideLoader()
            val intent = Intent()
            val bundle = Bundle()
            bundle.putParcelable(PASSENGER, it)
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        viewModel.error.observe(this) {
            hideLoader()
            Snackbar.make(layout, it, Snackbar.LENGTH_SHORT).show()
        }
    }

    // Hides the soft keyboard on every touch anywhere on screen, then lets the event continue
    // normally.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeyboardHelper.hide(layout)
        return super.dispatchTouchEvent(ev)
    }

    // Issuer is shown for every type; a value matching no branch leaves type and the views
    // unchanged.
    private fun typeOnChange(type: Int) {
        issuer?.visibility = View.VISIBLE
        when (type) {
            RG -> enableRg()
            PASSPORT -> enablePassport()
            CERTIDAO -> enableCert()
        }
    }

    // Each enable function marks its own check with ic_confirm, clears the other two, changes the
    // hint of the shared rg field and records the type.
    private fun enableRg() {
        rgCheck.setBackgroundResource(R.drawable.ic_confirm)
        passCheck.setBackgroundResource(R.drawable.ic_circle)
        certCheck.setBackgroundResource(R.drawable.ic_circle)
        rg?.hint = getString(R.string.rg)
        rg?.visibility = View.VISIBLE
        this.type = RG
    }

    private fun enableCert() {
        rgCheck.setBackgroundResource(R.drawable.ic_circle)
        passCheck.setBackgroundResource(R.drawable.ic_circle)
        certCheck.setBackgroundResource(R.drawable.ic_confirm)
        rg?.hint = getString(R.string.certidao)
        rg?.visibility = View.VISIBLE
        this.type = CERTIDAO
    }

    private fun enablePassport() {
        rgCheck.setBackgroundResource(R.drawable.ic_circle)
        passCheck.setBackgroundResource(R.drawable.ic_confirm)
        certCheck.setBackgroundResource(R.drawable.ic_circle)
        rg?.hint = getString(R.string.passport)
        rg?.visibility = View.VISIBLE
        this.type = PASSPORT
    }

    private fun add() {

        val name = fullname.editText?.text.toString()

        // Requires at least two space-separated words: "Ana Souza" splits into 2 parts and passes,
        // while "Ana" gives 1 part and is rejected.
        if (name.split(" ").size <= 1) {
            Snackbar.make(
                layout,
                R.string.name_is_required,
                Snackbar.LENGTH_SHORT
            ).show()
            return
        }

        if (name.isEmpty()) {
            Snackbar.make(layout, R.string.name_is_required, Snackbar.LENGTH_SHORT).show()
            return
        }

        val cpf = cpf.editText?.text.toString()
        // CPF is mandatory only for RG; with a passport or certidao, an empty CPF is passed on as
        // is.
        if (type == RG && cpf.isEmpty()) {
            Snackbar.make(layout, R.string.cpf_is_required, Snackbar.LENGTH_SHORT)
                .show()
            return
        }

        // This field holds the number for whichever document type is selected.
        val rg = rg.editText?.text.toString()
        if (rg.isEmpty()) {
            Snackbar.make(layout, R.string.number_is_required, Snackbar.LENGTH_SHORT)
                .show()
            return
        }
        val issuer = issuer.editText?.text.toString()
        if (issuer.isEmpty()) {
            Snackbar.make(layout, R.string.issuer_is_required, Snackbar.LENGTH_SHORT)
                .show()
            return
        }

        val birth = birth.text.toString()
        // The date mask gives exactly 10 characters once complete, so shorter text means an
        // unfinished date.
        if (birth.isEmpty() || birth.length < 10) {
            Snackbar.make(layout, R.string.birth_is_required, Snackbar.LENGTH_SHORT).show()
            return
        }

        // Only the day and month ranges are checked: "31/02/1990" passes, while "05/13/1990" fails
        // because the month 13 is greater than 12.
        val splited = birth.split("/")
        if (splited[0].toInt() > 31) {
            Snackbar.make(layout, R.string.invalid_date, Snackbar.LENGTH_SHORT).show()
            return
        }

        if (splited[1].toInt() > 12) {
            Snackbar.make(layout, R.string.invalid_date, Snackbar.LENGTH_SHORT).show()
            return
        }

        // Phone is optional and is sent even when empty.
        val phone = phone.editText?.text.toString()

        // The loader stays visible until the saved or error observer hides it.
        showLoader()

        // The birth date goes to the view model as the masked dd/MM/yyyy text, not as a number.
        viewModel.add(this, name, type, rg, issuer, cpf, birth, phone)
    }
}
