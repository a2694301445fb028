/*
 * Wraps each listed Vector operation in a synchronized block on the vector itself, the same
 * monitor Vector's own methods lock, so every call runs as one locked step whose result and
 * exceptions are those of the wrapped Vector method.
 */
package com.syteza.filemanager.search.model

import java.util.Vector

class SynchronizedVector<E> : Vector<E>() {

    fun syncAdd(element: E) {
        synchronized(this) { add(element) }
    }

    fun syncAdd(index: Int, element: E) {
        synchronized(this) { add(index, element) }
    }

    fun syncAddAll(elements: Collection<E>) {
        synchronized(this) { addAll(elements) }
    }

    fun syncAddAll(index: Int, elements: Collection<E>) {
        synchronized(this) { addAll(index, elements) }
    }

    fun syncElementAt(index: Int): E = synchronized(this) { elementAt(index) }

    fun syncGet(index: Int): E = synchronized(this) { get(index) }

    fun syncIndexOf(element: E): Int = synchronized(this) { indexOf(element) }

    fun syncInsertElementAt(index: Int, element: E) {
        synchronized(this) { insertElementAt(element, index) }
    }

    fun syncRemove(element: E) {
        synchronized(this) { remove(element) }
    }

    fun syncRemoveElement(element: E) {
        synchronized(this) { removeElement(element) }
    }

    fun syncRemoveElementAt(index: Int) {
        synchronized(this) { removeElementAt(index) }
    }

    /**
     * The argument is first copied with toList, so retainAll checks membership against that
     * snapshot rather than the passed collection; it returns true only when some element was
     * removed.
     */
    fun syncRetainAll(elements: Collection<E>): Boolean = synchronized(this) { retainAll(elements.toList()) }

    fun syncSet(index: Int, element: E) {
        synchronized(this) { set(index, element) }
    }
}
