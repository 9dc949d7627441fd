/*
 * Holds one passenger's identity-document data as a mutable Parcelable value.
 */
package br.com.eldatec.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Every field has a default, so an empty instance can be built; only cpf and selected accept null.
 */
@Parcelize
data class Passenger (
    var id: Long = 0,
    var userId: Long = 0,
    var name: String = "",
    var idType: String = "",
    var idNumber: String = "",
    var idIssuer: String = "",
    var cpf: String? = "",
    var birthdate: Long = 0,
    var selected: Boolean? = false
) : Parcelable
