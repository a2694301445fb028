package com.syteza.filemanager.mirror.exception

/**
 * A transfer stopped on purpose (cancelled by the user, the file deleted, the task out of date),
 * as opposed to an I/O or network failure.
 */
class BusiException(message: String?) : Exception(message)
