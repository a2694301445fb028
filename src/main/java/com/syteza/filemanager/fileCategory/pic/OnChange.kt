/*
 * Signals a file change by emitting true into the model's fileChangeFlow.
 */
package com.syteza.filemanager.fileCategory.pic

suspend fun onChange(model: AlbumViewModel) {
    model.fileChangeFlow.emit(true)
}
