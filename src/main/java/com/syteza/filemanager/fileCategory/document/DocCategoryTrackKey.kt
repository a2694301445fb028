/*
 * Maps each document category to a fixed lowercase key that does not depend on locale.
 */
package com.syteza.filemanager.fileCategory.document

fun DocCategory.toTrackKey(): String =
    when (this) {
        // LATEST uses the key recent rather than latest.
        DocCategory.LATEST -> "recent"
        DocCategory.WORD -> "word"
        DocCategory.EXCEL -> "excel"
        DocCategory.PPT -> "ppt"
        DocCategory.PDF -> "pdf"
        DocCategory.OTHER -> "other"
    }
