package com.syteza.filemanager.search.config

import com.syteza.filemanager.utils.sha256Hex

/**
 * One-way encoding of the privacy-space password: the form that is stored on the device and sent
 * to the server, so the plain password is kept nowhere. The same input always gives the same
 * 64-character lowercase hex string, so a typed password is checked by encoding it and comparing.
 */
object PasswordEncoder {

    @JvmStatic
    fun encode(password: String): String = password.sha256Hex()
}
