/*
 * Pairs a string tag with a payload of any type. The of factory fills both fields, while the
 * no-argument constructor leaves both null.
 */
package com.syteza.filemanager.utils

class EventMessages {
    var tag: String? = null
    @Suppress("unused")
    var content: Any? = null

    @Suppress("unused")
    companion object {
        @JvmStatic
        fun of(tag: String, content: Any): EventMessages {
            val message = EventMessages()
            message.tag = tag
            message.content = content
            return message
        }
    }
}
