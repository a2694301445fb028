/*
 * Queues batches of face, image and person records to be deleted from the face-cluster database
 * and removes them one batch at a time in the background. The public enqueue methods add a task to
 * a shared queue under the object's lock and call startDelete. startDelete launches
 * drainDeleteQueue on the main-thread scope unless the isDeleting flag is set. Each task handler
 * then switches to the IO dispatcher for its DAO calls. deleteNotExistImageItem can also be called
 * directly as a suspend function, bypassing the queue.
 */
package com.syteza.filemanager.faceCluster.task

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.PersonImageItem
import com.syteza.filemanager.faceCluster.database.FaceClusterDatabase
import com.syteza.filemanager.faceCluster.database.ImageItem
import java.util.LinkedList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.face.person.FaceDao
import app.face.person.ImageFileDao
import app.face.person.PersonDao

object FileNotExistManager {

    /**
     * Each subtype wraps one batch, and its type picks the handler that drainDeleteQueue runs for
     * it.
     */
    sealed class DeleteTask{
        data class Person(val list: List<PersonImageItem>) :DeleteTask()
        data class Image(val list: List<ImageItem>): DeleteTask()
        data class FaceId(val list:List<Int>): DeleteTask()
        data class PersonId(val list: List<Int>): DeleteTask()
        data class ImagePath(val list:List<String>): DeleteTask()
    }

    /**
     * Read by enqueue callers on any thread and written inside the coroutine, so the flag needs to
     * be visible across threads.
     */
    @Volatile
    private var isDeleting = false
    /**
     * Resolved through ContextUtil on every access rather than stored in the object.
     */
    private val context: Context
        get() = ContextUtil.getContext()
    private fun recordDb(context: Context): FaceClusterDatabase =
        FaceClusterDatabase.getInstance(context =  context )
    private fun faceDao(context: Context): FaceDao = recordDb(context).imageDao()
    private fun imageDao(context: Context): ImageFileDao = recordDb(context).personDao()
    private fun personDao(context: Context): PersonDao = recordDb(context).recordDao()

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
        LogUtil.e("FaceFileNotExistManager",throwable.toString())
    }
    /**
     * SupervisorJob keeps one failed drain from cancelling the scope, so later launches still run,
     * and exceptionHandler logs the failure.
     */
    private val scope by lazy {
        CoroutineScope(
            SupervisorJob().plus(Dispatchers.Main).plus(exceptionHandler)
        )
    }

    private val deleteQueue by lazy {
        LinkedList<DeleteTask>()
    }

    // Works through the queued delete tasks one by one until the queue is empty.
    private suspend fun drainDeleteQueue(context: Context){
        isDeleting = true
        try {
        // The emptiness check and the poll each take the lock separately, so enqueue calls can add
        // tasks between them; the null branch covers a poll that finds the queue empty.
        while (synchronized(this) { deleteQueue.isNotEmpty() }) {
            val task = synchronized(this) { deleteQueue.poll() }
            when(task){
                is DeleteTask.Image -> {
                    deleteNotExistImageItemSuspend(context, task.list)
                }
                is DeleteTask.Person -> {
                    deleteNotExistPersonItem(context, task.list)
                }
                is DeleteTask.FaceId -> {
                    deleteNotExistFaceItem(context, task.list)
                }
                is DeleteTask.PersonId -> {
                    deleteEmptyPerson(context, task.list)
                }
                is DeleteTask.ImagePath -> {
                    deleteImagePaths(context, task.list)
                }
                null -> {}
            }
        }
        } finally {
            isDeleting = false
        }
    }

    private fun startDelete(){
        if (isDeleting) return
        scope.launch {
            drainDeleteQueue(context)
        }
    }

    /**
     * Unlike the other enqueue methods, this one queues an empty list too.
     */
    @Synchronized
    fun enqueueFaceIds(faceIds: List<Int>){
        deleteQueue.add(DeleteTask.FaceId(faceIds))
        startDelete()
    }

    @Synchronized
    fun enqueueImages(imageItems: List<ImageItem>){
        if (imageItems.isEmpty()) return
        deleteQueue.add(DeleteTask.Image(imageItems))
        startDelete()
    }

    @Synchronized
    fun enqueuePersonIds(personIds: List<Int>){
        if (personIds.isEmpty()) return
        deleteQueue.add(DeleteTask.PersonId(personIds))
        startDelete()
    }

    @Synchronized
    fun enqueuePersons(personItems:List<PersonImageItem>) {
        if (personItems.isEmpty()) return
        deleteQueue.add(DeleteTask.Person(personItems))
        startDelete()
    }

     private suspend fun deleteEmptyPerson(context: Context,personIds: List<Int>) = withContext(Dispatchers.IO){
        personDao(context).delete(personIds)
    }
     private suspend fun deleteImagePaths(context: Context,imagePaths: List<String>) = withContext(Dispatchers.IO) {
        faceDao(context).deleteByFilePaths(imagePaths)
        imageDao(context).delete(imagePaths)
    }
    private suspend fun deleteNotExistFaceItem(context: Context, items: List<Int>) = withContext(Dispatchers.IO){
        faceDao(context).delete(items)
    }

    /**
     * The face rows and image rows are deleted concurrently, and both must finish before persons
     * are checked. Afterwards every stored person is counted again, not only those linked to these
     * images, and any person left with zero faces is removed.
     */
    suspend fun deleteNotExistImageItem(context: Context, items: List<ImageItem>) = withContext(Dispatchers.IO){
        if (items.isEmpty()) return@withContext
        val imagePaths = items.map { it.filePath }
        listOf(
            async { faceDao(context).deleteByFilePaths(imagePaths) },
            async { imageDao(context).delete(imagePaths) },
        ).awaitAll()
        val removePersonIds = personDao(context).findAll()
            .filter { faceDao(context).queryCountByPersonId(it.personId) == 0 }
            .map { it.personId }
        personDao(context).delete(removePersonIds)
    }

    private suspend fun deleteNotExistImageItemSuspend(context: Context, items: List<ImageItem>) = withContext(Dispatchers.IO){
        deleteNotExistImageItem(context,items)
    }


    /**
     * Faces are deleted first, so the count query below sees them already removed.
     */
    private suspend fun deleteNotExistPersonItem(context: Context, items: List<PersonImageItem>) = withContext(Dispatchers.IO) {

        faceDao(context).delete(items.map { it.id })

        // For example, person ids [3, 3, null, 5] group to the keys {3, null, 5}, which become {3,
        // 5}; only the ids that now have no faces are deleted.
        val emptyPersonIds = items.groupBy { it.faceItem.personId }
            .keys
            .filterNotNull()
            .filter { faceDao(context).queryCountByPersonId(it) == 0 }

        personDao(context).delete(emptyPersonIds)

        // Grouping by path removes duplicate paths before the image rows are deleted.
        imageDao(context).delete(items.groupBy { it.path }.keys.toList())
    }
}
