/*
 * Passes the page store and scope unchanged to collectPages, running it inside runner.runExclusive
 * so the runner controls when each merge runs.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.PageResult
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.utils.SingleRunner

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope

internal suspend fun StorageViewModel.awaitPages(
    runner: SingleRunner,
    filePageStore: CopyOnWriteArrayList<PageResult<Int, FileInfo>>,
    scope: CoroutineScope
) {
    runner.runExclusive {
        collectPages(filePageStore, scope)
    }
}
