package br.com.eldatec.core.common

/**
 * The "kk" pattern writes midnight as "24:mm": this turns it into "00:mm" and leaves other hours
 * as they are, e.g. "24:15" gives "00:15".
 */
fun String.remove24hrs(): String =
    if (startsWith("24")) "00" + substring(2) else this

// The same, called as a plain function.
@JvmName("remove24hrsOf")
fun remove24hrs(hour: String): String = hour.remove24hrs()
