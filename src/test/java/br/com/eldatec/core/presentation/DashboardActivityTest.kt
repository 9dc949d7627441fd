/*
 * Launches DashboardActivity under Robolectric, either plain or with a VIEW link, and checks its
 * first screen and its deep-link routing. launch runs the whole start-up and then drains the main
 * looper. As a result, the terms dialog and any activity started from the link are already
 * recorded when it returns. The terms test launches twice to show that accepted terms are
 * remembered in shared preferences.
 */
package br.com.eldatec.core.presentation

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import br.com.eldatec.Backend
import br.com.eldatec.R
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.creategroup.presentation.view.CreateGroupActivity
import br.com.eldatec.home.presentation.view.HomeFragment
import br.com.eldatec.search.presentation.view.SearchActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    @Before
    fun backend() {
        // Only evaluating the property matters; the value is discarded.
        Backend.url
    }

    private fun launch(link: String? = null): DashboardActivity {
        // A null link leaves the VIEW intent without data.
        val intent = Intent(Intent.ACTION_VIEW, link?.let { Uri.parse(it) })
        intent.setClassName("br.com.eldatec", DashboardActivity::class.java.name)
        val activity = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        // Runs the work posted during start-up before any assertion reads the screen.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun opensOnHomeWithBottomBarTermsAndStartSession() {
        val activity = launch()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        // The bottom bar holds exactly home, trips and help, in that order, and home starts
        // checked.
        assertEquals(listOf(R.id.actionHome, R.id.actionTrips, R.id.actionHelp), (0 until navigation.menu.size()).map { navigation.menu.getItem(it).itemId })
        assertTrue(navigation.menu.getItem(0).isChecked)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frame) is HomeFragment)
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.initSession).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.profile).visibility)

        val terms = ShadowDialog.getLatestDialog()
        assertTrue(terms.isShowing)
        // Accepting the terms closes the dialog and stores the sawTerms flag.
        terms.findViewById<Button>(R.id.ok).performClick()
        assertFalse(terms.isShowing)
        assertTrue(SharedPref(activity).getBoolean("sawTerms"))

        // With the recorded dialogs cleared, a second launch shows none because the flag is
        // already set.
        ShadowDialog.reset()
        launch()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun deepLinksOpenGroupSuggestionAndSearch() {
        val suggestion = shadowOf(launch("https://company.example/sugestao")).nextStartedActivity
        assertEquals(CreateGroupActivity::class.java.name, suggestion.component?.className)

        // A link holding a departure id, an arrival id and two dd-mm-yy dates opens the search.
        // The dashes become slashes, so "05-01-27" arrives as "05/01/27".
        val search = shadowOf(launch("https://company.example/12/34/05-01-27/09-01-27")).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component?.className)
        assertEquals(12L, search.getLongExtra("departureId", 0))
        assertEquals(34L, search.getLongExtra("arrivalId", 0))
        assertEquals("05/01/27", search.getStringExtra("dateInitial"))
        assertEquals("09/01/27", search.getStringExtra("dateFinal"))

        // A link with only two ids, or with a non-numeric first id, starts nothing.
        assertNull(shadowOf(launch("https://company.example/12/34")).nextStartedActivity)
        assertNull(shadowOf(launch("https://company.example/sp/34/05-01-27")).nextStartedActivity)
    }
}
