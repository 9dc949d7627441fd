/*
 * Wraps a single mutable cellphone string as a data class.
 */
package br.com.eldatec.core.domain

data class Phone(var cellphone: String)
