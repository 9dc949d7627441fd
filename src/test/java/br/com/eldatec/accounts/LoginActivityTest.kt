/*
 * Runs LoginActivity and RegisterActivity end to end under Robolectric against the stub backend,
 * the way a user does. It covers e-mail and social sign-in, the trip-forwarding gate, refusals and
 * their messages, password reset, and registration with its live hints. backend() gives each test
 * a running server and an empty Room database. The helpers read outcomes either from the next
 * activity the screen started or from the last Snackbar, waiting first for a progress bar to hide
 * where the screen shows one. Tests that depend on who is signed in sign out of FirebaseAuth
 * first.
 */
package br.com.eldatec.accounts

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.*
import br.com.eldatec.*
import br.com.eldatec.core.common.NotLoggedHelper
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.login.presentation.view.LoginActivity
import br.com.eldatec.register.presentation.view.RegisterActivity
import br.com.eldatec.search.presentation.view.PassengersActivity
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-in, registration and forgotten password, from LoginActivity. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * Runs before each test. Touching Backend.url starts the server the first time, and
     * clearDatabase removes any user that earlier tests kept.
     */
    @Before
    fun backend() {
        Backend.url
        clearDatabase()
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so a second call sees the
     * one after it or null.
     */
    private fun started(screen: Activity) = shadowOf(screen).nextStartedActivity?.component?.className

    /**
     * Sets both fields on every call, so an empty string clears what an earlier step typed.
     */
    private fun LoginActivity.type(email: String, pass: String) {
        findViewById<TextInputLayout>(R.id.email).editText!!.setText(email)
        findViewById<TextInputLayout>(R.id.pass).editText!!.setText(pass)
    }

    /** The Snackbar shown once the [progress] bar (if any) is gone. */
    private fun LoginActivity.shown(progress: Int = 0): String? {
        // progress 0 means there is no bar to wait on. Otherwise the message is read only after
        // the bar hides, once the backend has answered.
        if (progress != 0) waitUntil { findViewById<View>(progress).visibility == View.GONE }
        return snackbar(this)
    }

    /**
     * Pairs one tap with the one message it produced, which the refusal checks depend on.
     */
    private fun LoginActivity.tap(id: Int, progress: Int = 0) = findViewById<View>(id).performClick().let { shown(progress) }

    /** The intent by which [screen] opens the login screen. */
    private fun toLogin(screen: Activity) = shadowOf(screen).peekNextStartedActivity().also {
        // peek leaves the intent queued and started then consumes it. The returned intent is the
        // same one, so it can be replayed as the extras of logIn.
        assertEquals(LoginActivity::class.java.name, started(screen))
    }

    @Test
    fun logsInFromTheDashboardButtonAndGoesToTheDashboard() {
        val dashboard = launch(DashboardActivity::class.java)
        dashboard.findViewById<Button>(R.id.initSession).performClick()
        // Passing the dashboard's login intent makes LoginActivity start as the dashboard opened
        // it, which decides where it goes after sign-in.
        val login = logIn(extras = toLogin(dashboard))
        // Consumes the start that logIn only peeked at.
        assertEquals(DashboardActivity::class.java.name, started(login))
        assertEquals("maria@exemplo.com.br", runBlocking { login.repository.getUser() }.single().userName)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, SharedPref(login).getString("uidFirebase"))
    }

    @Test
    fun loginGateGoesOnToPassengersWithTheTrips() {
        val screen = launch(DashboardActivity::class.java)
        val trips = Bundle().apply { putLong("tripGoingId", 1001L); putLong("tripReturnId", 1002L) }
        // With nobody logged in, the helper returns false and opens the login screen instead,
        // carrying the trip ids.
        assertFalse(NotLoggedHelper.isLoggedToGetPassenger(screen, trips, SharedPref(screen)))
        val next = shadowOf(logIn(extras = toLogin(screen))).nextStartedActivity
        assertEquals(PassengersActivity::class.java.name, next.component?.className)
        // Both ids must survive the login round trip. A 0 here would mean the extra was lost.
        assertEquals(1001L to 1002L, next.getLongExtra("tripGoingId", 0) to next.getLongExtra("tripReturnId", 0))
    }

    @Test
    fun refusesUncheckedTermsEmptyFieldsAndWrongPassword() {
        val login = launch(LoginActivity::class.java)
        login.type("maria@exemplo.com.br", "senha123")
        // The terms check comes first: valid credentials are still refused while the box is
        // unchecked.
        assertEquals("Obrigatório aceitar os termos para iniciar a sessão", login.tap(R.id.access))
        login.findViewById<CheckBox>(R.id.checkTerms).isChecked = true
        // From here on the terms are accepted, so each tap tests one empty or wrong field.
        login.type("", "senha123")
        assertEquals(login.getString(R.string.email_empty), login.tap(R.id.access))
        login.type("maria@exemplo.com.br", "")
        assertEquals(login.getString(R.string.pass_empty), login.tap(R.id.access))
        login.type("maria@exemplo.com.br", "errada1")
        // Only the wrong password reaches the backend, so only this check waits for progressLogin
        // to hide.
        assertEquals(login.getString(R.string.unauthorized), login.tap(R.id.access, R.id.progressLogin))
        // None of the refusals opened another screen.
        assertNull(started(login))
    }

    /**
     * Runs the main looper a task at a time until the Firebase sign-in is through, then drops the
     * connection (the backend's URL points nowhere) before the token refresh that follows it. Answers
     * what the screen then shows.
     */
    private fun LoginActivity.refreshFails(): String? {
        // Kept so that finally can restore the real stub URL even when the wait fails.
        val url = Backend.url
        val looper = shadowOf(Looper.getMainLooper())
        // Steps the looper one task at a time instead of idling it, so control returns as soon as
        // the Firebase user appears and before the queued refresh runs. While the looper is idle
        // it sleeps 5 ms to let background work finish.
        while (FirebaseAuth.getInstance().currentUser == null) if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        System.setProperty("backend.url", "http://127.0.0.1:9/")
        try {
            return shown(R.id.progressLogin)
        } finally {
            // Restoring the URL limits the failure to this call, so the rest of the test and later
            // tests reach the stub again.
            System.setProperty("backend.url", url)
        }
    }

    @Test
    fun aTokenRefreshThatFailsAfterSignInShowsTheAuthError() {
        // Signing out first makes the loop in refreshFails wait for this sign-in and not for a
        // user left from before.
        FirebaseAuth.getInstance().signOut()
        val login = launch(LoginActivity::class.java)
        login.type("maria@exemplo.com.br", "senha123")
        login.findViewById<CheckBox>(R.id.checkTerms).isChecked = true
        login.findViewById<Button>(R.id.access).performClick()
        assertEquals(login.getString(R.string.error_to_auth), login.refreshFails())
        assertNull(started(login))

        // Second case: the same refresh failure after a Facebook sign-in, using a fresh address.
        FirebaseAuth.getInstance().signOut()
        val facebook = signIn(R.id.facebook, "social${System.nanoTime()}@exemplo.com.br")
        assertEquals(facebook.getString(R.string.error_to_auth), facebook.refreshFails())
    }

    @Test
    fun userOfAnotherTypeIsLoggedOut() {
        val login = launch(LoginActivity::class.java)
        login.type("admin@exemplo.com.br", "admin123")
        login.findViewById<CheckBox>(R.id.checkTerms).isChecked = true
        login.findViewById<Button>(R.id.access).performClick()
        // The admin's credentials are accepted, but the screen then opens login again, shows
        // type_user_invalid and leaves no Firebase user.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        toLogin(login)
        assertEquals(login.getString(R.string.type_user_invalid), snackbar(login))
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun forgottenPasswordSendsTheReset() {
        val login = launch(LoginActivity::class.java)
        login.type("maria@exemplo.com.br", "")
        // The reset needs only the e-mail; an empty password does not stop it.
        login.findViewById<View>(R.id.forget).performClick()
        // The bar is visible right after the tap, while the request is still running.
        assertEquals(View.VISIBLE, login.findViewById<ProgressBar>(R.id.forgetProgress).visibility)
        assertEquals(login.getString(R.string.redefinition_sent), login.shown(R.id.forgetProgress))
    }

    @Test
    fun forgottenPasswordRefusesEmptyAndUnknownEmail() {
        val login = launch(LoginActivity::class.java)
        // With the e-mail empty, tapping forget only asks for it.
        assertEquals(login.getString(R.string.change_password), login.tap(R.id.forget))
        login.type("ninguem@exemplo.com.br", "")
        // An address the stub does not know gives redefinition_error_to_send once the bar hides.
        assertEquals(login.getString(R.string.redefinition_error_to_send), login.tap(R.id.forget, R.id.forgetProgress))
    }

    /** Taps [button] (terms accepted), fills the provider's stand-in screen and hands its answer back. */
    private fun signIn(button: Int, email: String, cancel: Boolean = false): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<CheckBox>(R.id.checkTerms).isChecked = true
        login.findViewById<Button>(button).performClick()
        val request = shadowOf(login).nextStartedActivityForResult.intent
        // Consumes the same start, so that later started() calls see only what follows sign-in.
        started(login)
        // The Google button leads to SignInHubActivity, and any other button is taken as Facebook.
        val screen = launch(if (button == R.id.google) SignInHubActivity::class.java else FacebookActivity::class.java, request)
        val form = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (form.getChildAt(1) as EditText).setText(email)
        (form.getChildAt(2) as EditText).setText("Ana Social")
        (form.getChildAt(if (cancel) 4 else 3) as Button).performClick()
        shadowOf(login).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return login
    }

    private fun logsInWith(button: Int) {
        // nanoTime makes the address new on every run, so it clashes with no account already on
        // the stub.
        val email = "social${System.nanoTime()}@exemplo.com.br"
        val login = signIn(button, email)
        // Waits for both the next screen and the locally stored user, as logIn does.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null && runBlocking { login.repository.getUser() }.isNotEmpty() }
        assertEquals(DashboardActivity::class.java.name, started(login))
        assertEquals(email, runBlocking { login.repository.getUser() }.single().userName)
    }

    @Test
    fun logsInWithGoogle() = logsInWith(R.id.google)

    @Test
    fun logsInWithFacebook() = logsInWith(R.id.facebook)

    @Test
    fun refusedSocialLoginsSayWhy() {
        val cancelled = signIn(R.id.google, "x@exemplo.com.br", cancel = true)
        assertEquals("12501: ", snackbar(cancelled))
        // This address already has an e-mail account, so the Facebook sign-in is refused once the
        // backend answers.
        val taken = signIn(R.id.facebook, "maria@exemplo.com.br")
        assertEquals("Você já possui um cadastro ativo com este e-mail. Tente acessar com o Google ou com e-mail e senha",
            taken.shown(R.id.progressLogin))
        // A Facebook answer without an e-mail is refused with no progress bar to wait on, and no
        // screen is opened.
        val noEmail = signIn(R.id.facebook, "")
        assertEquals("E-mail não encontrado na sua conta de Facebook", snackbar(noEmail))
        assertNull(started(noEmail))

        val login = launch(LoginActivity::class.java)
        // Without the terms box, the social buttons refuse with their own longer message and
        // request no provider screen.
        assertEquals("Obrigatório aceitar os termos de uso e política de privacidade para iniciar a sessão", login.tap(R.id.facebook))
        assertNull(shadowOf(login).nextStartedActivityForResult)
    }

    // Registration (RegisterActivity, opened from the login screen).
    private val ids = listOf(R.id.name, R.id.email, R.id.pass, R.id.passConfirm, R.id.phone)

    private fun RegisterActivity.field(id: Int): EditText = findViewById<TextInputLayout>(id).editText!!

    /**
     * zip stops at the shorter list, so fields beyond the given texts keep whatever they held.
     */
    private fun RegisterActivity.fill(vararg texts: String) = ids.zip(texts).forEach { (id, text) -> field(id).setText(text) }

    @Test
    fun registersFromLoginWithLiveHintsAndGoesToTheDashboard() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<Button>(R.id.register).performClick()
        // Opens RegisterActivity with the very intent that the login screen started.
        val register = launch(RegisterActivity::class.java, shadowOf(login).nextStartedActivity)
        val create = register.findViewById<Button>(R.id.create)
        // Index 2 of compoundDrawables is the right-hand drawable, read here as each field's valid
        // mark and paired with the create button's alpha.
        fun hints() = ids.map { register.field(it).compoundDrawables[2] != null } to create.alpha
        register.fill("Ana", "ana@exemplo", "12345", "12345", "119")
        // All five inputs are too short or malformed, so no field is marked and the button stays
        // dimmed at 0.4.
        assertEquals(listOf(false, false, false, false, false) to 0.4f, hints())
        register.fill("Ana Lima", "ana${System.nanoTime()}@exemplo.com.br", "segredo1", "segredo2", "11987654321")
        // Only the mismatched confirmation lacks its mark, and that alone keeps the button dimmed.
        assertEquals(listOf(true, true, true, false, true) to 0.4f, hints())
        register.field(R.id.passConfirm).setText("segredo1")
        assertEquals(listOf(true, true, true, true, true) to 1f, hints())
        // The phone is masked as it is typed, so the eleven digits come back with the area code in
        // parentheses and a hyphen.
        assertEquals("(11)98765-4321", register.field(R.id.phone).text.toString())

        register.findViewById<CheckBox>(R.id.terms).isChecked = true
        create.performClick()
        waitUntil { shadowOf(register).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, started(register))
        // After success the button shows create_account again.
        assertEquals(register.getString(R.string.create_account), create.text.toString())
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, SharedPref(register).getString("uidFirebase"))
    }

    @Test
    fun createRefusesEachMissingOrWrongField() {
        val register = launch(RegisterActivity::class.java)
        val create = register.findViewById<Button>(R.id.create)
        val ok = listOf("Ana Lima", "maria@exemplo.com.br", "123456", "123456", "11987654321")
        // Each entry fills a prefix of the fields and names the message expected. Because fill
        // leaves later fields alone, every step changes one input: for example, "12345" in both
        // passwords passes the match check and fails on minimum length. The last entry is all
        // valid with the terms unchecked.
        listOf(
            listOf<String>() to R.string.name_is_required, ok.take(1) to R.string.email_is_required,
            ok.take(2) to R.string.pass_is_required, ok.take(2) + "12345" to R.string.pass_confirm_is_required,
            ok.take(2) + listOf("12345", "54321") to R.string.pass_not_match,
            ok.take(2) + listOf("12345", "12345") to R.string.pass_minimium_chars,
            ok.take(4) to R.string.phone_is_required, ok to R.string.terms_not_checked
        ).forEach { (texts, message) ->
            register.fill(*texts.toTypedArray())
            create.performClick()
            // snackbar lets each message time out, so the message read is the one from this tap.
            assertEquals(register.getString(message), snackbar(register))
        }

        register.findViewById<CheckBox>(R.id.terms).isChecked = true
        val connectivity = register.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // Removing the active network gives no_internet. The saved network info is put back
        // afterwards, so the next create reaches the stub.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        create.performClick()
        assertEquals(register.getString(R.string.no_internet), snackbar(register))
        shadowOf(connectivity).setActiveNetworkInfo(network)

        // The complete form uses an address already on the stub, so it is refused as already
        // registered.
        create.performClick()
        // The button's text coming back marks the end of the request.
        waitUntil { create.text.isNotEmpty() }
        assertEquals(register.getString(R.string.user_already_registered), snackbar(register))
        // An address the account service refuses is not taken: the account just cannot be made.
        register.field(R.id.email).setText("ana@exemplo")
        create.performClick()
        waitUntil { create.text.isNotEmpty() }
        assertEquals(register.getString(R.string.error_to_create), snackbar(register))
    }
}
