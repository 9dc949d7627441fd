/*
 * Signals a bad request, carrying a caller-supplied or default message.
 */
package br.com.eldatec.core.exceptions

class BadRequestException(msg: String = "Bad request") : Exception() {
    override val message: String =  msg
}
