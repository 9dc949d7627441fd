/*
 * Home screen view model that loads remote settings, the user's last bought trip and trip sales,
 * and publishes them through LiveData fields for the view to observe. It also stores searched
 * cities and recent searches. Most loads launch in viewModelScope, read the first stored user from
 * the repository, then observe a LiveData from the home model with the caller's LifecycleOwner.
 * Sales use the departure city of the first recent search, and fall back to general sales when
 * there is no user, no recent search or no Success result.
 */
package br.com.eldatec.home.presentation.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.domain.City
import br.com.eldatec.core.domain.CityRecent
import br.com.eldatec.core.domain.Recent
import br.com.eldatec.core.domain.Settings
import br.com.eldatec.core.domain.Trip
import br.com.eldatec.core.domain.TripBought
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.home.presentation.model.IHomeModel
import br.com.eldatec.search.presentation.model.IBookingModel
import br.com.eldatec.search.presentation.model.ISearchModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.threeten.bp.Instant

class HomeViewModel @Inject constructor(val model: IHomeModel,
                                        val searchModel: ISearchModel,
                                        val repository: Repository,
                                        val sharedPref: SharedPref,
                                        val bookingModel: IBookingModel
): ViewModel() {

    /**
     * Trips sorted with the greatest highlightTrip first, from either the user's own sales or the
     * general sales.
     */
    val sales = MutableLiveData<List<Trip>>()
    /**
     * Receives only non-empty alert text from the settings.
     */
    val showAlert = MutableLiveData<String>()
    val hasFirstTripDiscount = MutableLiveData<Boolean>()
    val firstTripDiscountValue = MutableLiveData<Double>()
    /**
     * Last trip bought by the stored user; nothing is posted when no user is stored.
     */
    val trip = MutableLiveData<TripBought>()

    fun settings(owner: LifecycleOwner) {
        viewModelScope.launch {
            model.settings().observe(owner) {
                // Only Success commands are used; any other result posts nothing.
                if (it is BaseCommand.Success) {
                    // A Success carrying anything other than Settings throws ClassCastException at
                    // this cast.
                    val result = it.any as Settings
                    handleAlert(result.alert)
                    addSettings(result)
                }
            }
        }
    }

    fun last(owner: LifecycleOwner) {
        viewModelScope.launch {
            val user = repository.getUser().firstOrNull()
            if (user != null) {
                // The user's uidFirebase is the key for the last-trip lookup.
                model.last(user.uidFirebase).observe(owner) {
                    if (it is BaseCommand.Success) {
                        trip.postValue(it.any as TripBought)
                    }
                }
            }
        }
    }

    private fun handleAlert(msg: String) {
        if (msg.isNotEmpty()) {
            showAlert.postValue(msg)
        }
    }

    private fun addSettings(settings: Settings) {
        viewModelScope.launch {
            // The two version fields go to shared preferences before the whole Settings object is
            // stored in the repository.
            sharedPref.put("androidVersion", settings.androidVersion)
            sharedPref.put("androidVersionRequiredUpdate", settings.androidVersionRequiredUpdate)
            repository.addSettings(settings)
        }
    }

    fun addHistoryCity(city: City) {
        viewModelScope.launch {
            repository.addHistoryCity(city)
        }
    }

    /**
     * With no stored user, the recent search is saved without userId or userName. createAt
     * records when it was saved, in epoch milliseconds.
     */
    fun addRecent(departCity: CityRecent, arrivalCity: CityRecent, dateDepart: Long, dateReturn: Long?) {
        viewModelScope.launch {
            val user = repository.getUser().firstOrNull()
            // A user is found only when the repository returns at least one; otherwise the search
            // is stored anonymously.
            if (user == null) {
                addWithoutUser(departCity, arrivalCity, dateDepart)
            } else {
                val recent = Recent(
                    departureCity = departCity,
                    arrivalCity = arrivalCity,
                    dateDepart = dateDepart,
                    createAt = Instant.now().toEpochMilli(),
                    userId = user.id,
                    userName = user.userName
                )
                // The user's uidFirebase selects where the recent search is saved, while userId
                // and userName are kept inside the Recent itself.
                model.addRecent(user.uidFirebase, recent)
            }
        }
    }

    fun sales(owner: LifecycleOwner) {
        viewModelScope.launch {
            val user = repository.getUser().firstOrNull()
            val uidFirebase = user?.uidFirebase
            if (uidFirebase != null) {
                model.getRecent(uidFirebase).observe(owner) {
                    if (it is BaseCommand.Success) {
                        val recentList = it.any as List<Recent>
                        if (recentList.isNotEmpty()) {
                            // Only the first recent entry counts. For example, with recent
                            // searches [A to B, C to D], sales are requested for A's city id.
                            model.salesForUser(recentList.first().departureCity.id).observe(owner) {
                                if (it is BaseCommand.Success) {
                                    // The sort is stable, so trips with equal highlightTrip keep
                                    // the order the model returned.
                                    sales.postValue((it.any as List<Trip>).sortedByDescending { it.highlightTrip }.toList())
                                } else {
                                    // A non-Success personalized result switches to general sales.
                                    generalSales(owner)
                                }
                            }
                        } else {
                            generalSales(owner)
                        }
                    } else {
                        generalSales(owner)
                    }
                }
            } else {
                generalSales(owner)
            }
        }
    }

    /**
     * A non-Success result here leaves sales unchanged, so the view keeps whatever it last
     * received.
     */
    private fun generalSales(owner: LifecycleOwner) {
        model.sales().observe(owner) {
            if (it is BaseCommand.Success) {
                sales.postValue((it.any as List<Trip>).sortedByDescending { it.highlightTrip }.toList())
            }
        }
    }

    /**
     * Runs inside the coroutine started by addRecent and passes only the recent, leaving the
     * model's other addRecent argument at its default.
     */
    private fun addWithoutUser(departCity: CityRecent, arrivalCity: CityRecent, dateDepart: Long) {
        val recent =  Recent(
            departureCity = departCity,
            arrivalCity = arrivalCity,
            dateDepart = dateDepart,
            createAt = Instant.now().toEpochMilli()
        )
        model.addRecent(recent = recent)
    }

}
