/*
 * Names the two file-picking purposes and carries an upload target on the shared enum constant.
 */
package com.syteza.filemanager.selectPathAndFile.selectFile

import com.syteza.filemanager.sync.LcgFile

enum class SelectFileType {
    UPLOAD, // 选择上传文件
    MOVE_TO_SAFE_BOX, // 选择移动到保险箱的文件
    ;

    // 上传目标
    var targetLcgFile: LcgFile? = null
}
