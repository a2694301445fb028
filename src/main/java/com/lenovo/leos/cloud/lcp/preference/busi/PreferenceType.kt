/*
 * Lists eight file categories, each with a localized display title read from Android string
 * resources through the given Context and a fixed integer code from 0 to 7. The codes follow
 * declaration order, so value() equals the ordinal for every constant. Inserting a constant in the
 * middle breaks that match unless the later codes are renumbered.
 */
package com.lenovo.leos.cloud.lcp.preference.busi

import android.content.Context

import com.lenovo.leos.cloud.lcp.R

enum class PreferenceType {

    VIDEO {
        override fun title(context: Context): String {
            return context.getString(R.string.preference_video)
        }

        override fun value(): Int = 0
    },

    AUDIO {
        override fun title(context: Context): String {
            return context.getString(R.string.preference_audio)
        }

        override fun value(): Int = 1
    },
    PDF {
        override fun title(context: Context): String {
            return context.getString(R.string.preference_pdf)
        }

        override fun value(): Int = 2
    },
    WORD {

        override fun title(context: Context): String {
            return context.getString(R.string.preference_word)
        }

        override fun value(): Int = 3
    },
    EXCEL {

        override fun title(context: Context): String {
            return context.getString(R.string.preference_excel)
        }

        override fun value(): Int = 4
    },
    POWERPOINT {

        override fun title(context: Context): String {
            return context.getString(R.string.preference_ppt)
        }

        override fun value(): Int = 5
    },
    TEXT {
        override fun title(context: Context): String {
            return context.getString(R.string.preference_text)
        }

        override fun value(): Int = 6
    },
    ZIP {
        override fun title(context: Context): String {
            return context.getString(R.string.preference_zip)
        }

        override fun value(): Int = 7
    };

    /**
     * The title is resolved on each call through the Context's resources, so it follows that
     * Context's current locale.
     */
    abstract fun title(context: Context): String

    /**
     * Returns an explicit code rather than the ordinal, so reordering the constants alone does not
     * change any code.
     */
    abstract fun value(): Int

}
