/*
 * Extensions that return the invoked value, ignoring thisRef and property.
 */
package app.storage

import kotlin.reflect.KProperty

fun <T>LazyValue<T>.getLazyValue(thisRef:Any?, property: KProperty<*>)=this()
fun <T>LazySupplier<T>.getSupplierValue(thisRef:Any?, property: KProperty<*>)=this()
