package br.com.eldatec.core.common

object CharHelper {
    /**
     * The emoji (or any character) at a Unicode code point, e.g. 0x1F973 gives the party face.
     */
    fun getEmojiByUnicode(unicode: Int): String {
        return String(Character.toChars(unicode))
    }

    /**
     * Strips a mask's punctuation and spaces, keeping only the digits: "123.456.789-09" gives
     * "12345678909" and "(11)91234-5678" gives "11912345678".
     */
    fun remove(text: String): String {
        return text.filter { it.isDigit() }
    }
}
