package br.com.eldatec.core.api

import br.com.eldatec.account.presentation.model.outcomming.CustomerOutcomming
import br.com.eldatec.core.api.out.SeatMapResponse
import br.com.eldatec.core.api.out.SeatOut
import br.com.eldatec.core.domain.CouponResponse
import br.com.eldatec.core.domain.Customer
import br.com.eldatec.core.domain.Discount
import br.com.eldatec.core.domain.Passenger
import br.com.eldatec.core.domain.Payment
import br.com.eldatec.core.domain.Phone
import br.com.eldatec.core.domain.Seat
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.core.domain.User
import br.com.eldatec.core.domain.booking.BookingRequest
import br.com.eldatec.core.domain.booking.BookingResponse
import br.com.eldatec.creategroup.presentation.model.outcomming.PostTripGroup
import br.com.eldatec.register.presentation.model.outcomming.UserOutcomming
import br.com.eldatec.search.presentation.model.outcomming.PostPassenger
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Calls to the app's REST backend. Every call sends the Firebase ID token stored under "TOKEN" as
 * the Authorization header and returns a Deferred, so a caller may start it outside a coroutine
 * and await it later.
 */
interface IApi {

    @POST("users")
    fun createAccount(@Header("Authorization") token: String, @Body user: UserOutcomming): Deferred<Response<User>>

    @GET("users/me")
    fun getUser(@Header("Authorization") token: String): Deferred<Response<User>>

    // Answers with the user holding the new cellphone.
    @PUT("users/me/phone")
    fun savePhone(@Header("Authorization") token: String, @Body phone: Phone): Deferred<Response<User>>

    @POST("customers")
    fun addCustomer(@Header("Authorization") token: String, @Body customer: CustomerOutcomming): Deferred<Response<Customer>>

    // 204 when the user has no customer data yet.
    @GET("customers/me")
    fun getCustomer(@Header("Authorization") token: String): Deferred<Response<Customer>>

    @PUT("customers/me")
    fun updateCustomer(@Header("Authorization") token: String, @Body customer: Customer): Deferred<Response<Customer>>

    @POST("groups")
    fun createTripGroup(@Header("Authorization") token: String, @Body group: PostTripGroup): Deferred<Response<Unit>>

    // Seats of one deck (1 or 2) of a trip, each marked busy when taken.
    @GET("trips/{tripId}/seats")
    fun seats(@Header("Authorization") token: String, @Path("tripId") tripId: Long, @Query("decker") decker: Int): Deferred<Response<MutableList<Seat>>>

    // Maps of every leg and deck of the going trip and, when returnTripId is given, of the return
    // trip. A null returnTripId leaves the parameter out.
    @GET("seat-map")
    fun seatMap(@Header("Authorization") token: String, @Query("departTripId") departTripId: Long, @Query("returnTripId") returnTripId: Long?): Deferred<Response<SeatMapResponse>>

    // Reserves the chosen seats for a booking: 400 when a seat is already taken.
    @POST("seats")
    fun addSeat(@Header("Authorization") token: String, @Body seats: List<SeatOut>): Deferred<Response<Unit>>

    // Cancels every booking under the code: 406 while the going or return trip is not confirmed
    // yet; other refusals answer with the reason as plain text.
    @POST("bookings/{code}/cancel")
    fun cancelBooking(@Header("Authorization") token: String, @Path("code") code: String): Deferred<Response<Unit>>

    // Refunds the bookings under the code: 406 answers with the reason as plain text.
    @POST("bookings/{code}/refund")
    fun refundBooking(@Header("Authorization") token: String, @Path("code") code: String): Deferred<Response<Unit>>

    // Passengers the user registered; an empty list when none.
    @GET("passengers")
    fun getPassengers(@Header("Authorization") token: String): Deferred<Response<List<Passenger>>>

    @POST("passengers")
    fun addPassenger(@Header("Authorization") token: String, @Body passenger: PostPassenger): Deferred<Response<Passenger>>

    // 400 when the passenger is already on a booking.
    @DELETE("passengers/{id}")
    fun deletePassenger(@Header("Authorization") token: String, @Path("id") id: Long): Deferred<Response<Unit>>

    // 404 for an unknown trip.
    @GET("trips/{id}")
    fun getTrip(@Header("Authorization") token: String, @Path("id") id: Long): Deferred<Response<Trip>>

    // A partner trip by its key (Trip.dateTotalbus).
    @GET("trips/key/{key}")
    fun getTripTotalBus(@Header("Authorization") token: String, @Path("key") key: String): Deferred<Response<Trip>>

    // First-trip discount of the user for these trips (returnTripId 0 = one way); 204 when none.
    @GET("discounts/first-trip")
    fun checkMyDiscount(@Header("Authorization") token: String, @Query("departTripId") departTripId: Long, @Query("returnTripId") returnTripId: Long, @Query("passengers") passengers: Int): Deferred<Response<Discount>>

    // A refused coupon answers 400 with {"erro": reason}.
    @GET("coupons/{code}")
    fun checkCoupon(@Header("Authorization") token: String, @Path("code") code: String, @Query("departTripId") departTripId: Long, @Query("returnTripId") returnTripId: Long): Deferred<Response<CouponResponse>>

    // Saved cards of the user; an empty list when none.
    @GET("users/{uid}/cards")
    fun getCards(@Header("Authorization") token: String, @Path("uid") uid: String): Deferred<Response<List<Payment>>>

    // Books and pays; a refused payment answers with BookingResponse.error set.
    @POST("bookings")
    fun pay(@Header("Authorization") token: String, @Body request: BookingRequest): Deferred<Response<BookingResponse>>
}
