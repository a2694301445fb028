package com.syteza.filemanager.cloud

/**
 * 来源类型
 * */
enum class FromType {
    SEARCH, //来源搜索
    HOME //来源首页
}
