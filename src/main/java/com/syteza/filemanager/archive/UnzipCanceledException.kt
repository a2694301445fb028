package com.syteza.filemanager.archive

/**
 * Ends an extraction that the user stopped; it carries no error detail.
 */
class UnzipCanceledException : Exception("unzip canceled")
