package com.syteza.filemanager.selectPathAndFile

/**
 * 选择路径 OR 文件
 */
enum class SelectType {
    /**
     * PATH picks a directory, FILE picks individual files.
     */
    PATH, FILE
}
