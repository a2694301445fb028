package com.syteza.filemanager.archive

/**
 * The file to extract is not an archive that can be read.
 */
class UnzipInvalidFileException(message: String? = "invalid archive", cause: Throwable? = null) :
    Exception(message, cause)
