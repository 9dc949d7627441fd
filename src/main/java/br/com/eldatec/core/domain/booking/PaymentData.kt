/*
 * Holds the payment details for a booking; device info defaults to the SDK singleton's info when
 * not given.
 */
package br.com.eldatec.core.domain.booking

import com.mercadolibre.android.device.sdk.DeviceSDK
import com.mercadolibre.android.device.sdk.domain.Device

data class PaymentData(
    var cardPaymentData: String? = null,
    var billingAddress: BookingAddress,
    var installments: Int,
    var cardPaymentId: String? = null,
    var device: Device = DeviceSDK.getInstance().info,
    var cpf: String,
    var phone: String,
    var saveCard: Boolean = false,
    var paymentType: String = "normal"
) {
    /**
     * Passing true switches to pix and clears both card fields; false only resets the type and
     * leaves any card data as it was.
     */
    fun isPix(bool: Boolean) {
        if (bool) {
            paymentType = "pix"

            cardPaymentData = null
            cardPaymentId = null
        } else {
            paymentType = "normal"
        }
    }
}
