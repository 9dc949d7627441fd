/*
 * Runs the sign-in screen, offering e-mail and password, Google and Facebook login; all three are
 * gated by the terms checkbox. Each provider hands its result to LoginViewModel (logIn, create or
 * createFromFace). The view model then reports through the authorized, unauthorized and error
 * LiveData. A true authorized value makes AccountViewModel load the user, and userLoaded decides
 * whether to open PassengersActivity, open DashboardActivity or log out again. onActivityResult is
 * the single entry point for both external flows: it feeds every result to the Facebook
 * CallbackManager and routes the Google request code to handleSignInResult.
 */
package br.com.eldatec.login.presentation.view

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat

import br.com.eldatec.R
import br.com.eldatec.account.presentation.viewmodel.AccountViewModel
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.KeyboardHelper
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.common.UnauthorizedHelper
import br.com.eldatec.core.presentation.BaseActivity
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.login.presentation.viewmodel.LoginViewModel
import br.com.eldatec.register.presentation.view.RegisterActivity
import br.com.eldatec.search.presentation.view.PassengersActivity

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import org.jetbrains.anko.startActivity

import timber.log.Timber

/**
 * The injected repository and sharedPref are used from onCreate on, after the super call, and
 * again in the userLoaded observer.
 */
@AndroidEntryPoint(BaseActivity::class)
class LoginActivity : Hilt_LoginActivity() {

    /**
     * Assigned in onCreate and read only by handleFacebookAccessToken, so it is set before any
     * button can be clicked.
     */
    private lateinit var auth:FirebaseAuth
    /**
     * Built by initGoogleAuth in onCreate; google() reads it to get the sign-in intent.
     */
    private lateinit var googleSignInClient: GoogleSignInClient

    @Inject lateinit var repository: Repository
    @Inject lateinit var sharedPref: SharedPref

    /**
     * Activity-scoped, so the same instance receives calls from every login path and feeds the
     * observers registered in observers().
     */
    private val viewModel: LoginViewModel by viewModels()
    private val accountViewModel:AccountViewModel by viewModels()

    /**
     * Request code for the Google sign-in intent; onActivityResult compares it to decide whether
     * to parse a Google account.
     */
    private val rcSignIn = 1

    private val facebookResult= 64206

    /**
     * Receives every activity result in onActivityResult; the Facebook callback attached in
     * initFacebookAuth fires through it.
     */
    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)

        auth = FirebaseAuth.getInstance()

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        // These two preferences are written as true each time this screen is created, replacing
        // whatever was stored before.
        sharedPref.put("showImages", true)
        sharedPref.put("notifications", true)

        this.listeners()
        this.observers()
        initGoogleAuth()

        // Facebook login: with terms accepted it shows the loader, clears the SDK session,
        // registers the result callback and then starts the login asking for the e-mail and public
        // profile.
        findViewById<Button>(R.id.facebook).setOnClickListener {
            if ((findViewById<CheckBox>(R.id.checkTerms))!= null &&
                (findViewById<CheckBox>(R.id.checkTerms)).isChecked
            ) {
                showLoader()
                // Ends any Facebook session already held by the SDK before a new login request is
                // made.
                LoginManager.getInstance().logOut()
                initFacebookAuth()
                LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
            } else
                Snackbar.make(findViewById(R.id.layout),
                        "Obrigatório aceitar os termos de uso e política de privacidade para iniciar a sessão",
                        Snackbar.LENGTH_SHORT
                ).show()
        }
    }

    /**
     * Every failure branch in this class calls hideLoader, so the progress bar does not stay
     * visible after an error message.
     */
    override fun showLoader() {
        findViewById<ProgressBar>(R.id.progressLogin).visibility = View.VISIBLE
    }

    override fun hideLoader() {
        findViewById<ProgressBar>(R.id.progressLogin).visibility = View.GONE
    }

    /**
     * Requesting an ID token for the web client ID is what fills GoogleSignInAccount.idToken;
     * without it handleSignInResult would take the fail_to_generate_token branch.
     */
    private fun initGoogleAuth() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    /**
     * Initialize the facebook auth process
     */
    private fun initFacebookAuth(){
        // On success the Graph "me" request is made; cancel and error only hide the loader and
        // log.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val accessToken = loginResult.accessToken

                // The lambda runs when the Graph response arrives, and builds the name as first
                // name, a space, then last name.
                val request = GraphRequest.newMeRequest(accessToken
                ) { `object`, _ ->
                    //Getting the first and last name
                    val name = `object`.getString("first_name") + " " + `object`.getString("last_name")
                    // Without an e-mail the Firebase sign-in is never attempted and the user sees
                    // a message instead.
                    if (`object`.has("email")) {
                        `object`.run {
                            //Getting the email address from the Facebook account
                            val email = getString("email")
                            //handling access for the firebase authentication
                            handleFacebookAccessToken(loginResult.accessToken, name, email)
                        }
                    }else {
                        hideLoader()
                        Snackbar.make(findViewById(R.id.layout),
                                "E-mail não encontrado na sua conta de Facebook",
                                Snackbar.LENGTH_LONG
                        ).show()
                    }
                }

                // Only the listed fields are returned; "email" must be in this list for the
                // has("email") check above to pass.
                val parameters = Bundle()
                parameters.putString("fields", "id, first_name, last_name, email")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                hideLoader()
                Timber.i("Canceled")
            }

            override fun onError(error: FacebookException) {
                hideLoader()
                Timber.e(error)
            }
        })
    }

    /**
     * Make firebase auth to get the token from firebase and then authenticate it
     */
    private fun handleFacebookAccessToken(token: AccessToken, name:String, email:String) {
        // Exchanges the Facebook access token for a Firebase credential so the user is signed in
        // to Firebase with the same identity.
        val credential = FacebookAuthProvider.getCredential(token.token)
        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // task completes.
        auth.signInWithCredential(credential).addOnCompleteListener(this){ task ->
            if(task.isSuccessful){
                val user = auth.currentUser

                //Getting the access for the API through firebase tokenResult ID, view ViewModel
                user?.apply {
                    // Forces a fresh ID token. It is stored under "TOKEN" before the view model is
                    // called with it; a failed refresh shows the auth error.
                    this.getIdToken(true)?.addOnCompleteListener { task ->
                        (if (task.isSuccessful) task.result?.token else null)?.let { token ->
                            sharedPref.put("TOKEN", token)
                            viewModel.createFromFace(email, name, uid, token)
                        } ?: viewModel.error.postValue(R.string.error_to_auth)
                    }
                }

                // Logs the Firebase user's e-mail right away, without waiting for the token
                // refresh above.
                Timber.i(user?.email.toString())
            }else{
                // Any failed credential sign-in, whatever its cause, shows the "account already
                // registered with this e-mail" message.
                hideLoader()
                Snackbar.make(findViewById(R.id.layout),
                        "Você já possui um cadastro ativo com este e-mail. Tente acessar com o Google ou com e-mail e senha",
                        Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Wires the screen's clicks: e-mail, Google and Facebook login require the terms checkbox,
     * while register, forgot password, terms and back do not.
     */
    private fun listeners(){
        findViewById<Button>(R.id.access).setOnClickListener {
            if ((findViewById<CheckBox>(R.id.checkTerms)) != null &&
                (findViewById<CheckBox>(R.id.checkTerms)).isChecked
            ) {
                Analytics.log(this, "LOGIN")
                this.access()
            } else
                Snackbar.make(findViewById(R.id.layout),
                    "Obrigatório aceitar os termos para iniciar a sessão",
                    Snackbar.LENGTH_SHORT
                ).show()
        }
        findViewById<Button>(R.id.register).setOnClickListener {
            Analytics.log(this, "REGISTER")
            this.register()
        }
        findViewById<Button>(R.id.google).setOnClickListener {
            if ((findViewById<CheckBox>(R.id.checkTerms)) != null &&
                (findViewById<CheckBox>(R.id.checkTerms)).isChecked
            ) {
                Analytics.log(this, "LOGIN_BY_GOOGLE")
                this.google()
            } else
                Snackbar.make(findViewById(R.id.layout),
                    "Obrigatório aceitar os termos para iniciar a sessão",
                    Snackbar.LENGTH_SHORT
                ).show()
        }
        findViewById<TextView>(R.id.forget).setOnClickListener {
            Analytics.log(this, "FORGET_MY_PASSWORD")
            this.forget()
        }
        // Tries a browser-specific URI first; when no installed activity resolves it, the intent
        // falls back to the plain https address of the same page.
        findViewById<View>(R.id.termsView).setOnClickListener{
            Intent(
                Intent.ACTION_VIEW, Uri
                    .parse("googlechrome://navigate?url=" + "https://www.company.example/privacy-policy.html")
            ).also {intent ->
                if (intent.resolveActivity(packageManager) == null) {
                    intent.data = Uri.parse("https://www.company.example/privacy-policy.html")
                }
                startActivity(intent)
            }
        }
        // Routed through onBackPressed, which opens the dashboard rather than closing this screen.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Tries to log the user in with e-mail and password.
     */
    private fun access(){
        val mEmail = findViewById<TextInputLayout>(R.id.email).editText?.text.toString()
        val mPass = findViewById<TextInputLayout>(R.id.pass).editText?.text.toString()

        // The loader is shown only after validation passes, so an empty field never leaves a
        // spinner running.
        if (validate(mEmail, mPass)) {
            showLoader()
            viewModel.logIn(mEmail, mPass)
        }
    }

    /**
     * Does a validation before trying to log the user in
     *
     * @param mEmail    the email to check
     * @param mPass     the passowrd to check
     * @return  TRUE if the data is ok
     */
    private fun validate(mEmail:String, mPass:String):Boolean{

        // Checks run in order and stop at the first failure: with both fields empty only
        // email_empty is shown. Only emptiness is tested, so a value made of spaces passes.
        return when {
            mEmail.isEmpty() -> {
                Snackbar.make(findViewById(R.id.layout), R.string.email_empty, Snackbar.LENGTH_SHORT).show()
                false
            }
            mPass.isEmpty() -> {
                Snackbar.make(findViewById(R.id.layout), R.string.pass_empty, Snackbar.LENGTH_SHORT).show()
                false
            }
            else -> true
        }
    }

    /**
     * Goes to the [RegisterActivity] for the user make a register
     */
    private fun register(){
        // Extras received by this screen are passed on so the registration flow keeps the same
        // context; without extras the plain intent is started.
        val intent = Intent(this, RegisterActivity::class.java)
        //forward the extras received by this screen
        this.intent.extras?.let { bundle ->
            intent.putExtras(bundle)
            startActivity(intent)
        } ?: run {
            startActivity(intent)
        }
    }

    /**
     * Get the unique google token to log the user on the API side
     */
    private fun google() {
        // The loader stays visible until handleSignInResult or a view model observer hides it.
        showLoader()
        val signInIntent: Intent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, rcSignIn)
    }

    private fun observers() {
        // The reset progress bar is hidden for any emission; only a non-null value picks the
        // success or error message.
        viewModel.resetSent.observe(this, {
            findViewById<ProgressBar>(R.id.forgetProgress).visibility = View.GONE
            it?.let {
                if (it) {
                    Snackbar.make(findViewById(R.id.layout), R.string.redefinition_sent, Snackbar.LENGTH_SHORT).setAction(R.string.ok) {}.show()
                } else {
                    Snackbar.make(findViewById(R.id.layout), R.string.redefinition_error_to_send, Snackbar.LENGTH_SHORT).setAction(R.string.ok) {}.show()
                }
            }
        })
        //This receives the success auth from view model and goes to here to call to getUser()
        viewModel.authorized.observe(this){
            hideLoader()
            // A false or null value only hides the loader; true starts loading the account, whose
            // result arrives in userLoaded.
            it?.let { it ->
                if(it) accountViewModel.getUser(this)
            }
        }
        // Only users whose type equals TYPE_USER (2) may continue. For example, type 2 with extras
        // opens PassengersActivity carrying them, and type 2 without extras opens
        // DashboardActivity. Any other type logs out through UnauthorizedHelper and shows
        // type_user_invalid. This activity is not finished in either case.
        accountViewModel.userLoaded.observe(this){
            it?.let { user ->
                if (user.type == TYPE_USER)
                    intent?.extras?.let { bundle ->
                        val intent = Intent(this, PassengersActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }?: startActivity<DashboardActivity>()
                else {
                    UnauthorizedHelper.logOut(this, sharedPref, repository)
                    Snackbar.make(findViewById(R.id.layout), R.string.type_user_invalid, Snackbar.LENGTH_SHORT).setAction(R.string.ok) {}.show()
                }
            }
        }
        // Shows the message only for true; the loader is hidden for every emission.
        viewModel.unauthorized.observe(this) {
            hideLoader()
            if(it != null && it) Snackbar.make(findViewById(R.id.layout), R.string.unauthorized, Snackbar.LENGTH_SHORT).show()
        }
        // Emits string resource IDs, including error_to_auth posted when the Facebook token
        // refresh fails.
        viewModel.error.observe(this) {
            hideLoader()
            Snackbar.make(findViewById(R.id.layout), it, Snackbar.LENGTH_SHORT).show()
        }
        viewModel.observe(this)
    }

    /**
     * Reuses the login e-mail field; when it is empty the change_password hint is shown and no
     * request is sent.
     */
    private fun forget() {
        val mEmail = findViewById<TextInputLayout>(R.id.email).editText?.text.toString()
        if (mEmail.isNotEmpty()) {
            findViewById<ProgressBar>(R.id.forgetProgress).visibility = View.VISIBLE
            viewModel.sendResetPassword(mEmail)
        }
        else Snackbar.make(findViewById(R.id.layout), R.string.change_password, Snackbar.LENGTH_SHORT).setAction(R.string.ok) {}.show()
    }

    /**
     * The Facebook manager gets every result, not just Facebook ones; only results with rcSignIn
     * are parsed as Google accounts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == rcSignIn){
            // The Task returned from this call is always completed, no need to attach
            // a listener
            val task= GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * GOogle handler to get the task data into the a [GoogleSignInAccount]
     *
     * @param completedTask     the task to reach
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch block.
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            // Signed in successfully
            val googleId = account?.idToken
            account?.let {
                val email = it.email

                email?.let { _ ->
                    googleId?.let { _ ->
                        val name = it.displayName
                        // Both e-mail and ID token are required; the display name may be null and
                        // is passed as is.
                        viewModel.create(email, name, googleId)
                    } ?: kotlin.run {
                        hideLoader()
                        Snackbar.make(findViewById(R.id.layout), R.string.fail_to_generate_token, Snackbar.LENGTH_SHORT).show()
                    }
                } ?: kotlin.run {
                    hideLoader()
                    Snackbar.make(findViewById(R.id.layout), R.string.fail_to_get_email, Snackbar.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // Hides the loader first so a failed Google sign-in never leaves the progress bar
            // showing.
            hideLoader()
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Timber.e(e)
            e.message?.let {
                // The exception message ("<code>: <text>") is matched by exact text, and code 10 by
                // its prefix. The raw message snackbar below is shown in every case, after any of
                // these specific ones.
                if (it == "12501: ") {
                    Snackbar.make(findViewById(R.id.layout), R.string.update_your_play_services, Snackbar.LENGTH_SHORT).show()
                }
                if(it.startsWith("10:")){
                    Snackbar.make(findViewById(R.id.layout), R.string.not_valid_google_key, Snackbar.LENGTH_SHORT).show()

                }
                Snackbar.make(findViewById(R.id.layout), it, Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Hides the keyboard on every touch anywhere on the screen, then lets normal touch handling go
     * on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeyboardHelper.hide(findViewById(R.id.layout))
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Back always opens DashboardActivity instead of leaving, and this activity stays in the back
     * stack.
     */
    override fun onBackPressed() {
        startActivity<DashboardActivity>()
    }

    companion object{
        /**
         * Account type accepted by the userLoaded observer; any other type is logged out.
         */
        const val TYPE_USER = 2
    }
}
