package br.com.eldatec.core.common

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardHelper {
    /**
     * Hides the soft keyboard shown for the window that holds view. A null view does nothing.
     */
    fun hide(view: View?) {
        view?.let {
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}
