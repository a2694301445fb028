/*
 * Names the document groups used as tab categories and grouping keys.
 */
package com.syteza.filemanager.controller

enum class DocCategory {
    All, EXCEL, WORD, PPT, PDF, OTHER
}
