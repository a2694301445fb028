/*
 * On the IO dispatcher, takes the default contact user ID, or if that is empty a value fetched for
 * the contact host, and records in preferences whether it differs from the stored one. It then
 * stores the value and installs auth headers built from it on the shared HTTP client. Only after
 * all of that does the callback run.
 */
package com.syteza.filemanager.cloud

import android.text.TextUtils
import com.syteza.filemanager.latest.util.LatestPrefs
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.net.OkHttpFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddCommonHeaderTask(private val fragment: NStorageDetailFragment, private val action: () -> Unit) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            var stForDefaultContext = LsfWrapper.getContactUserIdDefault()
            // TextUtils.isEmpty treats null and "" alike, so both trigger the fallback lookup.
            if (TextUtils.isEmpty(stForDefaultContext)) {
                stForDefaultContext =
                    LsfWrapper.getStForDefaultContext("contact.cloud.lps.lenovo.com", true)
            }

            val lastUserId =
                LatestPrefs.getString2(fragment.activity, "preferences_key_lpsust", "")
            // Must run before the putString below; once that write happens the comparison would
            // always see equal values.
            LatestPrefs.putBoolean(
                fragment.activity, "preferences_key_lpsust_is_change",
                lastUserId != stForDefaultContext
            )

            LatestPrefs.putString(fragment.activity, "preferences_key_lpsust", stForDefaultContext)
            OkHttpFacade.getInstance().addCommonHeaders(CloudAuthHeaders.buildAuthHeaders(stForDefaultContext))
        }
        // Runs after withContext returns, back on the caller's dispatcher, so the headers are
        // already in place.
        action()
    }

}
