/*
 * Describes a customer linked to a userId; every field except the two ids may be null.
 */
package br.com.eldatec.core.domain

data class Customer (
        var id: Long,
        var userId: Long,
        var rg: String?,
        var cpf: String?,
        var rgIssuer: String?,
        var birthdate: Long?,
        var cellphone: String?
)
