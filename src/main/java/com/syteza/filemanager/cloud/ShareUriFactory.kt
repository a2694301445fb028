/*
 * Turns a file path into a content Uri from ShareProvider, with the app's package name as the
 * authority; any exception yields null instead.
 */
package com.syteza.filemanager.cloud

import android.content.Context
import android.net.Uri
import com.syteza.filemanager.ShareProvider
import java.io.File

internal object ShareUriFactory : Function2<Context, String, Uri?> {
    override fun invoke(
        context: Context,
        filePath: String
    ): Uri? = try {
        ShareProvider.getUriForFile2(context, context.packageName, File(filePath))
    } catch (e: Exception) {
        null
    }
}
