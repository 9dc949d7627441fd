package br.com.eldatec.core.common

import android.os.Parcelable

/**
 * The CREATOR of a @Parcelize class. Parcelize writes it as a static Java field that Kotlin code
 * cannot name (KT-19853), so it is looked up by reflection.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> parcelableCreator(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
