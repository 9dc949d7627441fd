package br.com.eldatec.sharecoupon.presentation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.eldatec.core.repository.Repository
import javax.inject.Inject

class DiscountsViewModel @Inject constructor(
    val repository: Repository
) : ViewModel() {

    val description = MutableLiveData<String>()
    val coupon = MutableLiveData<String>()
    val couponsUsed = MutableLiveData<Int>()

    /**
     * Reads the user's own coupon and how many times it was used from the stored user, and the
     * text of the discount it gives from the stored settings. Missing data posts nothing.
     */
    suspend fun loadData() {
        repository.getUser().firstOrNull()?.let { user ->
            user.codeCoupon?.let { coupon.postValue(it) }
            couponsUsed.postValue(user.couponsUsed)
        }
        repository.getSettings().firstOrNull()?.let { settings ->
            description.postValue(settings.discountDescription)
        }
    }
}
