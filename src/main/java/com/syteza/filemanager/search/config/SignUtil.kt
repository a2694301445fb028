package com.syteza.filemanager.search.config

import com.syteza.filemanager.utils.sha256Hex

/**
 * Signature of a signed request text (ak, sk, ts and ttl joined as query text): its SHA-256 as
 * 64 lowercase hex characters. The secret is part of the text, so it is never sent in the clear
 * through the sign parameter.
 */
object SignUtil {

    @JvmStatic
    fun sign(text: String): String = text.sha256Hex()
}
