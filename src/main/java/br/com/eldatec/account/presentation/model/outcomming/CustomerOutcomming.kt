/*
 * Carries the customer fields sent out when a customer is added.
 */
package br.com.eldatec.account.presentation.model.outcomming

data
class CustomerOutcomming(
    var rg: String,
    var rgIssuer: String,
    var cpf: String,
    var birthdate: Long,
    var cellphone: String
)
