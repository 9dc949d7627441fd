/*
 * Calls the app's models and Retrofit API, built through NetworkModule's providers, against the
 * running backend and Firebase services, the way the screens call them. Each test starts signed
 * out with a newly built IApi. The models report through LiveData holding BaseCommand values, so
 * next waits for a newly posted value and any unwraps a Success payload. register follows the two
 * sign-up steps, Firebase account first and then the app user, and leaves a token and uid in
 * shared preferences for later calls. Tests that need a refusal overwrite the stored token, so the
 * order within a test matters: calls that need a valid token run before the token is replaced.
 */
package br.com.eldatec.backend

import androidx.lifecycle.LiveData
import br.com.eldatec.Backend
import br.com.eldatec.account.presentation.model.outcomming.CustomerOutcomming
import br.com.eldatec.core.api.IApi
import br.com.eldatec.core.api.out.SeatOut
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.di.NetworkModule
import br.com.eldatec.core.domain.City
import br.com.eldatec.core.domain.Customer
import br.com.eldatec.core.domain.Faq
import br.com.eldatec.core.domain.PassengerSeat
import br.com.eldatec.core.domain.Seat
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.core.domain.User
import br.com.eldatec.core.domain.Wallet
import br.com.eldatec.core.domain.booking.Booking
import br.com.eldatec.core.domain.booking.BookingAddress
import br.com.eldatec.core.domain.booking.BookingRequest
import br.com.eldatec.core.domain.booking.PaymentData
import br.com.eldatec.core.exceptions.NoContentException
import br.com.eldatec.core.exceptions.UnauthorizedException
import br.com.eldatec.creategroup.presentation.model.outcomming.PostTripGroup
import br.com.eldatec.login.presentation.viewmodel.LoginViewModel
import br.com.eldatec.search.presentation.model.outcomming.PostPassenger
import br.com.eldatec.waitUntil
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.random.Random
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's models, built as NetworkModule builds them, against the backend stand-in (stubs/server)
 * and the Firebase stand-ins, called as the app calls them.
 */
@RunWith(RobolectricTestRunner::class)
class BackendTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared with the Retrofit built in setUp, so responses are parsed by the same Gson instance.
     */
    private val gson = NetworkModule.providesGson()
    private val pref = SharedPref(app)
    /**
     * Rebuilt before each test.
     */
    private lateinit var api: IApi

    @Before
    fun setUp() {
        // The value is discarded; only the read itself happens here, before any client is built.
        Backend.url
        // Signing out keeps one test's Firebase user from carrying over into the next.
        FirebaseAuth.getInstance().signOut()
        api = NetworkModule.providesIApi(NetworkModule.providesRetrofit(gson, NetworkModule.providesOkHttp()))
    }

    /**
     * Waits until the Task completes, whether it succeeded or failed, and returns the same Task so
     * result or isSuccessful can be read.
     */
    private fun <T> Task<T>.done() = apply { waitUntil { isComplete } }

    /** The next value the model posts (one other than [old] when it must post again). */
    private fun <T> LiveData<T>.next(old: T? = null): T {
        // Compares by identity, so a newly posted value counts even if it equals the old one; with
        // old null, any non-null value qualifies.
        waitUntil { value != null && value !== old }
        return value!!
    }

    /**
     * Throws ClassCastException when the command is not Success, so the test fails showing the
     * actual outcome type.
     */
    private fun BaseCommand.any() = (this as BaseCommand.Success).any

    /**
     * A new model for each call, so LiveData values from earlier calls cannot satisfy next().
     */
    private fun registerModel() = NetworkModule.providesRegisterModel(api, pref, NetworkModule.providesRepository(app))

    /** A new account made as registration makes it: the Firebase account, then the app's user. */
    private fun register(name: String = "Ana Teste"): User {
        val model = registerModel()
        // nanoTime keeps the address unique across runs, so sign-up is not refused as taken.
        val email = "ana${System.nanoTime()}@exemplo.com.br"
        runBlocking { model.createAccountOnFirebase(email, "segredo1") }
        // The Firebase step must finish first because its uid is passed to the app user creation.
        val firebase = model.createdOnFirebase.next().any() as FirebaseUser
        runBlocking { model.createAccountOnApi(email, name, firebase.uid, "(11)91234-5678") }
        return model.createdOnApi.next().any() as User
    }

    /**
     * Builds a new search model for each call and fails unless the first posted value is a Success
     * list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun trips(from: Long, to: Long, date: String) =
        NetworkModule.providesSearchModel(gson).searchTrip(from, to, date).next().any() as List<Trip>

    /**
     * Dates relative to today keep searches in the future.
     */
    private fun day(days: Long) = LocalDate.now().plusDays(days)

    @Test
    fun authSignsInResetsPasswordsAndTakesGoogleCredentialsAsTheAppCallsIt() {
        val login = LoginViewModel(registerModel(), pref)
        login.logIn("maria@exemplo.com.br", "errada")
        // A wrong password posts to unauthorized, not to authorized.
        assertEquals(true, login.unauthorized.next())
        login.logIn("maria@exemplo.com.br", "senha123")
        assertEquals(true, login.authorized.next())
        assertEquals("u-maria-souza", FirebaseAuth.getInstance().currentUser!!.uid)
        // The successful login stored the token this call uses.
        assertEquals("Maria Souza", runBlocking { api.getUser(pref.getString("TOKEN")!!).await() }.body()!!.name)
        login.sendResetPassword("ninguem@exemplo.com.br")
        // Kept so the second reset waits for a newly posted value instead of reading this one
        // again.
        val refused = login.resetSent.next()
        assertEquals(false, refused)
        login.sendResetPassword("maria@exemplo.com.br")
        assertEquals(true, login.resetSent.next(refused))
        FirebaseAuth.getInstance().signOut()
        assertNull(FirebaseAuth.getInstance().currentUser)

        val model = registerModel()
        val email = "gui${System.nanoTime()}@exemplo.com.br"
        model.createAccountFromGoogleOnApi(email, "Gui", "google:$email:Gui")
        assertTrue(model.createdOnApi.next() is BaseCommand.Success)
        // The stored token now belongs to the Google account, so getUser returns its address as
        // userName.
        assertEquals(email, runBlocking { api.getUser(pref.getString("TOKEN")!!).await() }.body()!!.userName)
    }

    @Test
    fun registerModelCreatesTheFirebaseAccountAndTheAppUser() {
        val user = register("Ana Teste")
        assertEquals("Ana Teste", user.name)
        // For this name the coupon is ANATES followed by the user id; for example, id 7 gives
        // ANATES7.
        assertEquals("ANATES${user.id}", user.codeCoupon)
        assertTrue(user.firstTrip)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, user.uidFirebase)
        assertEquals(user.uidFirebase, pref.getString("uidFirebase"))
        // Registration also stores the user in the local repository.
        assertTrue(runBlocking { NetworkModule.providesRepository(app).getUser() }.any { it.id == user.id })
    }

    @Test
    fun registerModelRefusesATakenEmailAndAnUnknownToken() {
        val model = registerModel()
        runBlocking { model.createAccountOnFirebase("maria@exemplo.com.br", "senha123") }
        // An address that is already taken maps to UserAlreadyRegistered rather than to a generic
        // failure.
        assertTrue(model.createdOnFirebase.next() is BaseCommand.UserAlreadyRegistered)
        pref.put("TOKEN", "invalido")
        runBlocking { model.createAccountOnApi("x@exemplo.com.br", "X", "u-x", "") }
        // With an unknown token, creating the user through the API gives BadRequest.
        assertTrue(model.createdOnApi.next() is BaseCommand.BadRequest)
    }

    @Test
    fun accountModelReadsAndSavesTheUserAndTheCustomer() {
        val user = register()
        val model = NetworkModule.providesAccountModel(api, pref)
        assertEquals(user.id, (runBlocking { model.getUser() }.next().any() as User).id)
        // A new user has no customer yet, which the model reports as NoContent.
        assertTrue(runBlocking { model.getCustomer() }.next() is BaseCommand.NoContent)
        val data = CustomerOutcomming("12.345.678-9", "SSP/SP", "529.982.247-25", 631152000000, "11912345678")
        val added = runBlocking { model.addCustomer(data) }.next().any() as Customer
        assertEquals(user.id, added.userId)
        // The customer is returned with the CPF as digits only, without the mask.
        assertEquals("52998224725", added.cpf)
        // The result is only unwrapped, so any outcome other than Success fails the test here.
        runBlocking { model.updateCustomer(added.copy(rg = "98.765.432-1")) }.next().any()
        assertEquals("98.765.432-1", (runBlocking { model.getCustomer() }.next().any() as Customer).rg)
        assertEquals("(21)99999-0000", (runBlocking { model.savePhone("(21)99999-0000") }.next().any() as User).cellphone)
    }

    @Test
    fun accountModelAnswersUnauthorizedNoContentAndRefusals() {
        val model = NetworkModule.providesAccountModel(api, pref)
        pref.put("TOKEN", "invalido")
        assertTrue(runBlocking { model.getUser() }.next() is BaseCommand.Unauthorized)
        // With the same bad token, getUser reports Unauthorized while getCustomer reports
        // BadRequest.
        assertTrue(runBlocking { model.getCustomer() }.next() is BaseCommand.BadRequest)

        // A Firebase account whose app user is not made yet.
        val auth = FirebaseAuth.getInstance().createUserWithEmailAndPassword("bia${System.nanoTime()}@exemplo.com.br", "segredo1")
        // The token of a Firebase-only account passes authentication but has no app user, so
        // getUser gives NoContent.
        pref.put("TOKEN", auth.done().result!!.user!!.getIdToken(false).done().result!!.token!!)
        assertTrue(runBlocking { model.getUser() }.next() is BaseCommand.NoContent)

        val maria = FirebaseAuth.getInstance().signInWithEmailAndPassword("maria@exemplo.com.br", "senha123").done()
        // Passing true forces a fresh ID token for the existing account.
        pref.put("TOKEN", maria.result!!.user!!.getIdToken(true).done().result!!.token!!)
        val data = CustomerOutcomming("1", "SSP/SP", "", 0, "")
        // Incomplete customer data is refused with BadRequest.
        assertTrue(runBlocking { model.addCustomer(data) }.next() is BaseCommand.BadRequest)
        val customer = runBlocking { model.getCustomer() }.next().any() as Customer
        // Updating with this CPF is refused.
        assertTrue(runBlocking { model.updateCustomer(customer.copy(cpf = "123.456.789-00")) }.next() is BaseCommand.BadRequest)
        assertTrue(runBlocking { model.savePhone("") }.next() is BaseCommand.BadRequest)
    }

    @Test
    fun createGroupModelSuggestsAGroupTripThatFirestoreThenHolds() {
        val user = register()
        val model = NetworkModule.providesCreateGroupModel(api, pref)
        // Departure 30 days ahead; the round trip through dd/MM/yy keeps only the day.
        val group = PostTripGroup(1, 12, DateHelper.formatToLong(DateHelper.format(System.currentTimeMillis() + 30 * 86400000L, "dd/MM/yy"), "dd/MM/yy"), 15, "Excursão")
        assertEquals(true, runBlocking { model.add(group) }.next().any())
        val docs = FirebaseFirestore.getInstance().collection("groups").whereEqualTo("userId", user.id).get().done().result!!.documents
        // Firestore returns whole numbers as Long, so the expected pair is 12L and 11L.
        assertEquals(listOf(12L to 11L), docs.map { it.data!!["arrivalCityId"] to it.data!!["statusId"] })

        val soon = group.copy(departDate = System.currentTimeMillis() + 86400000L)
        // Each variant changes one field: 3 seats, a date only one day ahead, or arrival city 1,
        // the same value as the first argument.
        for (refused in listOf(group.copy(seats = 3), soon, group.copy(arrivalCityId = 1))) {
            assertTrue(runBlocking { model.add(refused) }.next() is BaseCommand.BadRequest)
        }
        pref.put("TOKEN", "invalido")
        // With a bad token, adding a group gives BadRequest, not Unauthorized.
        assertTrue(runBlocking { model.add(group) }.next() is BaseCommand.BadRequest)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun seatModelReadsDecksAndSeatMapsAndMovesABookedSeat() {
        val user = register()
        // 20 days ahead, written in the dd/MM/yy form that the search takes.
        val date = day(20).format(DateTimeFormatter.ofPattern("dd/MM/yy"))
        val going = trips(1, 4, date).first()
        val back = trips(4, 1, date).first()
        val model = NetworkModule.providesSeatsModel(api, pref)
        val lower = runBlocking { model.get(going.id, decker = 1) }.next().any() as List<Seat>
        assertTrue(lower.all { it.decker == 1 } && lower.any { it.busy } && lower.any { !it.busy })
        // The flow form returns a Result holding the seat maps for both trips.
        val map = runBlocking { model.get(going.id, back.id).first() }.getOrThrow()
        // The first deck of the depart trip equals the list read for decker 1.
        assertEquals(lower, map.busSeatingMapDepartTripFirstDecker!!.busMapSeats)
        assertNotNull(map.busSeatingMapReturnTripSecondDecker)
        // There is no connection trip, so its map is null.
        assertNull(map.busSeatingMapDepartTripConnectionFirstDecker)
        // Campinas buses have one deck.
        assertTrue(runBlocking { model.get(trips(1, 2, date).first().id, decker = 2) }.next() is BaseCommand.NoContent)

        // A PIX booking of the user holds the first free seat; move it to the last free one.
        val token = pref.getString("TOKEN")!!
        // The passenger is created first because the booking refers to its id.
        val passenger = runBlocking { api.addPassenger(token, PostPassenger("Ana Teste", "RG", "12.345.678-9", "SSP/SP", "", 631152000000, "")).await() }.body()!!
        val pay = PaymentData(billingAddress = BookingAddress(), installments = 1, cpf = "", phone = "", paymentType = "pix")
        val request = BookingRequest(Booking(going.id, 0, longArrayOf(passenger.id), "", false, emptyList()), pay)
        // The code of the first booking segment is the one the seat change refers to.
        val code = runBlocking { api.pay(token, request).await() }.body()!!.booking.bookingSegments[0].bookingCode
        val free = lower.last { !it.busy }
        assertTrue(runBlocking { model.saveSeats(listOf(SeatOut(listOf(PassengerSeat(free.number, 1)), code))) }.next() is BaseCommand.Success)
        val booking = FirebaseFirestore.getInstance().collection("bookings").whereEqualTo("uidFirebase", user.uidFirebase)
            .whereEqualTo("bookingCode", code).get().done().result!!.documents.single().data!!
        // Firestore stores the seat number as Long, so the moved seat is compared as a Long.
        assertEquals(free.number.toLong(), (booking["passengers"] as List<Map<String, Any>>)[0]["seatNumber"])
        val busy = SeatOut(listOf(PassengerSeat(lower.first { it.busy }.number, 1)), code)
        // Moving to an occupied seat is refused.
        assertTrue(runBlocking { model.saveSeats(listOf(busy)) }.next() is BaseCommand.BadRequest)

        pref.put("TOKEN", "invalido")
        assertTrue(runBlocking { model.get(going.id, decker = 1) }.next() is BaseCommand.Unauthorized)
        // The flow form reports the bad token as an UnauthorizedException inside the Result, not
        // as a command.
        assertTrue(runBlocking { model.get(going.id, null).first() }.exceptionOrNull() is UnauthorizedException)
        assertTrue(runBlocking { model.saveSeats(listOf(busy)) }.next() is BaseCommand.Unauthorized)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun tripsQueryKeepsItsFiltersAndItsListenerFiresAgainWhenPartnerTripsArrive() {
        // A random date between 300 and 599 days ahead, so separate runs rarely search the same
        // day.
        val date = day(300 + Random.nextLong(300))
        val typed = date.format(DateTimeFormatter.ofPattern("dd/MM/yy"))
        val found = trips(1, 4, typed)
        // Two trips on the day, at 08:00 and 22:30, in that order.
        assertEquals(listOf("$typed 08:00", "$typed 22:30"), found.map { DateHelper.format(it.etd, "dd/MM/yy HH:mm") })
        assertTrue(found.all { it.departure.cityId == 1L && it.arrival.cityId == 4L })

        // Only a partner runs São Paulo -> Londrina: nothing until the partner search adds its trips.
        val search = NetworkModule.providesSearchModel(gson).searchTrip(1, 10, typed)
        // Kept so the later next(none) waits for a different post.
        val none = search.next()
        assertTrue(none is BaseCommand.NoContent)
        val partner = NetworkModule.providesRemoteRepository(NetworkModule.providesTotalBusIApi(
            NetworkModule.providesRetrofitTotalBus(gson, NetworkModule.providesOkHttp())))
        // LocalDate.toString gives yyyy-MM-dd, the form the partner search accepts.
        val added = runBlocking { partner.searchTrip(1, 10, date.toString()).first() }.getOrThrow().trips
        assertEquals(listOf("totalbus"), added.map { it.partner })
        // After the partner search, the same LiveData posts again and holds exactly the partner
        // trips.
        assertEquals(added.map { it.id }, (search.next(none).any() as List<Trip>).map { it.id })

        assertTrue(runBlocking { partner.searchTrip(1, 4, date.toString()).first() }.exceptionOrNull() is NoContentException)
        val wrongDate = runBlocking { partner.searchTrip(1, 10, typed).first() }.exceptionOrNull()!!
        // The dd/MM/yy form is refused by the partner search with this message.
        assertEquals("Parâmetros inválidos para a busca de viagens parceiras.", wrongDate.message)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun findModelMatchesKeyWordsAvailabilityAndId() {
        val model = NetworkModule.providesFindModel(gson, app)
        // Sorted so the order in which results arrive does not matter.
        fun names(typed: String, group: Boolean) = (model.searchCity(typed, group).next().any() as List<City>).map { it.name }.sorted()
        assertEquals(listOf("São José dos Campos", "São Paulo"), names("são", false))
        // Input without accents still matches accented names.
        assertEquals(listOf("São José dos Campos", "São Paulo"), names("sao", false))
        assertTrue(model.searchCity("ouro", false).next() is BaseCommand.NoContent)
        // A city matched only when group is true appears only in group searches.
        assertEquals(listOf("Ouro Preto"), names("ouro", true))
        val all = (model.getAll().next().any() as List<City>).map { it.name }
        // The full list has 10 cities starting with the two shown and leaves out a city that
        // getCity still finds by id.
        assertEquals(10, all.size)
        assertEquals(listOf("Belo Horizonte", "Campinas"), all.take(2))
        assertFalse("Foz do Iguaçu" in all)
        assertEquals("Foz do Iguaçu", (model.getCity(11).next().any() as City).name)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun helpModelReadsTheSeededFaq() {
        val faq = NetworkModule.providesHelpModel(gson).get().next().any() as List<Faq>
        // The seeded FAQ has six entries.
        assertEquals(6, faq.size)
        assertEquals("Como compro uma passagem?", faq[0].question)
        assertTrue(faq.all { it.answer.isNotEmpty() })
    }

    @Test
    fun walletModelReadsEntriesNewestFirstAndFiresAgainAfterAWrite() {
        val entries = NetworkModule.providesWalletModel(gson).get("u-maria-souza").next().any() as List<*>
        // Entries must already be ordered with the newest date first.
        assertEquals(entries.sortedByDescending { (it as Wallet).date }, entries)
        assertTrue(Wallet(20.0, 1706745600000, "Indicação de amigo") in entries)

        val user = register()
        val wallet = NetworkModule.providesWalletModel(gson).get(user.uidFirebase)
        // A new user has no wallet entries, which is reported as NoContent.
        val empty = wallet.next()
        assertTrue(empty is BaseCommand.NoContent)
        val credit = Wallet(12.5, 1L, "Crédito de teste")
        // A write under users/<uid>/wallet makes the wallet listener post again with the new
        // entry.
        FirebaseFirestore.getInstance().collection("users").document(user.uidFirebase).collection("wallet").add(credit).done()
        assertEquals(listOf(credit), wallet.next(empty).any())
    }

    @Test
    fun storageServesUploadsAndRefusesMissingFilesAsPhotosExpect() {
        val users = FirebaseStorage.getInstance().reference.child("users")
        val name = "upload-${System.nanoTime()}.jpg"
        // Before any upload, the download URL task fails.
        assertFalse(users.child(name).downloadUrl.done().isSuccessful)
        // padrao.jpg is present in the seeded storage.
        assertTrue(users.child("padrao.jpg").downloadUrl.done().isSuccessful)
        val bytes = byteArrayOf(-1, -40, -1, 1, 2, 3)
        assertTrue(users.child(name).putBytes(bytes).done().isSuccessful)
        val url = users.child(name).downloadUrl.done().result.toString()
        // Download URLs point at the backend's address, so they can be fetched with a plain URL.
        assertTrue(url.startsWith(Backend.url))
        // The downloaded bytes must equal the uploaded ones.
        assertArrayEquals(bytes, URL(url).readBytes())
    }
}
