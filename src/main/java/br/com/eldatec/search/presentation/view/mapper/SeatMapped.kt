/*
 * Display state for one seat: its number, its label and four boolean flags.
 */
package br.com.eldatec.search.presentation.view.mapper

data class SeatMapped(var number: Int, var initials: String, var available: Boolean, var busy: Boolean, var selected: Boolean, var isVisible: Boolean)
