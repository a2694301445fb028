/*
 * Packs Extras into an Intent that opens LenovoOneSendActivity, and unpacks them again. Both
 * directions use the same three bundle keys.
 */
package com.syteza.lenovoone.ui.tool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.syteza.lenovoone.ui.LenovoOneSendActivity

object LenovoOneUIUtil {

    private const val KEY_NAME = "key_name"
    private const val KEY_MIME_TYPES = "key_mime_types"
    private const val KEY_URIS = "key_uris"

    @JvmStatic
    fun intent(context: Context, extras: Extras): Intent {
        val bundle = Bundle()
        bundle.putString(KEY_NAME, extras.name)
        bundle.putStringArray(KEY_MIME_TYPES, extras.mime)
        bundle.putStringArray(KEY_URIS, extras.uris)
        return Intent(context, LenovoOneSendActivity::class.java).putExtras(bundle)
    }

    @JvmStatic
    fun extras(intent: Intent): Extras {
        // If the intent has no extras or lacks a key, the name becomes an empty string and the
        // arrays stay null.
        return Extras(
            intent.extras?.getString(KEY_NAME) ?: "",
            intent.extras?.getStringArray(KEY_MIME_TYPES),
            intent.extras?.getStringArray(KEY_URIS)
        )
    }
}
