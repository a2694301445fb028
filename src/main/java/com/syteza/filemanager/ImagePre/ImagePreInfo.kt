package com.syteza.filemanager.ImagePre

import com.syteza.filemanager.BaseFileInfo

/**
 * @param infos  传进来的图片列表
 * @param position  传进来的显示图片的position
 * @param decryptPath 私密保险箱的解密路径
 */
data class ImagePreInfo(
    val infos: List<BaseFileInfo>?,
    val position: Int,
    val decryptPath : String? = null,
    // 标记是否为私密保险箱预览
    val isPrivate: Boolean = false,
    // 是否隐藏底部按钮栏
    val hideBottomBar: Boolean = false
)
