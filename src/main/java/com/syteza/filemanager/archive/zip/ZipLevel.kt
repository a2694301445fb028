/*
 * Lists the compression choices offered when making an archive. Each constant supplies its own
 * localized label through title.
 */
package com.syteza.filemanager.archive.zip

import android.content.Context
import com.syteza.filemanager.R

enum class ZipLevel {

    FAST {
        override fun title(context: Context) = context.getString(R.string.zip_level_fast)
    },
    DEFAULT {
        override fun title(context: Context) = context.getString(R.string.zip_level_standard)
    },
    BEST {
        override fun title(context: Context) = context.getString(R.string.zip_level_best)
    },
    STORE {
        override fun title(context: Context) = context.getString(R.string.zip_level_storage)
    };

    /**
     * Each constant gives its label through this function, which needs a Context.
     */
    abstract fun title(context: Context): String
}
