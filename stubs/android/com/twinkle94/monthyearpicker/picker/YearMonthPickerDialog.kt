// Stand-in for Month Year Picker (com.twinkle94.monthyearpicker.picker): a dialog with a month
// wheel and a year wheel, opening on the current month; OK hands back the year and the 0-based
// month.
package com.twinkle94.monthyearpicker.picker

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.text.DateFormatSymbols
import java.util.Calendar

class YearMonthPickerDialog(private val context: Context, private val onDateSetListener: OnDateSetListener) {

    fun interface OnDateSetListener {
        fun onYearMonthSet(year: Int, month: Int)
    }

    fun show() {
        val today = Calendar.getInstance()
        val month = NumberPicker(context).apply {
            minValue = 0
            maxValue = 11
            displayedValues = DateFormatSymbols.getInstance().shortMonths.take(12).toTypedArray()
            value = today.get(Calendar.MONTH)
        }
        val year = NumberPicker(context).apply {
            minValue = today.get(Calendar.YEAR) - 50
            maxValue = today.get(Calendar.YEAR) + 50
            value = today.get(Calendar.YEAR)
        }
        val wheels = LinearLayout(context).apply {
            addView(month, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(year, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        AlertDialog.Builder(context)
            .setView(wheels)
            .setPositiveButton(android.R.string.ok) { _, _ -> onDateSetListener.onYearMonthSet(year.value, month.value) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
