/*
 * Runs the account sign-up screen. Five text fields feed live RxBinding checks that show a check
 * icon and change the create button's alpha, and a tap on create checks every field again before
 * it passes email, password and name to RegisterViewModel. onCreate sets things up in a fixed
 * order: click listeners, LiveData observers, the Rx subscriptions, then the phone mask. When
 * RegisterViewModel reports success, the created flag is set and AccountViewModel is asked to load
 * the user. Only when that load reports back with created set does the screen move on: to
 * PassengersActivity if extras came in, otherwise to the dashboard.
 */
package br.com.eldatec.register.presentation.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.viewModels
import br.com.concrete.canarinho.watcher.MascaraNumericaTextWatcher
import br.com.eldatec.R
import br.com.eldatec.account.presentation.viewmodel.AccountViewModel
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.KeyboardHelper
import br.com.eldatec.core.common.NetworkHelper
import br.com.eldatec.core.presentation.BaseActivity
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.register.presentation.viewmodel.RegisterViewModel
import br.com.eldatec.search.presentation.view.PassengersActivity
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.register_activity.*
import org.jetbrains.anko.design.snackbar
import org.jetbrains.anko.startActivity

@AndroidEntryPoint(BaseActivity::class)
class RegisterActivity : Hilt_RegisterActivity() {

    /**
     * Both view models come from viewModels(), so they are scoped to this activity and outlive
     * configuration changes.
     */
    private val viewModel by viewModels<RegisterViewModel>()
    private val accountViewModel by viewModels<AccountViewModel>()


    /**
     * validate() assigns all five during onCreate, and onDestroy reads all five. A subscription
     * removed here without also removing its dispose would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var nameDisposable: Disposable
    lateinit var emailDisposable: Disposable
    lateinit var passDisposable: Disposable
    lateinit var passConfirmDisposable: Disposable
    lateinit var phoneDisposable: Disposable

    /**
     * Gate for the userLoaded observer. A userLoaded value that arrives while this is false is
     * ignored, so only a load that follows a successful createAccount navigates.
     */
    var created = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.register_activity)

        setSupportActionBar(findViewById(R.id.toolbarSearch))
        // Blanking the title keeps the action bar from showing the activity label.
        supportActionBar?.title = ""

        toolbarSearch.setNavigationOnClickListener {
            onBackPressed()
        }

        listeners()

        observers()

        validate()

        watchers()
    }

    private fun watchers() {
        // Formats digits into the pattern as they are typed, so the phone text read in create()
        // carries the punctuation. For example, 11987654321 becomes (11)98765-4321.
        findViewById<TextInputLayout>(R.id.phone).editText?.addTextChangedListener(MascaraNumericaTextWatcher("(##)#####-####"))
    }

    /**
     * These are live hints only: each subscription shows a check icon while its rule passes and
     * clears it otherwise. A failing name, email, password or confirmation sets the create
     * button's alpha to 0.4, and only a passing confirmation sets it back to 1. The click handler
     * never reads alpha, because create() repeats the checks through validate(...).
     */
    private fun validate() {

        // textChanges emits the current text as soon as it is subscribed, so each rule runs once
        // at startup on empty fields and the button starts at 0.4 alpha.
        nameDisposable = RxTextView.textChanges(nameE).subscribe { text ->
            runOnUiThread {
                text?.let { nameTxt ->
                    if (nameTxt.contains(" ")) {
                        nameE.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_confirm_ok, 0)
                    } else {
                        nameE.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        create.alpha = 0.4f
                    }
                }
            }
        }

        emailDisposable = RxTextView.textChanges(emailE).subscribe { text ->
            runOnUiThread {
                text?.let { emailTxt ->
                    if (emailTxt.contains("@") && emailTxt.contains(".")) {
                        emailE.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_confirm_ok, 0)
                    } else {
                        emailE.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        create.alpha = 0.4f
                    }
                }
            }
        }

        passDisposable = RxTextView.textChanges(passE).subscribe { text ->
            runOnUiThread {
                text?.let { passTxt ->
                    if (passTxt.length >= MIN_CHAR) {
                        passE.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_confirm_ok, 0)
                    } else {
                        passE.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        create.alpha = 0.4f
                    }
                }
            }
        }

        passConfirmDisposable = RxTextView.textChanges(passConfirmE).subscribe { text ->
            runOnUiThread {
                text?.let { passTxt ->
                    val pass = passE.text.toString()
                    if (passTxt.length >= MIN_CHAR && passTxt.toString() == pass) {
                        passConfirmE.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_confirm_ok, 0)
                        create.alpha = 1f
                    } else {
                        passConfirmE.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        create.alpha = 0.4f
                    }
                }
            }
        }

        // Unlike the other four subscriptions, this one never changes the create button's alpha.
        phoneDisposable = RxTextView.textChanges(phoneE).subscribe { text ->
            runOnUiThread {
                text?.let { phoneTxt ->
                    val phone = phoneE.text.toString()
                    if (phoneTxt.length >= MIN_CHAR && phoneTxt.toString() == phone) {
                        phoneE.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_confirm_ok, 0)
                    } else {
                        phoneE.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }
            }
        }


    }


    private fun observers() {
        viewModel.created.observe(this) {
            // Any non-null value means the account exists. The user is fetched next so the
            // userLoaded observer can navigate.
            it?.let {
                created = true
                accountViewModel.getUser(this)
            }
        }

        viewModel.error.observe(this) {
            // Puts back the label and background that create() changed, then shows the message.
            it?.let { error ->
                create.text = getString(R.string.create_account)
                layout.snackbar(error)
                changeBackground(false)
                hideLoader()
            }
        }

        accountViewModel.userLoaded.observe(this) {
            if (created) {
                hideLoader()
                create.text = getString(R.string.create_account)
                changeBackground(false)
                // Extras from the launching intent are forwarded whole to PassengersActivity. also
                // returns its non-null receiver, so the dashboard branch after ?: runs only when
                // there are no extras.
                intent?.extras?.also { extras ->
                    startActivity(Intent(this, PassengersActivity::class.java).apply {
                        putExtras(extras)
                    })
                } ?: also { startActivity<DashboardActivity>() }
            }
        }

        viewModel.observe(this)
    }

    private fun listeners() {
        create.setOnClickListener {
            // Taps while offline never reach create(); they log an analytics event and show a
            // snackbar instead.
            if (NetworkHelper.verifyAvailableNetwork(this)) {
                create()
            } else {
                Analytics.log(this, "NO_INTERNET")
                layout.snackbar(R.string.no_internet)
            }
        }

        already.setOnClickListener {
            Analytics.log(this, "NO_INTERNET")
            super.onBackPressed()
        }

        view13.setOnClickListener {
            val url: String = "https://app.example/privacy-policy.html"
            // Open in Chrome when available, otherwise in any browser
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("googlechrome://navigate?url=$url"))
            // resolveActivity returns null when no installed app handles the googlechrome scheme.
            // The data is then replaced with the plain page address so any browser can open it.
            if (intent.resolveActivity(packageManager) == null) {
                intent.data = Uri.parse(url)
            }
            startActivity(intent)

        }

    }

    private fun create() {
        // The text is read through each TextInputLayout. If editText were null, toString() on the
        // null text would give "null", which is not empty.
        val mFullname = (findViewById<TextInputLayout>(R.id.name).editText?.text).toString()
        val mEmail = (findViewById<TextInputLayout>(R.id.email).editText?.text).toString()
        val mPass = (findViewById<TextInputLayout>(R.id.pass).editText?.text).toString()
        val mPassConfirm = (findViewById<TextInputLayout>(R.id.passConfirm).editText?.text).toString()
        val mPhone = (findViewById<TextInputLayout>(R.id.phone).editText?.text).toString()

        if (!validate(mEmail, mFullname, mPass, mPassConfirm, mPhone)) return

        // Clearing the label makes room for the loader. The error observer and the success path
        // both restore it.
        create.text = ""
        showLoader()
        changeBackground(true)

        // The phone is set on the view model's LiveData before createAccount runs, not passed as
        // an argument.
        viewModel.phone.value = mPhone

        viewModel.createAccount(mEmail, mPass, mFullname)
    }

    private fun changeBackground(creating: Boolean) {
        if (creating) {
            create.setBackgroundResource(R.drawable.button_loader_bg_blue)
        } else {
            create.setBackgroundResource(R.drawable.button_login)
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, showing one snackbar. An
     * empty name plus an empty email reports only the name. The mismatch check comes before the
     * length check, so "abc" and "abd" report a mismatch rather than the minimum length. Each OK
     * action has an empty handler, so it only dismisses the snackbar.
     */
    private fun validate(
        mEmail: String,
        mFullname: String,
        mPass: String,
        mPassConfirm: String,
        mPhone: String
    ): Boolean {
        if (mFullname.isEmpty()) {
            layout.snackbar(R.string.name_is_required, R.string.ok) {
            }
            return false
        }
        if (mEmail.isEmpty()) {
            layout.snackbar(R.string.email_is_required, R.string.ok) {
            }
            return false
        }
        if (mPass.isEmpty()) {
            layout.snackbar(R.string.pass_is_required, R.string.ok) {
            }
            return false
        }
        if (mPassConfirm.isEmpty()) {
            layout.snackbar(R.string.pass_confirm_is_required, R.string.ok) {
            }
            return false
        }
        if (mPass != mPassConfirm) {
            layout.snackbar(R.string.pass_not_match, R.string.ok) {
            }
            return false
        }
        if (mPass.length < MIN_CHAR) {
            layout.snackbar(R.string.pass_minimium_chars, R.string.ok) {
            }
            return false
        }
        if (mPhone.isEmpty()) {
            layout.snackbar(R.string.phone_is_required, R.string.ok) {
            }
            return false
        }
        if (!terms.isChecked) {
            layout.snackbar(R.string.terms_not_checked, R.string.ok) {
            }
            return false
        }
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Hides the keyboard on every touch, taps on the fields included, before the event is
        // handled as usual.
        KeyboardHelper.hide(layout)
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the text subscriptions so their callbacks no longer touch the views once the
        // activity is gone.
        if (!nameDisposable.isDisposed) {
            nameDisposable.dispose()
        }

        if (!emailDisposable.isDisposed) {
            emailDisposable.dispose()
        }

        if (!passDisposable.isDisposed) {
            passDisposable.dispose()
        }

        if (!passConfirmDisposable.isDisposed) {
            passConfirmDisposable.dispose()
        }

        if (!phoneDisposable.isDisposed) {
            phoneDisposable.dispose()
        }

    }

    companion object {
        /**
         * Minimum length shared by the password hint, the confirmation hint, the phone hint and
         * the submit check.
         */
        const val MIN_CHAR = 6
    }
}
