package br.com.eldatec.core.common

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Dates travel as epoch milliseconds holding the local (Brasília) wall-clock time as if it were
 * UTC, so every format and parse here works in UTC: the text shown is the time the backend meant,
 * whatever the phone's zone. A real instant must be shifted first (PixActivity subtracts 3 h).
 */
object DateHelper {
    private val locale = Locale("pt", "BR")
    private val utc = TimeZone.getTimeZone("UTC")
    private const val ONE_DAY = 86_400_000L
    private val weekDays = arrayOf("DOM", "SEG", "TER", "QUA", "QUI", "SEX", "SÁB")

    private fun formatter(pattern: String) = SimpleDateFormat(pattern, locale).apply { timeZone = utc }

    /**
     * Formats epoch milliseconds with a SimpleDateFormat pattern in pt-BR. Any Number is accepted,
     * so a value read into an untyped field (e.g. Recent.dateDepart) needs no cast.
     */
    fun format(date: Any, pattern: String): String {
        return formatter(pattern).format(date)
    }

    /**
     * Parses text written with the same pattern back to epoch milliseconds, e.g. "25/12/21" with
     * "dd/MM/yy" gives midnight of that day. Text that does not match the pattern throws.
     */
    fun formatToLong(date: String, pattern: String): Long {
        return formatter(pattern).parse(date)!!.time
    }

    /**
     * Two digits at least: 7 gives "07", 12 gives "12".
     */
    fun formatWithZero(number: Int): String {
        return if (number in 0..9) "0$number" else number.toString()
    }

    /**
     * A card's month (1 to 12) is still valid this year when it is not before the current month.
     */
    fun isMonthValid(month: Int): Boolean {
        val current = Calendar.getInstance().get(Calendar.MONTH) + 1
        return month in current..12
    }

    /**
     * Compares a card's four-digit year with the current one: 2 when it has passed, 1 when it is
     * this year (the month decides), 0 when it is later.
     */
    fun isYearValid(year: Int): Int {
        val current = Calendar.getInstance().get(Calendar.YEAR)
        return when {
            year < current -> 2
            year == current -> 1
            else -> 0
        }
    }

    /**
     * The same time of day, days later (or earlier when negative).
     */
    fun dayInMilli(days: Int, date: Long): Long {
        return date + days * ONE_DAY
    }

    /**
     * Short weekday name of the day that lies days after date, followed by a line break, e.g.
     * "SEG\n". Seven days later is the same weekday.
     */
    fun nowDayOfWeek(days: Int, date: Long): String {
        val calendar = Calendar.getInstance(utc, locale)
        calendar.timeInMillis = dayInMilli(days, date)
        return "${weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1]}\n"
    }

    /**
     * Day and month of day, e.g. "25/12". date is the searched day the page titles are built
     * around.
     */
    fun dayMonth(day: Long, @Suppress("UNUSED_PARAMETER") date: Long): String {
        return format(day, "dd/MM")
    }
}
