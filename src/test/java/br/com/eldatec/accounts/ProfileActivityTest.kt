/*
 * Drives the profile screen and the account-editing screen under Robolectric against the running
 * backend, checking views, started intents, shared preferences and notification topics. Tests
 * launch screens with launch and logIn, run queued main-looper work with idle, and use waitUntil
 * for effects that finish asynchronously, such as uploads, topic changes and saves. choose and
 * answer work as a pair: choose opens the photo chooser and captures the intent started for a
 * result, and answer feeds a result back and waits for the upload and redraw. The account helpers
 * read and write the EditText inside each TextInputLayout. openFromProfile and
 * saveAndWaitForProfile bracket each edit, so a save counts as confirmed only once the profile
 * screen is started again.
 */
package br.com.eldatec.accounts

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.*
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.*
import androidx.appcompat.widget.SwitchCompat
import br.com.eldatec.*
import br.com.eldatec.account.presentation.view.AccountActivity
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.presentation.DashboardActivity
import br.com.eldatec.login.presentation.view.LoginActivity
import br.com.eldatec.profile.presentation.view.ChoosePhotoFragment
import br.com.eldatec.profile.presentation.view.ProfileActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.*
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog
import java.io.ByteArrayOutputStream
import java.net.*
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The profile and "my account", opened from it. */
@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    /**
     * A getter, so each access asks Robolectric for the current test's application instead of
     * keeping one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the tasks already due on the main looper, so posted work such as fragment transactions
     * and dialogs takes effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** This installation's topics on the backend (read with a no-op unsubscribe). */
    private fun topics(): List<String> {
        // Reads the private token field of the FirebaseMessaging instance by reflection; the
        // backend uses it to identify this installation.
        val token = FirebaseMessaging::class.java.getDeclaredField("token").apply { isAccessible = true }.get(FirebaseMessaging.getInstance())
        // Unsubscribing from the topic "-" leaves the topics the tests check unchanged, but the
        // reply still carries the installation's current topic list.
        val answer = backendPost("fb/messaging/unsubscribe", """{"token": "$token", "topic": "-"}""")
        // Expects a JSON object whose topics field is an array of strings.
        return Gson().fromJson(answer, JsonObject::class.java).getAsJsonArray("topics").map { it.asString }
    }

    /**
     * The user topic is built from the stored Firebase uid, so this must run after login has
     * stored it; for example, uid u-1 gives user-u-1.
     */
    private fun userTopics() = listOf("user-" + SharedPref(app).getString("uidFirebase"), "android_updates", "general")

    private fun ProfileActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Returns null when no start is queued; reading the intent removes it from the shadow's queue.
     */
    private fun started(screen: Activity) = shadowOf(screen).nextStartedActivity?.component?.className

    /** Taps the photo, then [button] on the ChoosePhotoFragment; returns the intent started for a result. */
    private fun ProfileActivity.choose(button: Int): Intent {
        tap(R.id.photo)
        idle()
        // The chooser is a dialog fragment added under this tag; the cast fails if tapping the
        // photo did not show it.
        val chooser = supportFragmentManager.findFragmentByTag("add_photo_dialog_fragment") as ChoosePhotoFragment
        chooser.requireView().findViewById<Button>(button).performClick()
        idle()
        // Without the needed permission the chooser asks for it first, so this can be the
        // permission request rather than the camera or gallery intent.
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    /** Answers [request] with [data]; waits for the upload and the photo drawn again. */
    private fun ProfileActivity.answer(request: Intent, data: Intent) {
        // Clearing the drawable first lets the final wait tell the redrawn photo apart from the
        // one already shown.
        val photo = findViewById<ImageView>(R.id.photo).apply { setImageDrawable(null) }
        // Delivers RESULT_OK with data to the activity's result handler for the same request.
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, data)
        val progress = findViewById<ProgressBar>(R.id.progressBarPhoto)
        // Checked straight after the result, before any looper work runs, so the bar must be shown
        // synchronously.
        assertEquals(View.VISIBLE, progress.visibility)
        waitUntil { progress.visibility == View.GONE }
        assertEquals(getString(R.string.successful_saved), snackbar(this))
        waitUntil { photo.drawable != null }
    }

    @Test
    fun showsTheUserFromTheDashboardAvatarAndItsLinks() {
        logIn()
        val dashboard = launch(DashboardActivity::class.java)
        dashboard.findViewById<View>(R.id.profile).performClick()
        // Launching with the intent the dashboard started gives the profile the same extras.
        val profile = launch(ProfileActivity::class.java, shadowOf(dashboard).nextStartedActivity)
        assertEquals(listOf("maria@exemplo.com.br", "Maria Souza"), listOf(R.id.email, R.id.name).map { profile.findViewById<TextView>(it).text.toString() })
        waitUntil { profile.findViewById<ImageView>(R.id.photo).drawable != null }

        // Taps a view and returns the intent it started, consuming it so the next call sees only
        // its own.
        fun opened(id: Int) = profile.tap(id).let { shadowOf(profile).nextStartedActivity }
        // The share action wraps the send intent in a chooser under EXTRA_INTENT.
        val share = opened(R.id.share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("baixe agora https://transitapp.example/share"))
        assertEquals(Uri.parse("market://details?id=br.com.eldatec"), opened(R.id.review).data)
        assertEquals(Uri.parse("https://transitapp.example/privacy-policy.html"), opened(R.id.termosPolicy).data)
        assertEquals(AccountActivity::class.java.name, opened(R.id.account).component!!.className)
        profile.tap(R.id.close)
        // Close finishes the screen instead of starting another.
        assertTrue(profile.isFinishing)
    }

    @Test
    fun switchesKeepTheChoiceAndTheNotificationTopics() {
        logIn()
        val profile = launch(ProfileActivity::class.java)
        val prefs = SharedPref(profile)
        // Both switches start checked after a fresh login.
        assertTrue(listOf(R.id.disableImages, R.id.disableNotifications).all { profile.findViewById<SwitchCompat>(it).isChecked })
        profile.tap(R.id.disableImages)
        assertFalse(prefs.getBoolean("showImages"))
        profile.tap(R.id.disableNotifications)
        assertFalse(prefs.getBoolean("notifications"))
        // Topic removal reaches the backend asynchronously, so the test waits until none of the
        // user's topics remains instead of checking once.
        waitUntil { topics().none { it in userTopics() } }
        profile.tap(R.id.disableNotifications)
        assertTrue(prefs.getBoolean("notifications"))
        waitUntil { topics().containsAll(userTopics()) }
    }

    @Test
    fun changesThePhotoFromTheCameraOrTheGallery() {
        // A new account gives the upload a storage path of its own.
        logIn(newAccount().first)
        // Storage path users/<uid>.jpg, with the slash URL-encoded; it is fetched after the camera
        // upload.
        val file = URL(Backend.url + "fb/storage/o/users%2F" + SharedPref(app).getString("uidFirebase") + ".jpg")
        val profile = launch(ProfileActivity::class.java)
        // Without the camera permission, the first tap only requests it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", profile.choose(R.id.takePicture).action)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = ComponentName("com.example.camera", "com.example.camera.Camera")
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter so the capture intent
        // resolves to a handler.
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // The camera returns its thumbnail as a bitmap in the data extra, 40 by 30 pixels here.
        profile.answer(profile.choose(R.id.takePicture).also { assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, it.action) }, Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        assertEquals(200, (file.openConnection() as HttpURLConnection).responseCode)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val gallery = profile.choose(R.id.chooseFromGallery)
        // The gallery intent is a chooser that wraps ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        // A 20x20 bitmap encoded as PNG; the shadow content resolver serves these bytes for the
        // picked URI so the app can read the image.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(profile.contentResolver).registerInputStream(picked, png.inputStream())
        profile.answer(gallery, Intent().setData(picked))

        // The dashboard avatar must also show the uploaded photo.
        val dashboard = launch(DashboardActivity::class.java)
        // Drawn after a layout pass (Picasso's fit()): the looper's clock moves on for frames.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); dashboard.findViewById<ImageView>(R.id.profile).drawable != null }
    }

    @Test
    fun logOutClearsTheDataAndOpensLogin() {
        val login = logIn(newAccount().first)
        val profile = launch(ProfileActivity::class.java)
        // Toggling off and on again ends subscribed, so the user's topics exist before logout
        // removes them.
        profile.tap(R.id.disableNotifications)
        profile.tap(R.id.disableNotifications)
        val mine = userTopics()
        waitUntil { topics().containsAll(mine) }

        profile.tap(R.id.exit)
        assertEquals("Dados removidos com sucesso!", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, started(profile))
        // Both values read back as empty strings after logout.
        assertEquals("" to "", SharedPref(profile).getString("TOKEN") to SharedPref(profile).getString("uidFirebase"))
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The local user store and the backend topics are cleared asynchronously; both conditions
        // must hold at once.
        waitUntil { runBlocking { login.repository.getUser() }.isEmpty() && topics().none { it in mine } }
    }

    // My account (AccountActivity).
    private fun AccountActivity.field(id: Int) = findViewById<TextInputLayout>(id).editText!!

    /**
     * Each form field is a TextInputLayout; its inner EditText holds the value.
     */
    private fun AccountActivity.text(id: Int) = field(id).text.toString()

    private fun AccountActivity.type(id: Int, text: String) = field(id).setText(text)

    /** Opens "my account" from the profile and waits for the load. */
    private fun openFromProfile(): AccountActivity {
        // Each call launches a new profile, so one test can hold several account screens.
        val profile = launch(ProfileActivity::class.java)
        profile.findViewById<Button>(R.id.account).performClick()
        val account = launch(AccountActivity::class.java, shadowOf(profile).nextStartedActivity)
        // progressHor hides when the customer load ends, whether it succeeded or failed.
        waitUntil { account.findViewById<ProgressBar>(R.id.progressHor).visibility == View.GONE }
        return account
    }

    private fun saveAndWaitForProfile(account: AccountActivity) {
        account.findViewById<Button>(R.id.save).performClick()
        assertEquals(View.VISIBLE, account.findViewById<ProgressBar>(R.id.progressSave).visibility)
        // peekNextStartedActivity leaves the intent queued, so started() can still read and check
        // it.
        waitUntil { shadowOf(account).peekNextStartedActivity() != null }
        assertEquals(ProfileActivity::class.java.name, started(account))
    }

    @Test
    fun createsTheCustomerThenUpdatesIt() {
        // Consumes the activity started by logIn, so later checks of started activities do not see
        // it.
        shadowOf(logIn(newAccount().first)).nextStartedActivity
        val account = openFromProfile()
        // A new account has the registered name and no customer record, so the CPF is empty.
        assertEquals("Cliente Teste" to "", account.text(R.id.name) to account.text(R.id.cpf))
        val fields = listOf(R.id.rg, R.id.issuer, R.id.cpf, R.id.phone, R.id.birth)
        // zip stops at the shorter list, so birth gets no typed text and is set through the date
        // picker below.
        fields.zip(listOf("12.345.678-9", "SSP/SP", "52998224725", "11987654321")).forEach { (id, text) -> account.type(id, text) }
        // Typed digits are masked as they are entered: 52998224725 becomes 529.982.247-25 and
        // 11987654321 becomes (11)98765-4321.
        assertEquals("529.982.247-25" to "(11)98765-4321", account.text(R.id.cpf) to account.text(R.id.phone))
        account.field(R.id.birth).performClick()
        idle()
        val picker = (account.supportFragmentManager.findFragmentByTag("dateTimeTag") as DatePickerFragmentDialog).dialog as DatePickerDialog
        // Months are zero-based, so 4 is May, which is shown as 20/05/1990.
        picker.updateDate(1990, 4, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("20/05/1990", account.text(R.id.birth))
        saveAndWaitForProfile(account)
        // Turned, the screen does not open the profile again.
        account.recreate()
        idle()
        // The application-wide queue sees starts from any activity, including the recreated one.
        assertNull(shadowOf(app).nextStartedActivity)

        val again = openFromProfile()
        // Values reloaded from the backend come back in the same masked form.
        assertEquals(listOf("12.345.678-9", "SSP/SP", "529.982.247-25", "(11)98765-4321", "20/05/1990"),
            fields.map { again.text(it) })
        again.type(R.id.phone, "21912345678")
        saveAndWaitForProfile(again)
        // Opening the screen again reloads the customer, so the new phone shows as saved.
        assertEquals("(21)91234-5678", openFromProfile().text(R.id.phone))
    }

    @Test
    fun aCustomerThatCannotBeLoadedEndsTheLoaderWithTheError() {
        shadowOf(logIn()).nextStartedActivity
        // An invalid token makes the customer load fail.
        SharedPref(app).put("TOKEN", "vencido")
        val account = launch(AccountActivity::class.java)
        waitUntil { account.findViewById<ProgressBar>(R.id.progressHor).visibility == View.GONE }
        // The load failure reports the save error string.
        assertEquals(account.getString(R.string.error_to_save), snackbar(account))
    }

    @Test
    fun saveRefusesEachMissingFieldAndAnInvalidCpf() {
        shadowOf(logIn()).nextStartedActivity
        val account = openFromProfile()
        // The loaded values are restored after each check, so only one field is empty at a time.
        val filled = listOf(R.id.name, R.id.rg, R.id.issuer, R.id.cpf, R.id.phone).associateWith { account.text(it) }
        val messages = listOf(R.string.name_is_required, R.string.rg_is_required, R.string.issuer_is_required, R.string.cpf_is_required, R.string.phone_is_required)
        // Fields and messages pair up by position: an empty name must give name_is_required, and
        // so on.
        filled.keys.zip(messages).forEach { (field, message) ->
            account.type(field, "")
            account.findViewById<Button>(R.id.save).performClick()
            // The snackbar is read without waiting, so the required-field checks must run
            // synchronously on click.
            assertEquals(account.getString(message), snackbar(account))
            account.type(field, filled.getValue(field))
        }

        // A non-empty CPF gets past the required-field checks; the refusal arrives later from the
        // save request, hence the wait below.
        account.type(R.id.cpf, "11111111111")
        account.findViewById<Button>(R.id.save).performClick()
        waitUntil { snackbar(account) == account.getString(R.string.error_to_save) }
    }
}
