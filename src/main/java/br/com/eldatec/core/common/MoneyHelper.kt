package br.com.eldatec.core.common

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object MoneyHelper {
    /**
     * Formats a value in reais, with a dot for thousands and a comma for cents: 1234.5 gives
     * "R$ 1.234,50" and -3.0 gives "R$ -3,00".
     */
    fun money(value: Double): String {
        val format = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale("pt", "BR")))
        return "R$ ${format.format(value)}"
    }
}
