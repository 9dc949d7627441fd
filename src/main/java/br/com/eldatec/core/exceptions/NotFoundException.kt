/*
 * Signals a missing resource, with an optional custom message text.
 */
package br.com.eldatec.core.exceptions

class NotFoundException(msg: String = "Not found") : Exception() {
    override val message: String =  msg
}
