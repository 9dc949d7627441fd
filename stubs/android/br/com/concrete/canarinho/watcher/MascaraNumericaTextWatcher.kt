// Stand-in for Canarinho (br.com.concrete.canarinho.watcher): formats the digits typed into a field
// with a numeric mask, '#' standing for one digit ("###.###.###-##" gives "123.456.789-09").
// Non-digits typed are dropped, digits beyond the mask are cut, and the mask's separators are
// written only up to the last digit, so erasing works character by character.
package br.com.concrete.canarinho.watcher

import android.text.Editable
import android.text.TextWatcher

class MascaraNumericaTextWatcher(private val mascara: String) : TextWatcher {

    private var mudancaInterna = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (mudancaInterna) return
        val digitos = s.filter { it.isDigit() }
        val formatado = StringBuilder()
        var i = 0
        for (c in mascara) {
            if (i == digitos.length) break
            formatado.append(if (c == '#') digitos[i++] else c)
        }
        if (formatado.toString() == s.toString()) return
        mudancaInterna = true
        s.replace(0, s.length, formatado)
        mudancaInterna = false
    }
}
