/*
 * Runs mergeCategoryPages inside the given SingleRunner's runExclusive, so every merge that shares
 * one runner is coordinated by that runner.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.absstorage.FileGroup
import com.syteza.filemanager.utils.SingleRunner
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CopyOnWriteArrayList

internal suspend fun CoroutineScope.runCategoryMerge(
    singleRunner: SingleRunner,
    categoryGroupPageStore: CopyOnWriteArrayList<Map<String, ArrayList<FileGroup>>>,
    model: StorageViewModel,
) {
    singleRunner.runExclusive {
        mergeCategoryPages(categoryGroupPageStore, model)
    }
}
