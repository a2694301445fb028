/*
 * Lists the non-document file categories. Each one pairs a display title, resolved from string
 * resources, with a fixed lowercase tracking name. Because both functions are abstract, every new
 * constant must supply both.
 */
package com.syteza.filemanager.fileCategory.other

import android.content.Context
import com.syteza.filemanager.R

enum class FileCategory {
    AUDIO {
        override fun title(context: Context): String = context.getString(R.string.category_audio)
        override fun trackTitle(): String = "audio"
    },
    APK {
        override fun title(context: Context): String = context.getString(R.string.category_app)
        override fun trackTitle(): String = "apk"
    },
    ZIP {
        override fun title(context: Context): String = context.getString(R.string.category_compression)
        override fun trackTitle(): String = "zip"
    },
    OTHER {
        override fun title(context: Context): String = context.getString(R.string.category_other)
        override fun trackTitle(): String = "other"
    };

    abstract fun title(context: Context): String
    /**
     * Needs no Context and returns the same constant text whatever the device language.
     */
    abstract fun trackTitle(): String
}
