/*
 * Holds one passenger's name, identity document fields, optional CPF, birthdate as a Long and
 * optional cellphone.
 */
package br.com.eldatec.search.presentation.model.outcomming

data class PostPassenger(
    var name: String,
    var idType: String,
    var idNumber: String,
    var idIssuer: String,
    var cpf: String? = null,
    var birthdate: Long,
    var cellphone: String?
)
