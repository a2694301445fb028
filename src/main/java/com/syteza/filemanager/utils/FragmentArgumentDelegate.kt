/*
 * Backs a non-null Fragment property with an entry in the fragment's arguments Bundle, keyed by
 * the property's name, so renaming the property changes the key.
 */
package com.syteza.filemanager.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FragmentArgumentDelegate<T : Any> : ReadWriteProperty<Fragment, T> {

  @Suppress("UNCHECKED_CAST")
  override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
    // Throws when there is no arguments Bundle or no value under the key.
    return thisRef.arguments?.get(property.name) as? T
            ?: throw IllegalStateException("Property ${property.name} could not be read")
  }

  override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
    val args = thisRef.arguments ?: Bundle().also(thisRef::setArguments)
    val key = property.name

    args.putValue(key, value)
  }
}
