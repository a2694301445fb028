package com.syteza.filemanager.utils

/**
 * Holds the part of the app that removes the data of the signed-in user beyond the mirror
 * database (caches, preferences); FileIndexDBManager runs it when it clears the user's data.
 */
object DataCleanerHolder {

    /**
     * Removes the data it is responsible for.
     */
    fun interface DataCleaner {
        fun clean()
    }

    @Volatile
    private var cleaner: DataCleaner? = null

    fun getCleaner(): DataCleaner? = cleaner

    fun setCleaner(newCleaner: DataCleaner?) {
        cleaner = newCleaner
    }
}
