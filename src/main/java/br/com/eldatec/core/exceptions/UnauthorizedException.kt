/*
 * Unauthorized error; every instance hashes to 401 whatever its message.
 */
package br.com.eldatec.core.exceptions

class UnauthorizedException(msg: String = "Unauthorized exception") : Exception() {

    override val message: String =  msg

    override fun hashCode(): Int {
        return 401
    }
}
