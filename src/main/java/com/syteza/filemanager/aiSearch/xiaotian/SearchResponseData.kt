package com.syteza.filemanager.aiSearch.xiaotian

import androidx.annotation.Keep

/**
 * Kept from shrinking so Gson can still map these field names.
 */
@Keep
data class SearchResponseData(
    val keywords: String,
    val count: Int,
    val images: List<SearchResponseFileModel>,
    val files: List<SearchResponseFileModel>,
)
