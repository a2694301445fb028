/*
 * Holds one AI search response: the analysis text, the total count, matched files and similar
 * files.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import androidx.annotation.Keep

@Keep
data class SearchResponseData(
    val analyticSemanticResult: String,
    val totalCount: Int,
    val fileList: List<SearchResponseFileModel>,
    val similarList: List<SearchResponseFileModel>,
)
