package com.syteza.net.server.upload.block

import java.io.File
import java.io.Serializable

/**
 * 每一个文件分块的描述类
 */
class FilePiece (var file: File,
                 var start: Long = 0L,
                 var end: Long = file.length(),
                 var index: Int = 1,
                 var totalPieceCount: Int = 0)
        : Serializable
