/*
 * Covers adding a passenger, from the passengers list's empty-state button through
 * AddPassengerActivity and back. On the way it checks the document-type switch, the input masks,
 * the save and the result. A second case goes through the form's checks one field at a time until
 * only the backend's refusal is left. field, hint and fill reach the form's inputs by id, so both
 * cases fill the same views.
 */
package br.com.eldatec.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import br.com.eldatec.R
import br.com.eldatec.core.domain.Passenger
import br.com.eldatec.launch
import br.com.eldatec.logIn
import br.com.eldatec.newAccount
import br.com.eldatec.search.presentation.view.AddPassengerActivity
import br.com.eldatec.search.presentation.view.PassengersActivity
import br.com.eldatec.snackbar
import br.com.eldatec.waitUntil
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PassengerAddTest {

    /**
     * !! fails if the layout holds no edit text.
     */
    private fun field(screen: Activity, id: Int) = screen.findViewById<TextInputLayout>(id).editText!!

    /**
     * The document field's hint follows the chosen document type.
     */
    private fun hint(screen: Activity) = screen.findViewById<TextInputLayout>(R.id.rg).hint.toString()

    private fun fill(screen: Activity, name: String, number: String, issuer: String, cpf: String, birth: String) {
        field(screen, R.id.fullname).setText(name)
        field(screen, R.id.rg).setText(number)
        field(screen, R.id.issuer).setText(issuer)
        field(screen, R.id.cpf).setText(cpf)
        // The birth field is a plain EditText, not wrapped in a TextInputLayout.
        screen.findViewById<EditText>(R.id.birth).setText(birth)
    }

    @Test
    fun addsAPassengerWithMasksAndItComesBackSelected() {
        // A fresh account has no passengers, so the empty-state button is what shows.
        val (email, _) = newAccount()
        // Clears whatever logging in started, so only this case's starts are read.
        shadowOf(logIn(email)).clearNextStartedActivities()
        val list = launch(PassengersActivity::class.java, Intent().putExtra("tripGoingId", 1_002_200L))
        val none = list.findViewById<Button>(R.id.noContentPassenger)
        waitUntil { none.isShown }
        none.performClick()
        val started = shadowOf(list).nextStartedActivityForResult
        // The form is opened for a result under the list's own request code.
        assertEquals(PassengersActivity.REQUEST_PASSENGER, started.requestCode)

        val add = launch(AddPassengerActivity::class.java, started.intent)
        assertEquals("RG", hint(add))
        add.findViewById<View>(R.id.certB).performClick()
        assertEquals("Certidão de nascimento", hint(add))
        add.findViewById<View>(R.id.passB).performClick()
        assertEquals("Passaporte", hint(add))
        // Digits are typed raw; the masks add the punctuation checked below.
        fill(add, "Ana Paula Teste", "FX123456", "PF", "52998224725", "01021990")
        field(add, R.id.phone).setText("11912345678")
        assertEquals("529.982.247-25", field(add, R.id.cpf).text.toString())
        assertEquals("01/02/1990", add.findViewById<EditText>(R.id.birth).text.toString())
        assertEquals("(11)91234-5678", field(add, R.id.phone).text.toString())
        add.findViewById<Button>(R.id.save).performClick()

        // Saving waits on the backend, so the screen finishes later.
        waitUntil { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val result = shadowOf(add).resultIntent
        val saved = result.getParcelableExtra<Passenger>(AddPassengerActivity.PASSENGER)!!
        assertTrue(saved.id > 0)
        // A passport is stored with type P, and the birth date comes back as a number.
        assertEquals("P" to 633830400000L, saved.idType to saved.birthdate)

        // The result is handed to the list by hand, matched by the request intent.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { recycler.childCount == 1 }
        assertEquals("Ana Paula Teste", recycler.getChildAt(0).findViewById<TextView>(R.id.name).text)
        assertTrue(recycler.getChildAt(0).findViewById<CheckBox>(R.id.checked).isChecked)
        // Once a passenger exists, the empty-state button is gone.
        assertFalse(none.isShown)
    }

    @Test
    fun refusesEachFieldTheFormChecksAndAPassengerTheBackendRefuses() {
        logIn()
        val add = launch(AddPassengerActivity::class.java)
        val save = add.findViewById<Button>(R.id.save)
        // Taps save and waits for the given snackbar text. Each fill that follows fixes only the
        // field named in the last message.
        fun refused(message: String) {
            save.performClick()
            waitUntil { snackbar(add) == message }
        }
        fill(add, "Ana", "", "", "", "")
        // A single-word name is refused.
        refused("Nome obrigatório")
        fill(add, "Ana Lima", "", "", "", "")
        refused("CPF obrigatório")
        add.findViewById<View>(R.id.certB).performClick()
        // Under the birth certificate type the CPF is no longer asked for, and the document number
        // is.
        refused("Número do documento obrigatório")
        fill(add, "Ana Lima", "123456", "", "", "")
        refused("Órgão emissor obrigatório")
        fill(add, "Ana Lima", "123456", "Cartório", "", "32012015")
        // A day of 32 is refused as invalid.
        refused("Data inválida")
        fill(add, "Ana Lima", "123456", "Cartório", "", "0102")
        // A date too short to be complete counts as missing.
        refused("Data de nascimento obrigatória")
        fill(add, "Ana Lima", "123456", "Cartório", "", "01132015")
        // A month of 13 is refused as invalid.
        refused("Data inválida")

        fill(add, "Ana Lima", "123456", "Cartório", "111.111.111-11", "01012015")
        // Here the form's checks pass and the backend refuses the passenger, so the screen stays
        // open.
        refused("Não foi possível salvar, tente novamente")
        assertFalse(add.isFinishing)
    }
}
