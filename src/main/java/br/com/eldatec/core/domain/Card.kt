/*
 * Groups card payment data with a CPF and an optional, nullable CNPJ.
 */
package br.com.eldatec.core.domain

data class Card(
    var paymentData: String,
    var cpf: String,
    var cnpj: String?
)
