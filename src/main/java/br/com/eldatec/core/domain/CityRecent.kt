/*
 * Holds a plain city record with id, name and uf, with no Room or Parcelable support.
 */
package br.com.eldatec.core.domain

data class CityRecent(
    var id: Long = 0,
    var name: String = "",
    var uf: String = ""
)
