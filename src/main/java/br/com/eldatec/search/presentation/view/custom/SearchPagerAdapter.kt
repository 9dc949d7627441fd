/*
 * Builds a seven-page pager of trip fragments centred on the given date, running from three days
 * before to three days after, with page 3 being the date itself. Every page gets a GoingFragment
 * when isDepart is true and a ReturnFragment otherwise, and its day goes into the arguments bundle
 * under "day". Page titles are built from DateHelper values computed from the same date.
 */
package br.com.eldatec.search.presentation.view.custom

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import br.com.eldatec.core.common.DateHelper
import br.com.eldatec.search.presentation.view.GoingFragment
import br.com.eldatec.search.presentation.view.ReturnFragment

class SearchPagerAdapter(fm: FragmentManager, val date: Long, val isDepart: Boolean) : FragmentStatePagerAdapter(fm) {

    /**
     * Must stay at 7 to match the cases handled in getItem and getPageTitle and the seven entries
     * in titles.
     */
    private val pageCount: Int = 7
    /**
     * Entry i is computed with offset i - 3, so each title index lines up with the page at the
     * same position.
     */
    val titles = listOf(
        DateHelper.dayInMilli(-3, date),
        DateHelper.dayInMilli(-2, date),
        DateHelper.dayInMilli(-1, date),
        DateHelper.dayInMilli(0, date),
        DateHelper.dayInMilli(1, date),
        DateHelper.dayInMilli(2, date),
        DateHelper.dayInMilli(3, date)
    )

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        var fragment = Fragment()

        // A new fragment and bundle are made on every call, so each page gets its own arguments.
        fragment = if (isDepart) {
            GoingFragment()
        } else {
            ReturnFragment()
        }

        // 259200000 ms is three days (3 × 86,400,000), so page 0 carries the date minus three
        // days; each later case adds one day, 86,400,000 ms, up to plus three days on page 6, each
        // formatted with the pattern dd/MM/yy.
        return when (position) {
            0 -> {
                val day = date - 259200000
                bundle.putString("day", DateHelper.format(day, "dd/MM/yy"))
                fragment.arguments = bundle
                fragment
            }
            1 -> {
                val day = date - 172800000
                bundle.putString("day", DateHelper.format(day, "dd/MM/yy"))
                fragment.arguments = bundle
                fragment
            }
            2 -> {
                val day = date - 86400000
                bundle.putString("day", DateHelper.format(day, "dd/MM/yy"))
                fragment.arguments = bundle
                fragment
            }
            3 -> {
                val day = date
                bundle.putString("day", DateHelper.format(day, "dd/MM/yy"))
                fragment.arguments = bundle
                fragment
            }
            4 -> {
                val day = date + 86400000
                bundle.putString("day", DateHelper.format(day, "dd/MM/yy"))
                fragment.arguments = bundle
                fragment
            }
            5 -> {
                val day = date + 172800000
                bundle.putString("day", DateHelper.format(day, "dd/MM/yy"))
                fragment.arguments = bundle
                fragment
            }
            6 -> {
                val day =date + 259200000
                bundle.putString("day", DateHelper.format(day, "dd/MM/yy"))
                fragment.arguments = bundle
                fragment
            }
            else -> GoingFragment()
        }
    }

    override fun getPageTitle(position: Int): String? {
        return when (position) {
            // The first DateHelper argument follows (position + 4) mod 7: it is 4, 5 and 6 for
            // pages 0 to 2, 0 for page 3, and 1, 2 and 3 for pages 4 to 6.
            0 -> "${DateHelper.nowDayOfWeek(4, date)}${DateHelper.dayMonth(titles[position], date)}"
            1 -> "${DateHelper.nowDayOfWeek(5, date)}${DateHelper.dayMonth(titles[position], date)}"
            2 -> "${DateHelper.nowDayOfWeek(6, date)}${DateHelper.dayMonth(titles[position], date)}"
            3 -> "${DateHelper.nowDayOfWeek(0, date)}${DateHelper.dayMonth(titles[position], date)}"
            4 -> "${DateHelper.nowDayOfWeek(1, date)}${DateHelper.dayMonth(titles[position], date)}"
            5 -> "${DateHelper.nowDayOfWeek(2, date)}${DateHelper.dayMonth(titles[position], date)}"
            6 -> "${DateHelper.nowDayOfWeek(3, date)}${DateHelper.dayMonth(titles[position], date)}"
            else -> ""
        }
    }

    override fun getCount(): Int {
        return pageCount
    }
}
