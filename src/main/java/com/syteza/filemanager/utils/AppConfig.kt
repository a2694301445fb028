/*
 * Declares an empty singleton object that has no members.
 */
package com.syteza.filemanager.utils

@Suppress("unused")
object AppConfig
