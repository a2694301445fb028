/*
 * Converts between ShareExtras and an Intent's extras bundle under the keys "key_name",
 * "key_mime_types" and "key_uris". Reading an intent from toIntent back through fromIntent
 * restores the same name and arrays.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.syteza.lenovoone.ui.LenovoOneSendActivity

object ShareIntents {
    @JvmStatic
    fun fromIntent(intent: Intent): ShareExtras {
        // A missing name becomes an empty string, while missing arrays stay null.
        val name = intent.extras?.getString("key_name") ?: ""
        val mimes = intent.extras?.getStringArray("key_mime_types")
        val uris = intent.extras?.getStringArray("key_uris")
        return ShareExtras(name, mimes, uris)
    }

    @JvmStatic
    fun toIntent(context: Context, extras: ShareExtras): Intent {
        val bundle = Bundle()
        bundle.putString("key_name", extras.name)
        bundle.putStringArray("key_mime_types", extras.mimeTypes)
        bundle.putStringArray("key_uris", extras.uris)
        // The intent explicitly targets the send activity, and the caller must still start it.
        return Intent(context, LenovoOneSendActivity::class.java)
            .putExtras(bundle)
    }
}
