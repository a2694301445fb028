package com.syteza.filemanager.utils

import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty

/**
 * 非 null 委托
 */
internal fun <T : Any> requiredArgument(): ReadWriteProperty<Fragment, T> = FragmentArgumentDelegate()

/**
 * 可空委托
 */
internal fun <T> nullableArgument(): ReadWriteProperty<Fragment, T?> = NullableFragmentArgumentDelegate()
