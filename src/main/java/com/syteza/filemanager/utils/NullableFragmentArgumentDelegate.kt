/*
 * Backs a nullable Fragment property with its arguments Bundle under the property's name; reading
 * gives null when the Bundle or the key is absent.
 */
package com.syteza.filemanager.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NullableFragmentArgumentDelegate<T> : ReadWriteProperty<Fragment, T?> {

  @Suppress("UNCHECKED_CAST")
  override fun getValue(thisRef: Fragment, property: KProperty<*>): T? = thisRef.arguments?.get(property.name) as? T

  override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T?) {
    thisRef.run { arguments ?: Bundle().also(::setArguments) }.also { bundle ->
      val key = property.name

      // Null removes the key instead of being stored, since putValue throws for null.
      if (value != null) {
        bundle.putValue(key, value)
      } else {
        bundle.remove(key)
      }
    }
  }
}
