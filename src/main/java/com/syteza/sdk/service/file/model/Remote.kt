/*
 * Holds a remote peer's name with a connection state code; the companion factories are the only
 * way to build one, so a missing bundle still yields a Remote with an empty name.
 */
package com.syteza.sdk.service.file.model

import android.os.Bundle

data class Remote private constructor(
    val name: String,
    val connection: Int
) {

    companion object {
        const val CONNECTION_DISCONNECT = 0
        const val CONNECTION_CONNECT = 1

        @JvmStatic
        fun default_(connection: Int = CONNECTION_DISCONNECT): Remote {
            return Remote("", connection)
        }

        @JvmStatic
        fun fromBundle(connection: Int, bundle: Bundle?): Remote {
            return if (bundle == null) {
                default_(connection)
            } else {
                // A bundle with no name entry gives an empty string, not null.
                val name = bundle.getString("name", "")
                Remote(name, connection)
            }
        }
    }
}
