package br.com.eldatec.core.common

import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView

/**
 * Shows a Base64-encoded image, such as a PIX QR code. A "data:image/png;base64," prefix, when
 * present, is dropped before decoding.
 */
fun ImageView.base64(encoded: String) {
    val bytes = Base64.decode(encoded.substringAfter("base64,"), Base64.DEFAULT)
    setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
}
