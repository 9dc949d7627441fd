/*
 * Holds user registration data; type defaults to 2 unless given.
 */
package br.com.eldatec.register.presentation.model.outcomming

data class UserOutcomming(
    var userName: String,
    var name: String,
    var type: Int = 2,
    var uidFirebase: String,
    var cellphone: String
)
