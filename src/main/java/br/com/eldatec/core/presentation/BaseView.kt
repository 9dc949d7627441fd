/*
 * Lists the loader and empty-state toggles that the base activity and fragment classes implement.
 */
package br.com.eldatec.core.presentation

interface BaseView {
    fun showLoader()
    fun showLoaderTint()
    fun hideLoader()
    fun showNoContent()
    fun hideNoContent()
    fun showNoInternet()
    fun hideNoInternet()
    fun showNoContentCreateGroup()
    fun hideNoContentCreateGroup()
}
