/*
 * Exception with a fixed message that marks a zip operation as canceled.
 */
package com.syteza.filemanager.archive.zip

class ZipCanceledException : Exception("zip canceled")
