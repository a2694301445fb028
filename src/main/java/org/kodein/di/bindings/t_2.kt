/*
 * Declares a read-only context value of covariant type C.
 */
package org.kodein.di.bindings

interface t_2<out C : Any> {
    val context: C
}
