/*
 * Stores a value in a Bundle by choosing the typed put call from the value's runtime type; any
 * type not listed throws IllegalStateException.
 */
package com.syteza.filemanager.utils

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

@Suppress("UNCHECKED_CAST")
internal fun <T> Bundle.putValue(key: String, value: T) {

  // Branch order matters: a String is caught before CharSequence and a Bundle before Parcelable,
  // and a value that is both Parcelable and Serializable is stored as Parcelable; a null value
  // matches no branch and throws.
  when (value) {
    is Boolean -> putBoolean(key, value)
    is String  -> putString(key, value)
    is Int     -> putInt(key, value)
    is Short   -> putShort(key, value)
    is Long    -> putLong(key, value)
    is Byte    -> putByte(key, value)
    is ByteArray  -> putByteArray(key, value)
    is Char    -> putChar(key, value)
    is CharArray  -> putCharArray(key, value)
    is CharSequence   -> putCharSequence(key, value)
    is Float   -> putFloat(key, value)
    is Bundle  -> putBundle(key, value)
    is Parcelable -> putParcelable(key, value)
    is Serializable -> putSerializable(key, value)
    else -> throw IllegalStateException("Type of property $key is not supported")
  }
}
