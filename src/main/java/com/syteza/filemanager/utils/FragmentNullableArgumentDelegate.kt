/*
 * A property delegate that keeps a fragment property in its arguments bundle under the property's
 * name. Assigning null removes that key, and a read of a missing key yields null.
 */
package com.syteza.filemanager.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FragmentNullableArgumentDelegate<T : Any?> : ReadWriteProperty<Fragment, T> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val key = property.name

        // Yields null when no argument has been stored under this key
        return thisRef.arguments?.get(key) as T
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // Creates and attaches a Bundle only when the fragment has none yet, so the value is
        // written into the fragment's own arguments.
        val args = thisRef.arguments ?: Bundle().also(thisRef::setArguments)
        val key = property.name

        if (value != null) {
            args.put(key, value)
        } else {
            args.remove(key)
        }
    }
}
