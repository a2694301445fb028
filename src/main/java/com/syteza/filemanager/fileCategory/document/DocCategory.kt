/*
 * Gives each document category a display title resolved from string resources through the supplied
 * Context. Each constant must override the abstract title, so a new category cannot compile
 * without one.
 */
package com.syteza.filemanager.fileCategory.document

import android.content.Context
import com.syteza.filemanager.R

/**
 * 文档分类枚举类
 * 定义了文档管理界面支持的所有文档分类
 */
enum class DocCategory {
    LATEST {
        override fun title(context: Context): String = context.getString(R.string.document_type_latest)
    },
    WORD {
        override fun title(context: Context): String = context.getString(R.string.word)
    },
    EXCEL {
        override fun title(context: Context): String = context.getString(R.string.excel)
    },
    PPT {
        override fun title(context: Context): String = context.getString(R.string.ppt)
    },
    PDF {
        override fun title(context: Context): String = context.getString(R.string.pdf)
    },
    OTHER {
        override fun title(context: Context): String = context.getString(R.string.other)
    };

    /**
     * Looked up on every call and never cached, so the text follows the resources of whichever
     * Context is passed.
     */
    abstract fun title(context: Context): String
}
