package com.syteza.filemanager.mirror.utils

/**
 * 复制单文件进度
 *
 * @param progress 进度回调
 * @param copiedFilePath 已复制文件路径
 */
private class AndroidDataAccessCopySingleProgress(
    val progress: Function2<Long, String, Unit>?,
    val copiedFilePath: String
) : Function1<Long, Unit> {
    /**
     * Adds the fixed path to a bytes-only callback. It does nothing when progress is null.
     */
    override fun invoke(p1: Long) {
        progress?.invoke(p1, copiedFilePath)
    }
}
