/*
 * Holds passenger alert texts; the default empty mutable list is exposed as read-only List.
 */
package br.com.eldatec.core.domain

data class Alert(
		var alertPassenger: List<String> = mutableListOf())
