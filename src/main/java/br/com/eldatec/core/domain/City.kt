/*
 * Describes a city row that Room persists, keyed by id, and that Android components can pass
 * around as a Parcelable.
 */
package br.com.eldatec.core.domain

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Entity
@Parcelize
data class City(
    @PrimaryKey var id: Long = 0,
    var available: Boolean = true,
    var name: String = "",
    var uf: String = "",
    var fromHistory: Boolean = false
): Parcelable
