/*
 * Holds the cancellation message; it is a var, so the Gson setup here reads it.
 */
package br.com.eldatec.core.domain

data class AppSettings (var cancellationMessage: String)
