/*
 * Holds one ticket's trip, seat and vehicle data for display, and builds a Portuguese seat label
 * and an image file name from it.
 */
package br.com.eldatec.trips.presentation.view.mapper

data class TicketMapped(
    var id: Long,
    var passengerId: Long,
    var departureDate: String,
    var arrivalDate: String,
    var departureHour: String,
    var arrivalHour: String,
    var departureAddress: String,
    var arrivalAddress: String,
    var departureAddressName: String,
    var arrivalAddressName: String,
    var locator: String? = "",
    var seat: String,
    val back: String,
    var decker: String,
    var lat: Double,
    var lng: Double,
    var code: String,
    var name: String,
    var departureCity: String,
    var arrivalCity: String,
    var plate: String,
    var imageId: Long? = 0
){
    fun seatFormat(): String {
        // Seat "0" means none was chosen, so the decker is left out; seat "12" with decker "2"
        // gives "Assento: 12, andar 2".
        if (seat == "0") {
            return "Assento não selecionado"
        }
        return "Assento: $seat, andar $decker"
    }

    /**
     * The default id 0 gives "0.jpeg", and a null id gives "null.jpeg".
     */
    fun getImage() = "${imageId}.jpeg"
}
