/*
 * Hashes a string's UTF-8 bytes with SHA-256 into 64 lowercase hex characters.
 */
package com.syteza.filemanager.utils

import java.security.MessageDigest

fun String.sha256Hex(): String {
    val bytes = this.toByteArray()
    val md = MessageDigest.getInstance("SHA-256")
    val digest = md.digest(bytes)
    return digest.fold("") { str, it -> str + "%02x".format(it) }
}
