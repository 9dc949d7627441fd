// Stand-in for Material Date Picker (com.shagi.materialdatepicker.date): a DialogFragment around
// the platform's DatePickerDialog, opening on today (or on the minimum date when that is later),
// with the title and minimum date given. The month passed back is 0-based, as in the library.
package com.shagi.materialdatepicker.date

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class DatePickerFragmentDialog : DialogFragment() {

    fun interface OnDateSetListener {
        fun onDateSet(view: DatePickerFragmentDialog, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private var listener: OnDateSetListener? = null
    private var title: String? = null
    private var minDate: Long? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMinDate(minDate: Long) {
        this.minDate = minDate
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val start = Calendar.getInstance()
        minDate?.let { if (it > start.timeInMillis) start.timeInMillis = it }
        val dialog = DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth -> listener?.onDateSet(this, year, month, dayOfMonth) },
            start.get(Calendar.YEAR),
            start.get(Calendar.MONTH),
            start.get(Calendar.DAY_OF_MONTH)
        )
        minDate?.let { dialog.datePicker.minDate = it }
        title?.let { dialog.setTitle(it) }
        return dialog
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: OnDateSetListener) = DatePickerFragmentDialog().apply {
            this.listener = listener
        }
    }
}
