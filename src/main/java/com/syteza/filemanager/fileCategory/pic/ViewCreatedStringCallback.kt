package com.syteza.filemanager.fileCategory.pic

// Callback that ignores the string it receives.
internal object ViewCreatedStringCallback : Function1<String, Unit> {
    /**
     * Deliberately empty; the received string is discarded.
     */
    override fun invoke(it: String) {
    }
}
