/*
 * Generic failure exception whose message defaults to a fixed text.
 */
package br.com.eldatec.core.exceptions

class GenericException(msg: String = "Generic error") : Exception() {
    override val message: String =  msg
}
