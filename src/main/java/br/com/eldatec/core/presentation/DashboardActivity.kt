/*
 * Hosts the main screen: a bottom navigation bar swaps home, bookings and help fragments into one
 * frame, and a header shows either the profile photo or a login button, depending on whether a
 * token is stored. onCreate sets the layout and creates SharedPref before anything reads it. It
 * then subscribes to push topics when enabled, shows a one-time terms dialog, places the home
 * fragment and wires the header. Last, it reacts to a deep link or a page extra. The onHome flag,
 * set by tab selection, decides whether back ends the process or goes through the default
 * handling.
 */
package br.com.eldatec.core.presentation

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.eldatec.R
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.CircleTransformation
import br.com.eldatec.core.common.KeyboardHelper
import br.com.eldatec.core.common.PhotoHelper
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.creategroup.presentation.view.CreateGroupActivity
import br.com.eldatec.help.presentation.view.HelpFragment
import br.com.eldatec.home.presentation.view.HomeFragment
import br.com.eldatec.login.presentation.view.LoginActivity
import br.com.eldatec.profile.presentation.view.ProfileActivity
import br.com.eldatec.search.presentation.view.SearchActivity
import br.com.eldatec.trips.presentation.view.BookingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.AndroidEntryPoint
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.jetbrains.anko.startActivity
import timber.log.Timber
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.messaging.MessagingActivity

/**
 * Hilt generates Hilt_DashboardActivity with BaseActivity as its superclass, so the loader and
 * empty-state methods come from there.
 */
@AndroidEntryPoint(BaseActivity::class)
class DashboardActivity : Hilt_DashboardActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var sharedPref: SharedPref
    /**
     * True while the home tab is shown; onBackPressed reads it.
     */
    var onHome: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_activity)
        sharedPref = SharedPref(this)
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(this)

        // Runs on every onCreate while the stored notifications flag is true.
        if (sharedPref.getBoolean("notifications")) {
            subscribeTopics()
        }

        // Shown on each launch until the ok button stores sawTerms. setCancelable(false) keeps
        // back presses and outside taps from closing it, and the privacy button leaves it open.
        if (!sharedPref.getBoolean("sawTerms")) {
            val dialogBuilder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView = inflater.inflate(R.layout.permissions_alert, null)
            dialogBuilder.setView(dialogView)
            val ok = dialogView.findViewById<Button>(R.id.ok)
            val privacy = dialogView.findViewById<Button>(R.id.privacy)
            val alertDialog = dialogBuilder.create()
            alertDialog.setCancelable(false)

            ok.setOnClickListener {
                sharedPref.put("sawTerms", true)
                alertDialog.dismiss()
            }
            privacy.setOnClickListener {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("googlechrome://navigate?url=" + "https://company.example/privacy-policy.html"))
                if (browserIntent.resolveActivity(packageManager) == null) {
                    browserIntent.data = Uri.parse("https://company.example/privacy-policy.html")
                }
                startActivity(browserIntent)
            }

            alertDialog.show()
        }

        // replace puts a fresh HomeFragment in the frame on each create, including when the
        // activity is recreated.
        home()

        listeners()
        loadPhoto()
        loadHeader()
        initFromDeepLink()

        // getInt returns 0 for a missing key, so page is null only when the intent has no extras.
        // Only the value 10 opens Zendesk messaging, with agent availability turned off.
        val page: Int? = intent?.extras?.getInt("page")
        if (page != null && page == 10) {
            val config = ChatConfiguration
                .builder()
                .withAgentAvailabilityEnabled(false)
                .build()
            MessagingActivity.builder()
                .withEngines(ChatEngine.engine())
                .show(this, config)
        }
    }

    /**
     * One segment, "sugestao" or "sugerir", opens CreateGroupActivity. Otherwise the path is
     * departureId/arrivalId/dateInitial[/dateFinal] and needs at least three segments. Ids that are
     * not numbers start nothing. Example: /12/34/x-y passes ids 12 and 34 and dateInitial x/y.
     */
    private fun initFromDeepLink() {
        if (intent != null && intent.data != null) {
            val uri = intent.data
            val segments = uri?.pathSegments
            if (!segments.isNullOrEmpty()) {
                if (segments.size == 1) {
                    when (segments[0]) {
                        "sugestao", "sugerir" -> {
                            startActivity<CreateGroupActivity>()
                        }
                    }
                } else if (segments.size >= 3) {
                    val departureId = segments[0].toLongOrNull()
                    val arrivalId = segments[1].toLongOrNull()
                    val dateInitial = segments[2]
                    // dateFinal is set only for exactly four segments, with dashes turned to
                    // slashes; with three, or five or more, it is an empty string. For example,
                    // /12/34/x-y/z-w gives dateFinal z/w.
                    val dateFinal = if (segments.size == 4) segments[3].replace("-", "/") else ""
                    if (departureId != null && arrivalId != null && dateInitial != null) {
                        startActivity<SearchActivity>(
                            "departureId" to departureId,
                            "arrivalId" to arrivalId,
                            "dateInitial" to dateInitial.replace("-", "/"),
                            "dateFinal" to dateFinal
                        )
                    }
                }
            }
        }
    }

    fun hideNavigation() {
        findViewById<BottomNavigationView>(R.id.navigation).visibility = View.GONE
    }

    fun showNavigation() {
        findViewById<BottomNavigationView>(R.id.navigation).visibility = View.VISIBLE
    }

    /**
     * Chooses between the profile icon and the login button using isLogged.
     */
    private fun loadHeader() {
        if (isLogged()) {
            findViewById<ImageView>(R.id.profile).visibility = View.VISIBLE
            findViewById<Button>(R.id.initSession).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.initSession).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.profile).visibility = View.GONE
        }
    }

    private fun isLogged(): Boolean {
        val token = sharedPref.getString("TOKEN")
        // Elvis binds tighter than >, so this is (length ?: 0) > 0. A null token gives 0 > 0,
        // which is false, and "ab" gives 2 > 0, which is true.
        return (token?.length ?: 0 > 0)
    }

    /**
     * Passes the stored Firebase uid plus .jpg, the profile view, a CircleTransformation and
     * "users" to PhotoHelper.changePhoto. With no uid, nothing is loaded.
     */
    private fun loadPhoto() {
        val uid = sharedPref.getString("uidFirebase")
        uid?.let {
            PhotoHelper.changePhoto("$it.jpg", findViewById(R.id.profile), CircleTransformation(), "users")
        }
    }

    /**
     * The per-user topic needs a stored uid, while android_updates and general are subscribed in
     * every case; only successful completions are logged.
     */
    private fun subscribeTopics() {
        val uid = sharedPref.getString("uidFirebase")
        uid?.let {
            FirebaseMessaging.getInstance().subscribeToTopic("user-${it}")
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) Timber.i("Subscribed on topic user -> $it")
                    }
        }
        FirebaseMessaging.getInstance().subscribeToTopic("android_updates")
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) Timber.i("Subscribed on topic android_updates")
                }
        FirebaseMessaging.getInstance().subscribeToTopic("general")
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) Timber.i("Subscribed on topic general")
                }
    }

    /**
     * Each header button logs its event to Analytics before starting its activity.
     */
    private fun listeners() {
        findViewById<ImageView>(R.id.profile).setOnClickListener {
            Analytics.log(this, "PROFILE")
            startActivity<ProfileActivity>()
        }
        findViewById<Button>(R.id.initSession).setOnClickListener {
            Analytics.log(this, "INIT_SESSION")
            startActivity<LoginActivity>()
        }
    }

    /**
     * Always returns false, so the bar does not mark the item itself. Each branch checks its item
     * by menu position instead, which assumes the menu order home, trips, help.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionHome -> {
                Analytics.log(this, "HOME_TAB")
                findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(0).isChecked = true
                onHome = true
                home()
            }
            R.id.actionTrips -> {
                Analytics.log(this, "TRIPS_TAB")
                onHome = false
                findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(1).isChecked = true
                // Logged-out users who select trips are sent to login and this activity finishes,
                // so the bookings fragment is not shown to them.
                if (!isLogged()) {
                    startActivity<LoginActivity>()
                    finish()
                    return false
                }
                trips()
            }
            R.id.actionHelp -> {
                Analytics.log(this, "HELP_TAB")
                onHome = false
                findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(2).isChecked = true
                help()
            }
        }
        return false
    }

    /**
     * Each tab builds a new fragment and replaces whatever is in R.id.frame without a back stack
     * entry, so back does not return to a previous tab.
     */
    private fun home() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
        val homeFragment = HomeFragment()
        fragmentTransaction.replace(R.id.frame, homeFragment)
        fragmentTransaction.commit()
    }

    private fun help() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
        val helpFragment = HelpFragment()
        fragmentTransaction.replace(R.id.frame, helpFragment)
        fragmentTransaction.commit()
    }

    /**
     * Unlike home and help, this leaves the logo's visibility unchanged.
     */
    private fun trips() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val bookingsFragment = BookingsFragment()
        fragmentTransaction.replace(R.id.frame, bookingsFragment)
        fragmentTransaction.commit()
    }

    /**
     * Clicking the item view with id itemId runs onNavigationItemSelected just as a user tap would.
     * itemId must be the id of an item in the bar.
     */
    fun selectBottomBarItem(itemId: Int): Boolean {
        return findViewById<BottomNavigationView>(R.id.navigation).findViewById<View>(itemId).performClick()
    }

    /**
     * Every touch, of any kind, first hides the keyboard for the root layout and is then
     * dispatched as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeyboardHelper.hide(findViewById<ConstraintLayout>(R.id.layout))
        return super.dispatchTouchEvent(ev)
    }

    /**
     * On the home tab, back sends the task to the background and then ends the process outright;
     * on other tabs the default back handling runs.
     */
    override fun onBackPressed() {
        if (onHome) {
            moveTaskToBack(true)
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(1)
        } else
            super.onBackPressed()
    }

    /**
     * Wraps the context with ViewPump before it is attached, as BaseActivity does.
     */
    override fun attachBaseContext(newBase: Context?) {
        newBase?.let {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(it))
        }
    }
}
