package br.com.eldatec.core.domain

/**
 * Why the backend refused a request, sent beside the booking it could not make.
 */
data class Error(
    var code: Int = 0,
    var message: String = ""
)
