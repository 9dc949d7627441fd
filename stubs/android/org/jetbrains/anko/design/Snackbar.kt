// Stand-in for Anko (org.jetbrains.anko.design, anko-design): snackbar shortcuts on a View, on the
// Material Components Snackbar.
package org.jetbrains.anko.design

import android.view.View
import com.google.android.material.snackbar.Snackbar

fun View.snackbar(message: Int): Snackbar = Snackbar
    .make(this, message, Snackbar.LENGTH_SHORT)
    .apply { show() }

fun View.snackbar(message: Int, actionText: Int, action: (View) -> Unit): Snackbar = Snackbar
    .make(this, message, Snackbar.LENGTH_SHORT)
    .setAction(actionText, action)
    .apply { show() }
