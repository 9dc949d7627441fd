/*
 * Loads images into ImageViews with Picasso, either from a direct URL or from a file name turned
 * into a download URL in a Firebase Storage folder. The Storage lookup is asynchronous. When it
 * succeeds, the URL is loaded. When it fails, "padrao.jpg" from the same folder is tried once, and
 * if that also fails nothing is loaded. For "cities" the view is shown or hidden to match the
 * outcome.
 */
package br.com.eldatec.core.common

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.google.firebase.storage.FirebaseStorage
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

object PhotoHelper {
    fun changePhoto(
        image: String,
        photo: ImageView,
        transformation: Transformation?,
        collection: String,
        cropped: Boolean = true,
        cardPhoto: CardView? = null
    ) {
        // An empty name returns early: no lookup, no visibility change and no fallback image.
        if (image.isEmpty()) return
        FirebaseStorage.getInstance().reference.child(collection).child(image).downloadUrl
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    if (collection == "cities")
                        photo.visibility = View.VISIBLE
                    // The optional card is only revealed on success; on failure it keeps its
                    // current visibility.
                    if (collection == "company" && cardPhoto != null) {
                        cardPhoto.visibility = View.VISIBLE
                    }
                    loadTransformation(transformation, it.result.toString(), photo, cropped)
                } else {
                    if (collection == "cities")
                        photo.visibility = View.GONE
                    setDefault("padrao.jpg", photo, transformation, collection, cropped)
                }
            }
    }

    /**
     * Skips Storage entirely, so neither the fallback nor any visibility change applies here.
     */
    fun changePhoto(url: String, photo: ImageView, transformation: Transformation?, cropped: Boolean = true) {
        loadTransformation(transformation, url, photo, cropped)
    }

    /**
     * Same lookup as changePhoto but with no further fallback, so a failing default ends the chain
     * after two requests.
     */
    private fun setDefault(image: String, photo: ImageView, transformation: Transformation?, collection: String, crop: Boolean = true) {
        if (image.isEmpty()) return
        FirebaseStorage.getInstance().reference.child(collection).child(image).downloadUrl
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    if (collection == "cities")
                        photo.visibility = View.VISIBLE
                    loadTransformation(transformation, it.result.toString(), photo, crop)
                } else {
                    if (collection == "cities")
                        photo.visibility = View.GONE
                }
            }
    }

    /**
     * Picks one of four Picasso chains: centerCrop is added only when crop is true, and the
     * transformation only when one is given; fit defers loading until the view has been measured.
     */
    private fun loadTransformation(transformation: Transformation?, image: String, photo: ImageView, crop: Boolean) {
        if (transformation == null) {
            if (crop) {
                Picasso.get().load(image).centerCrop().fit().into(photo)
            } else {
                Picasso.get().load(image).fit().into(photo)
            }
        } else {
            if (crop) {
                Picasso.get().load(image).centerCrop().fit().transform(transformation).into(photo)
            } else {
                Picasso.get().load(image).fit().transform(transformation).into(photo)
            }
        }
    }
}
