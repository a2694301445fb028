/*
 * Lets a lifecycle owner observe LiveData with a plain lambda, which gets each changed value.
 */
package com.syteza.lenovoone.ui.functional

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> LifecycleOwner.observe(liveData: LiveData<T>, cb: (T) -> Unit) {
    liveData.observe(this, object : Observer<T> {
        override fun onChanged(value: T) {
            cb(value)
        }
    })
}
