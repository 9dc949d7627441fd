/*
 * Carries a card's form fields plus payId as a Parcelable, so it can travel between Android
 * components.
 */
package br.com.eldatec.core.domain

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class AddCard(var payId: String, var name: String, var number: String, var valid: String, var cvv: String, var cpf: String):
		Parcelable
