/*
 * Declares a single no-argument callback that implementers run through execute().
 */
package com.syteza.filemanager

/**
 * 子类实现此接口
 */
interface ActionCallback {
    fun execute()
}
