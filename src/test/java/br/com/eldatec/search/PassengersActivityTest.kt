/*
 * Checks the passengers screen a trip list opens. It covers listing, alerts, selecting, deleting,
 * the logout on an expired token, and continuing to seat choice. Fresh accounts get passengers
 * straight from the backend through addPassenger with their token, so the list contents are known.
 * The default user's data is used where an existing booking is needed. open starts the screen with
 * trip ids the way the trip lists do. rows, row and dialog read what it shows.
 */
package br.com.eldatec.search

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.backendPost
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.Passenger
import br.com.eldatec.launch
import br.com.eldatec.logIn
import br.com.eldatec.login.presentation.view.LoginActivity
import br.com.eldatec.newAccount
import br.com.eldatec.search.presentation.view.PassengersActivity
import br.com.eldatec.search.presentation.view.SeatActivity
import br.com.eldatec.snackbar
import br.com.eldatec.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PassengersActivityTest {

    /** The passengers screen as the trip lists open it. */
    private fun open(going: Long = 1_002_200L, back: Long = 0L) =
        launch(PassengersActivity::class.java, Intent().putExtra("tripGoingId", going).putExtra("tripReturnId", back))

    /**
     * Only rows the recycler has laid out are children.
     */
    private fun rows(screen: PassengersActivity) = screen.findViewById<RecyclerView>(R.id.recycler).children.toList()

    /**
     * first() fails if no row shows that name.
     */
    private fun row(screen: PassengersActivity, name: String) =
        rows(screen).first { it.findViewById<TextView>(R.id.name).text == name }

    /**
     * Every passenger added this way has the same RG number and issuer, an empty CPF and phone,
     * and a zero birthdate.
     */
    private fun addPassenger(token: String, name: String) = backendPost("passengers",
        """{"name": "$name", "idType": "RG", "idNumber": "12.345.678-9", "idIssuer": "SSP/SP", "cpf": "", "birthdate": 0, "cellphone": ""}""", token)

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun listsPassengersAndAlertsTogglesAndDeletesAfterAsking() {
        // A fresh account holds only the two passengers added here, so the list has exactly two.
        val (email, token) = newAccount()
        addPassenger(token, "Ana Lima")
        addPassenger(token, "Bruno Lima")
        shadowOf(logIn(email)).clearNextStartedActivities()
        val screen = open()
        val alerts = screen.findViewById<RecyclerView>(R.id.alertsRecycler)
        waitUntil { rows(screen).size == 2 && alerts.childCount == 2 }
        assertEquals(listOf("Ana Lima", "Bruno Lima"), rows(screen).map { it.findViewById<TextView>(R.id.name).text.toString() })
        // The document line joins the type and the number.
        assertEquals("RG 12.345.678-9", row(screen, "Ana Lima").findViewById<TextView>(R.id.rg).text.toString())
        assertTrue(screen.findViewById<View>(R.id.alertsTitle).isShown)
        assertEquals("- Leve um documento oficial com foto do passageiro no embarque.",
            alerts.getChildAt(1).findViewById<TextView>(R.id.titleSeat).text.toString())

        row(screen, "Ana Lima").performClick()
        waitUntil { row(screen, "Ana Lima").findViewById<CheckBox>(R.id.checked).isChecked }
        // A second tap on the same row clears its check.
        row(screen, "Ana Lima").performClick()
        waitUntil { !row(screen, "Ana Lima").findViewById<CheckBox>(R.id.checked).isChecked }

        row(screen, "Bruno Lima").findViewById<Button>(R.id.delete).performClick()
        // The question is the dialog's title, not its message.
        assertEquals("Deseja realmente excluir o passageiro?", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { rows(screen).size == 1 }
        // Deleting after yes drops the row and confirms in a snackbar.
        assertEquals("Passageiro excluído", snackbar(screen))
        assertEquals("Ana Lima", rows(screen)[0].findViewById<TextView>(R.id.name).text)
    }

    @Test
    fun expiredLoginLogsOut() {
        shadowOf(logIn()).clearNextStartedActivities()
        val prefs = SharedPref(RuntimeEnvironment.getApplication())
        // The stored token is replaced by one the backend will refuse.
        prefs.put("TOKEN", "token-vencido")
        val screen = open()
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertEquals("Dados removidos com sucesso!", ShadowToast.getTextOfLatestToast())
        // The forced logout also empties the stored token.
        assertEquals("", prefs.getString("TOKEN"))
    }

    @Test
    fun deleteWaitsForYesAndIsRefusedForAPassengerOnABooking() {
        shadowOf(logIn()).clearNextStartedActivities()
        val screen = open()
        // The default user has this passenger on a booking, which is why deleting is refused
        // further on.
        waitUntil { rows(screen).any { it.findViewById<TextView>(R.id.name).text == "Pedro Souza" } }
        val count = rows(screen).size
        row(screen, "Pedro Souza").findViewById<Button>(R.id.delete).performClick()
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // No keeps the dialog from deleting and closes it.
        waitUntil { !dialog().isShowing }

        row(screen, "Pedro Souza").findViewById<Button>(R.id.delete).performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { snackbar(screen) == "Não foi possível excluir: o passageiro já está em uma reserva" }
        // The refused delete leaves the list as it was.
        assertEquals(count, rows(screen).size)
    }

    @Test
    fun continueAsksForAPhoneThenOpensSeatsWithTheSelectedPassengers() {
        // An account with no cellphone makes continuing ask for a phone first.
        val (email, token) = newAccount(cellphone = "")
        addPassenger(token, "Carla Dias")
        shadowOf(logIn(email)).clearNextStartedActivities()
        // Both a going and a return trip are given; the seat screen must receive both.
        val screen = open(going = 1_022_000L, back = 2_022_020L)
        waitUntil { rows(screen).size == 1 }
        row(screen, "Carla Dias").performClick()
        screen.findViewById<Button>(R.id.pay).performClick()

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val phone = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.phone)
        phone.setText("11912345678")
        // The phone mask formats the typed digits.
        assertEquals("(11)91234-5678", phone.text.toString())
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirm).performClick()

        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val seats = shadowOf(screen).nextStartedActivity
        assertEquals(SeatActivity::class.java.name, seats.component?.className)
        assertEquals(1_022_000L, seats.getLongExtra("tripGoingId", 0))
        assertEquals(2_022_020L, seats.getLongExtra("tripReturnId", 0))
        // Only the selected passengers are passed on.
        assertEquals(listOf("Carla Dias"), seats.getParcelableArrayListExtra<Passenger>("passengers")!!.map { it.name })

        // The phone is held by the backend now: continuing again asks for none.
        ShadowDialog.reset()
        screen.findViewById<Button>(R.id.pay).performClick()
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun continueRefusesNoPassengerAndAnEmptyPhone() {
        shadowOf(logIn()).clearNextStartedActivities()
        val screen = open()
        waitUntil { rows(screen).isNotEmpty() }
        screen.findViewById<Button>(R.id.pay).performClick()
        waitUntil { snackbar(screen) == "Selecione ao menos um passageiro" }
        // With nothing selected, no activity is started.
        assertNull(shadowOf(screen).peekNextStartedActivity())

        // A second account without a phone gets the phone dialog.
        val (email, _) = newAccount(cellphone = "")
        shadowOf(logIn(email)).clearNextStartedActivities()
        val other = open()
        other.findViewById<Button>(R.id.pay).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirm).performClick()
        // Confirming with an empty phone is refused with this snackbar.
        waitUntil { snackbar(other) == "Não foi possível salvar o telefone" }
    }
}
