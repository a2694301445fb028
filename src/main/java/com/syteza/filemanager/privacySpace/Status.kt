package com.syteza.filemanager.privacySpace

/**
 * 描述界面状态.
 */
enum class Status {

    /**
     * 加载中状态
     */
    LOADING,

    /**
     * 加载出错状态
     */
    ERROR,

    /**
     * 显示空界面状态
     */
    EMPTY,

    /**
     * 空状态
     */
    NONE
}
