/*
 * Describes a Parcelable destination with a name, type, coordinates and an embedded City; cityId
 * is stored separately from city.id.
 */
package br.com.eldatec.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Destination(
    var id: Long = 0,
    var address: String? = "",
    var city: City = City(),
    var cityId: Long = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var name: String = "",
    var type: String = ""
): Parcelable
