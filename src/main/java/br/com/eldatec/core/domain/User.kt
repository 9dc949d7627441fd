/*
 * Defines the user record that Room stores as a table keyed by id.
 */
package br.com.eldatec.core.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only cellphone lacks a default, so every constructor call must pass it.
 */
@Entity
data class User(
    @PrimaryKey var id: Long = 0L,
    var userName: String = "",
    var name: String = "",
    var codeCoupon: String? = "",
    var type: Int = 2,
    var uidFirebase: String = "",
    var walletValue: Double = 0.0,
    var firstTrip: Boolean = false,
    var cellphone: String?,
    var couponsUsed: Int = 0
)
