/*
 * Parcelable id and name of a seated passenger; the defaults 0 and "" also give a no-argument
 * constructor.
 */
package br.com.eldatec.core.domain

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class BookingPassengerSeated(var id: Long = 0, var name: String = ""): Parcelable
