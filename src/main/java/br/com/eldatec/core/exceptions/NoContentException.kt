/*
 * Signals that a result had no content; the message can be overridden.
 */
package br.com.eldatec.core.exceptions

class NoContentException(msg: String = "No content") : Exception() {
    override val message: String =  msg
}
