/*
 * Collects a Boolean flow and reloads the model's album list on every emission, whatever the
 * value.
 */
package com.syteza.filemanager.fileCategory.pic

import kotlinx.coroutines.flow.FlowCollector

class FileChangeObserver(private val model: AlbumViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onFileChanged(value)
    }

    private suspend fun onFileChanged(changed: Boolean) {
        model.reloadAlbumList()
    }
}
