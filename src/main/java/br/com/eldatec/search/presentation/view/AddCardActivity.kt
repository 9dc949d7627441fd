/*
 * Collects a new credit card with the holder's CPF, phone and billing address, or shows a card
 * already stored, and returns the choice to the calling screen as an activity result. onCreate
 * wires the buttons, the view-model observers and the input masks, then asks the view model for a
 * stored card. If one arrives, loadCard hides the inputs and sets newCard to false; clearCard
 * switches back to the editable form. On confirm, setCardResult either runs prepareData and
 * getPaymentData to fill payData, cpfData, phoneData and bookingAddress and packs them into the
 * result, or returns only the stored payment id. Text watchers copy the typed number and name into
 * an on-screen card preview.
 */
package br.com.eldatec.search.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MotionEvent
import android.view.View

import androidx.activity.viewModels

import br.com.concrete.canarinho.watcher.MascaraNumericaTextWatcher
import br.com.eldatec.R
import br.com.eldatec.core.common.Analytics
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.KeyboardHelper
import br.com.eldatec.core.domain.Payment
import br.com.eldatec.core.domain.booking.BookingAddress
import br.com.eldatec.core.presentation.BaseActivity
import br.com.eldatec.search.presentation.viewmodel.AddCardViewModel

import com.google.android.material.snackbar.Snackbar
import com.twinkle94.monthyearpicker.picker.YearMonthPickerDialog

import dagger.hilt.android.AndroidEntryPoint

import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.add_card_activity.*

import org.jetbrains.anko.sdk27.coroutines.textChangedListener

import timber.log.Timber

/**
 * Hilt generates the Hilt_AddCardActivity superclass, and the annotation argument makes it extend
 * BaseActivity.
 */
@AndroidEntryPoint(BaseActivity::class)
class AddCardActivity : Hilt_AddCardActivity() {
    private val viewModel: AddCardViewModel by viewModels()
    /**
     * Decides which extras setCardResult sends. Starts true, loadCard sets it to false and
     * clearCard sets it back to true.
     */
    private var newCard = true
    /**
     * Assigned only in loadCard, the same place that sets newCard to false, so setCardResult reads
     * it only after it has been set.
     */
    lateinit var payment: Payment

    /**
     * Set by prepareData to the colon-joined string built in getPaymentData.
     */
    var payData = ""
    var cpfData = ""
    var phoneData = ""
    /**
     * Assigned only in the success branch of getPaymentData. setCardResult reaches putParcelable
     * only after prepareData has returned true, which requires that branch.
     */
    lateinit var bookingAddress: BookingAddress

    companion object {
        const val IS_NEW_PAYMENT = "isNewPayment"

        /**
         * Compared by verifyBrand with the first digit of the typed card number.
         */
        const val MASTER_CARD = 5
        const val VISA = 4

        const val IUGU_ID = "iuguId"
        const val BOOKING_ADDRESS = "bookingAddress"
        /**
         * CPF and CPF_DATA hold the same key string, so both putString calls in setCardResult
         * write the same entry.
         */
        const val CPF = "cpfData"
        const val PHONE_DATA = "phoneData"
        const val PAY_DATA = "payData"
        const val CPF_DATA = "cpfData"
        const val SAVE_CARD = "saveCard"
        const val LAST_NUMBERS = "lastNumbers"
    }

    /**
     * The card lookup is started last, after the observers that receive its result are registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_card_activity)
        setSupportActionBar(toolbarPay)
        toolbarPay.setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.title = ""

        listeners()
        observers()
        cardWatcher()
        nameWatcher()

        // The masks insert punctuation as the user types. prepareData strips it from the CPF, but
        // the phone and CEP values are passed on as formatted.
        cpf.editText?.addTextChangedListener(MascaraNumericaTextWatcher("###.###.###-##"))
        zipcode.editText?.addTextChangedListener(MascaraNumericaTextWatcher("#####-###"))
        phone.editText?.addTextChangedListener(MascaraNumericaTextWatcher("(##)#####-####"))

        viewModel.getCard(this)
    }

    private fun listeners() {
        changeCard.setOnClickListener {
            Analytics.log(this, "RESET_CARD")
            clearCard()
        }
        confirm.setOnClickListener {
            Analytics.log(this, "SAVE_CARD")
            setCardResult()
        }
    }

    /**
     * Empties the preview and the card inputs and makes visible again the inputs that loadCard
     * hid, so confirm builds a new card from the form.
     */
    private fun clearCard() {
        newCard = true
        nameCard.text = ""
        editNameCard.editText?.text = Editable.Factory.getInstance().newEditable("")
        numberCard.text = ""
        editNumberCard.editText?.text = Editable.Factory.getInstance().newEditable("")
        date.text = ""
        editValidCard.editText?.text = Editable.Factory.getInstance().newEditable("")

        editValidCard.visibility = View.VISIBLE
        editNameCard.visibility = View.VISIBLE
        editNumberCard.visibility = View.VISIBLE
        editCvvCard.visibility = View.VISIBLE
        cpf.visibility = View.VISIBLE

        // Restores the "save" label that loadCard replaced with "Voltar".
        confirm.text = "Salvar"
    }

    /**
     * If validation fails, it returns without setting a result or finishing, so the activity stays
     * open with the error snackbar showing. IS_NEW_PAYMENT is always set, so the caller can tell
     * which group of extras is present.
     */
    private fun setCardResult() {
        val intent = Intent()
        val bundle = Bundle()
        if (newCard) {
            if (!prepareData()) return
            bundle.apply {
                putString(CPF, cpfData)
                putString(PHONE_DATA, phoneData)
                putString(PAY_DATA, payData)
                putBoolean(SAVE_CARD, saveCard.isChecked)
                putString(LAST_NUMBERS, lastNumber.text.toString())
                putString(CPF_DATA, cpfData)
                putParcelable(BOOKING_ADDRESS, bookingAddress)
            }
        } else {
            // A stored card is identified only by its payment id under IUGU_ID.
            bundle.putString(IUGU_ID, payment.id)
        }
        bundle.putBoolean(IS_NEW_PAYMENT, newCard)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Returns true only when getPaymentData succeeds and the CPF is non-empty. For example,
     * "123.456.789-09" is stored in cpfData as "12345678909".
     */
    private fun prepareData(): Boolean {
        payData = getPaymentData() ?: return false

        val cpfText = cpf.editText?.text.toString()
        if (cpfText.isEmpty()) {
            Snackbar.make(layout, "CPF é obrigatório", Snackbar.LENGTH_SHORT).show()
            return false
        } else {
            cpfData = cpfText.replace(".", "").replace("-", "")
        }

        if (payData.isEmpty()) {
            Snackbar.make(layout, "Preencha todos os campos para continuar", Snackbar.LENGTH_SHORT)
                .show()
            return false
        }
        return true
    }

    // Returns "NAME:number:MM:20YY:cvv", or null after showing the first validation error
    private fun getPaymentData(): String? {
        // Each field is read as plain text, and the checks below report only the first problem
        // they find.
        val name = editNameCard.editText?.text.toString()
        val cardNumber = editNumberCard.editText?.text.toString()
        val date = editValidCard.editText?.text.toString()
        val cvv = editCvvCard.editText?.text.toString()
        val cpf = cpf.editText?.text.toString()
        val zipcode = zipcode.editText?.text.toString()
        val address = address.editText?.text.toString()
        val streetNumber = number.editText?.text.toString()
        val neighbor = neighbor.editText?.text.toString()
        val city = city.editText?.text.toString()
        val uf = uf.editText?.text.toString()
        val phone = phone.editText?.text.toString()

        if (name.isEmpty()) {
            Snackbar.make(layout, "Nome no cartão é obrigatório", Snackbar.LENGTH_SHORT).show()
            return null
        } else if (cardNumber.isEmpty()) {
            Snackbar.make(layout, "Número do cartão é obrigatório", Snackbar.LENGTH_SHORT).show()
            return null
        } else if (date.length >= 5) {
            val dateDivided = date.split("/")
            val isMonthValid = DateHelper.isMonthValid(dateDivided[0].toInt())
            val yearValid = DateHelper.isYearValid("20${dateDivided[1]}".toInt())
            when {
                // A year result of 2 always rejects the card, while a result of 1 rejects it only
                // when the month check fails.
                yearValid == 2 -> {
                    Snackbar.make(layout, "Cartão vencido", Snackbar.LENGTH_SHORT).show()
                    return null
                }
                yearValid == 1 && !isMonthValid -> {
                    Snackbar.make(layout, "Cartão vencido", Snackbar.LENGTH_SHORT).show()
                    return null
                }
                cvv.isEmpty() -> {
                    Snackbar.make(
                        layout,
                        "Código de segurança é obrigatório",
                        Snackbar.LENGTH_SHORT
                    ).show()
                    return null
                }
                name.isEmpty() -> {
                    Snackbar.make(layout, "Nome no cartão é obrigatório", Snackbar.LENGTH_SHORT)
                        .show()
                    return null
                }
                cpf.isEmpty() -> {
                    Snackbar.make(layout, "CPF é obrigatório", Snackbar.LENGTH_SHORT).show()
                    return null
                }
                phone.isEmpty() -> {
                    Snackbar.make(layout, "Telefone é obrigatório", Snackbar.LENGTH_SHORT).show()
                    return null
                }
                zipcode.isEmpty() -> {
                    Snackbar.make(layout, "CEP é obrigatório", Snackbar.LENGTH_SHORT).show()
                    return null
                }
                address.isEmpty() -> {
                    Snackbar.make(layout, "Endereço é obrigatório", Snackbar.LENGTH_SHORT).show()
                    return null
                }
                streetNumber.isEmpty() -> {
                    Snackbar.make(layout, "Número é obrigatório", Snackbar.LENGTH_SHORT).show()
                    return null
                }
                neighbor.isEmpty() -> {
                    Snackbar.make(layout, "Bairro é obrigatório", Snackbar.LENGTH_SHORT).show()
                    return null
                }
                city.isEmpty() -> {
                    Snackbar.make(layout, "Cidade é obrigatória", Snackbar.LENGTH_SHORT).show()
                    return null
                }
                uf.isEmpty() -> {
                    Snackbar.make(layout, "Estado é obrigatório", Snackbar.LENGTH_SHORT).show()
                    return null
                }
                else -> {
                    // phoneData and bookingAddress change only here, when every check has passed.
                    phoneData = phone
                    bookingAddress = BookingAddress(
                        state = uf,
                        city = city,
                        street = address,
                        number = streetNumber,
                        zipCode = zipcode,
                        neighborhood = neighbor
                    )
                    // For example, name "Ana Silva", number "5555 4444 3333 2222", date "07/27"
                    // and cvv "123" give "ANA SILVA:5555444433332222:07:2027:123".
                    return name.uppercase(Locale.getDefault()) + ":${cardNumber.replace(" ", "")}" +
                            ":${date.substring(0, 2)}:20${
                                date.substring(
                                    3,
                                    5
                                )
                            }:$cvv"
                }
            }
        } else {
            Snackbar.make(layout, "Validade obrigatória", Snackbar.LENGTH_SHORT).show()
            return null
        }
    }

    private fun observers() {
        // Both results hide the loader. A null card leaves the form in new-card mode.
        viewModel.cardLoaded.observe(this) {
            hideLoader()
            if (it != null) loadCard(it)
        }
        // No stored card: the form stays in new-card mode. The loader is hidden in both cases.
        viewModel.cardNoContent.observe(this) {
            hideLoader()
        }
    }

    /**
     * Switches to read-only display. Because newCard is set to false, the "Voltar" button then
     * returns only this payment's id.
     */
    private fun loadCard(payment: Payment) {
        editValidCard.visibility = View.GONE
        editNameCard.visibility = View.GONE
        editNumberCard.visibility = View.GONE
        editCvvCard.visibility = View.GONE
        cpf.visibility = View.GONE

        confirm.text = "Voltar"

        this.payment = payment
        newCard = false
        include11.visibility = View.VISIBLE

        nameCard.text = payment.cardData.holder_name
        numberCard.text = "XXXX XXXX XXXX"
        // Characters 15 to 18 of display_number become the last four digits, so display_number
        // needs at least 19 characters. For example, "XXXX-XXXX-XXXX-1234" gives "1234".
        lastNumber.text = payment.cardData.display_number.subSequence(15, 19)

        // Any brand other than exactly "VISA" shows the Mastercard icon.
        if (payment.cardData.brand == "VISA") {
            showBrand(false)
        } else {
            showBrand(true)
        }

        // The month goes through DateHelper.formatWithZero, and only the last two characters of
        // the year are kept, so "2027" shows as "27".
        date.text = "${
            DateHelper.formatWithZero(
                payment.cardData.month.toInt()
            )
        }/${payment.cardData.year.subSequence(2, 4)}"
    }

    /**
     * The number input uses the four-group mask, while the preview uses only three groups plus the
     * separate lastNumber view.
     */
    private fun cardWatcher() {
        val validMask = MascaraNumericaTextWatcher("##/##")
        editValidCard.editText?.addTextChangedListener(validMask)

        val threeGroupsMask = MascaraNumericaTextWatcher("#### #### ####")
        val fourGroupsMask = MascaraNumericaTextWatcher("#### #### #### ####")

        numberCard.addTextChangedListener(threeGroupsMask)
        lastNumber.addTextChangedListener(MascaraNumericaTextWatcher("####"))
        date.addTextChangedListener(MascaraNumericaTextWatcher("##/##"))

        editNumberCard.editText?.addTextChangedListener(fourGroupsMask)
        // The first character typed sets the brand icon. Once the formatted text reaches 15
        // characters, which is three groups plus three spaces, everything from index 15 goes to
        // lastNumber and the preview keeps its first three groups. For example, "5555 4444 3333
        // 22" gives "22". Shorter text is mirrored to the preview and clears lastNumber.
        editNumberCard.editText?.textChangedListener {
            onTextChanged { text, _, _, _ ->
                text?.let {
                    text.length
                    if (text.toString().length == 1) verifyBrand(text.toString())

                    if (text.toString().length in 15..19) {
                        lastNumber.text =
                            text.toString().substring(15, text.toString().length)
                    } else {
                        numberCard.text = text.toString().uppercase(Locale.getDefault())
                        lastNumber.text = ""
                    }
                }
            }
        }
    }

    /**
     * Mirrors the holder name, uppercased in the default locale, onto the card preview.
     */
    private fun nameWatcher() {
        editNameCard.editText?.textChangedListener {
            beforeTextChanged { _, _, _, _ -> }
            onTextChanged { text, _, _, _ -> text?.let { text.length; nameCard.text = text.toString().uppercase(Locale.getDefault()) } }
        }
    }

    /**
     * Only the first character counts: 5 shows Mastercard, 4 shows Visa, and any other digit makes
     * the icon invisible while keeping its space. A non-digit makes toInt throw, and the catch
     * block only logs the exception.
     */
    internal fun verifyBrand(initialDigit: String) {
        try {
            if (initialDigit.isEmpty()) {
                return
            }

            when (initialDigit.subSequence(0, 1).toString().toInt()) {
                MASTER_CARD -> showBrand(true)
                VISA -> showBrand(false)
                else -> brand.visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun showBrand(master: Boolean) {
        if (master) {
            brand.setBackgroundResource(R.drawable.ic_master)
        } else {
            brand.setBackgroundResource(R.drawable.ic_visa)
        }
        brand.visibility = View.VISIBLE
    }

    /**
     * The picker's month is treated as zero-based, since it is stored straight into
     * Calendar.MONTH, so one is added before display. The resulting text is also copied into
     * editValidCard, where getPaymentData reads it.
     */
    private fun createDialogWithoutDateField() {
        val calendar = Calendar.getInstance()
        val builder = YearMonthPickerDialog(this) { year, month ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            date.text = "${DateHelper.formatWithZero(month + 1)}${
                year.toString().substring(2, 4)
            }"
            editValidCard.editText?.text =
                Editable.Factory.getInstance().newEditable(date.text.toString())
        }
        builder.show()
    }

    /**
     * Hides the keyboard on every touch, including touches on the input fields, before normal
     * dispatch continues.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeyboardHelper.hide(layout)
        return super.dispatchTouchEvent(ev)
    }
}
