/*
 * Screen for entering and editing a customer's personal data: name, RG, issuer, CPF, phone and
 * birth date. onCreate sets up input masks, click handlers and LiveData observers, shows the
 * loader, and then asks the view model for the user and the customer. A loaded customer fills the
 * fields and sets customerId and userId. save validates the form and then adds a new customer
 * while customerId is still 0, or updates the loaded one otherwise. A true saved emission opens
 * the profile screen.
 */
package br.com.eldatec.account.presentation.view

import android.os.Bundle
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import br.com.concrete.canarinho.watcher.MascaraNumericaTextWatcher
import br.com.eldatec.R
import br.com.eldatec.account.presentation.viewmodel.AccountViewModel
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.CharHelper
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.KeyboardHelper
import br.com.eldatec.core.domain.Customer
import br.com.eldatec.core.presentation.BaseActivity
import br.com.eldatec.profile.presentation.view.ProfileActivity
import com.google.android.material.snackbar.Snackbar
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.account_activity.*
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

@AndroidEntryPoint(BaseActivity::class)
class AccountActivity : Hilt_AccountActivity() {

    private val viewModel: AccountViewModel by viewModels()
    /**
     * Zero means no customer has been loaded. load() sets it, and save() branches on it to choose
     * between add and update.
     */
    private var customerId: Long = 0L
    /**
     * Taken from the loaded customer and sent only on update.
     */
    private var userId: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_activity)

        setSupportActionBar(toolbarSearch)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarSearch?.setNavigationOnClickListener { onBackPressed() }

        watchers()
        listeners()
        observers()
        // The loader stays visible until customerLoaded, error, noContent or a true
        // noContentCustomer emission hides it.
        showLoader()
        viewModel.getUser(this)
        viewModel.getCustomer(this)

        // Fills the name at once from the local user; a later userLoaded emission overwrites it.
        viewModel.getLocalUser()?.let {
            name.editText?.text = Editable.Factory.getInstance().newEditable(it.name)
        }
    }

    private fun listeners() {
        birth.setOnClickListener { birth() }
        birth.editText?.setOnClickListener { birth() }
        save.setOnClickListener {
            Analytics.log(this, "SAVE_ACCOUNT")
            save()
        }
        foreign.setOnCheckedChangeListener { _, _ -> }
    }

    private fun save() {
        val mName = name.editText?.text.toString()
        val mPhone = phone.editText?.text.toString()
        val mCpf = cpf.editText?.text.toString()
        val mIssuer = issuer.editText?.text.toString()
        val mRg = rg.editText?.text.toString()
        val mBirth = birth.editText?.text.toString()

        if (!validate(mName, mRg, mIssuer, mCpf, mPhone))
            return

        progressSave.visibility = View.VISIBLE

        // The add or update runs in lifecycleScope, so it is cancelled if the activity is
        // destroyed. Its outcome reaches the screen through the saved and error observers, not
        // through a return value.
        lifecycleScope.launch {
            when (customerId) {
                // Birth text in dd/MM/yyyy, as written by birth() or load(), is converted to a
                // Long. CPF and phone go through CharHelper.remove after being masked on screen.
                0L -> viewModel.addCustomer(this@AccountActivity, mName, mRg, mIssuer, CharHelper.remove(mCpf), DateHelper.formatToLong(mBirth, "dd/MM/yyyy"), CharHelper.remove(mPhone))
                else -> viewModel.updateCustomer(this@AccountActivity, customerId, userId, mName, mRg, mIssuer, CharHelper.remove(mCpf), DateHelper.formatToLong(mBirth, "dd/MM/yyyy"), CharHelper.remove(mPhone))
            }
        }
    }

    override fun showLoader() {
        progressHor.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        progressHor.visibility = View.GONE
    }

    /**
     * Every touch anywhere hides the keyboard first and then is dispatched normally, so taps still
     * reach their views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeyboardHelper.hide(layout)
        return super.dispatchTouchEvent(ev)
    }

    private fun observers() {
        with(viewModel) {
            userLoaded.observe(this@AccountActivity) {
                it?.let { user ->
                    name.editText?.text = Editable.Factory.getInstance().newEditable(user.name)
                }
            }

            // hideLoader runs on every emission, including null. Only a non-null customer fills
            // the form.
            customerLoaded.observe(this@AccountActivity) {
                hideLoader()
                it?.let { customer ->
                    load(customer)
                }
            }

            saved.observe(this@AccountActivity) {
                progressSave.visibility = View.GONE
                // saved carries a nullable Boolean, so the null check comes before the value is
                // tested.
                if (it != null && it) {
                    startActivity<ProfileActivity>()
                }
            }

            noContentCustomer.observe(this@AccountActivity) {
                if (it != null && it) {
                    hideLoader()
                }
            }

            // The loader is hidden on any emission, but the snackbar is shown only when the value
            // is true.
            error.observe(this@AccountActivity) {
                hideLoader()
                if (it != null && it) {
                    Snackbar.make(layout, R.string.error_to_save, Snackbar.LENGTH_SHORT).show()
                }
            }

            noContent.observe(this@AccountActivity){
                if (it != null && it) {
                    hideLoader()
                }
            }
        }
    }

    /**
     * Storing the ids makes the next save an update. Null fields leave the current text unchanged.
     * The name is filled from the user instead.
     */
    private fun load(customer: Customer) {
        customerId = customer.id
        userId = customer.userId
        customer.rg?.let { rg.editText?.text = Editable.Factory.getInstance().newEditable(it) }
        customer.cpf?.let { cpf.editText?.text = Editable.Factory.getInstance().newEditable(it) }
        customer.rgIssuer?.let { issuer.editText?.text = Editable.Factory.getInstance().newEditable(it) }
        customer.cellphone?.let { phone.editText?.text = Editable.Factory.getInstance().newEditable(it) }
        customer.birthdate?.let {
            // Uses the same dd/MM/yyyy pattern that save() parses, so an unchanged date
            // round-trips.
            birth.editText?.text = Editable.Factory.getInstance().newEditable(DateHelper.format(it, "dd/MM/yyyy"))
        }
    }

    private fun watchers() {
        // Digits fill the # slots as the user types. For example, 12345678901 shows as
        // 123.456.789-01, and 11987654321 in the phone field shows as (11)98765-4321.
        cpf.editText?.addTextChangedListener(MascaraNumericaTextWatcher("###.###.###-##"))
        phone.editText?.addTextChangedListener(MascaraNumericaTextWatcher("(##)#####-####"))
    }

    /**
     * Checks run in order and stop at the first empty field, so only one snackbar appears per
     * attempt. Birth date is not among the checked values.
     */
    private fun validate(mName: String, mRg: String, mIssuer: String, mCpf: String, mPhone: String): Boolean {
        when {
            mName.isEmpty() -> {
                Snackbar.make(layout, R.string.name_is_required, Snackbar.LENGTH_SHORT).setAction(R.string.ok) { }
                        .show()
                return false
            }
            mRg.isEmpty() -> {
                Snackbar.make(layout, R.string.rg_is_required, Snackbar.LENGTH_SHORT).setAction(R.string.ok) { }
                        .show()
                return false
            }
            mIssuer.isEmpty() -> {
                Snackbar.make(layout, R.string.issuer_is_required, Snackbar.LENGTH_SHORT).setAction(R.string.ok) { }
                        .show()
                return false
            }
            mCpf.isEmpty() -> {
                Snackbar.make(layout, R.string.cpf_is_required, Snackbar.LENGTH_SHORT).setAction(R.string.ok) { }
                        .show()
                return false
            }
            mPhone.isEmpty() -> {
                Snackbar.make(layout, R.string.phone_is_required, Snackbar.LENGTH_SHORT).setAction(R.string.ok) { }
                        .show()
                return false
            }
            else -> return true
        }
    }

    private fun birth() {
        // The picker's month is zero-based, hence month + 1, so January (0) is formatted as 1. The
        // result follows the dd/MM/yyyy layout used by save().
        val dateFragment = DatePickerFragmentDialog.newInstance { _, year, month, day ->
            val formattedDate = "${DateHelper.formatWithZero(day)}/${DateHelper.formatWithZero(month + 1)}/$year"
            this.birth.editText?.text = Editable.Factory.getInstance().newEditable(formattedDate)
        }
        dateFragment.show(supportFragmentManager, "dateTimeTag")
    }
}
