/*
 * Annotation kept at runtime for functions and fields, carrying two strings that both default to
 * empty.
 */
package com.syteza.filemanager.common

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DialogEvent(
    //点击事件锚点
    val anchor: String = "",
    //点击事件对应课函数
    val func: String = ""
)
