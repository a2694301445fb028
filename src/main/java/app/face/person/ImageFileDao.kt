/*
 * Room DAO for the ImageFile table, which holds per-image scan state: a status, a priority, a
 * haveFace flag and a scanTime. Pending rows (status 0) are read either one at a time or, for
 * priority 1, newest-modified first. updateStatusAndFace writes back the outcome for one filePath.
 */
package app.face.person

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syteza.filemanager.faceCluster.database.ImageItem

@Dao
interface ImageFileDao {

/**
 * Returns rows of one priority whose scanTime is older than startScanTime, meaning rows that
 * updateScanTime has not refreshed since that moment.
 */
@Query("SELECT * FROM ImageFile WHERE scanTime < :startScanTime and priority=:priority")
fun queryBeforeScanTime(startScanTime : Long, priority : ImageItem.Priority) : List<ImageItem>

@Query("SELECT * FROM ImageFile WHERE status=0 LIMIT 1")
fun queryFirstPending(): ImageItem?

@Query("SELECT * FROM ImageFile WHERE status=0 and priority=1 order by modifyTime DESC")
fun queryPendingDcimImages(): List<ImageItem>

@Query("SELECT * FROM ImageFile WHERE status= :status and priority= :priority order by modifyTime DESC")
fun queryPendingImagesFromDCIM(status: ImageItem.Status = ImageItem.Status.PENDING, priority: ImageItem.Priority = ImageItem.Priority.DCIM): List<ImageItem>

@Query("SELECT * FROM ImageFile")
fun queryAll(): List<ImageItem>

/**
 * With REPLACE, inserting an image that clashes with an existing row's unique key overwrites that
 * row instead of failing.
 */
@Insert(onConflict = OnConflictStrategy.REPLACE)
fun insertImage(image: ImageItem)

@Query("DELETE FROM ImageFile WHERE filePath IN (:filePaths)") // 根据 filePath 删除
fun delete(filePaths: List<String>)

@Query("DELETE FROM ImageFile") // 清空表
fun deleteAll()

@Query("SELECT COUNT(*) FROM ImageFile")
fun countAll():Int

@Query("UPDATE ImageFile SET status = :status, haveFace = :haveFace WHERE filePath = :filePath")
fun updateStatusAndFace(filePath: String, status: ImageItem.Status, haveFace: Boolean)

@Update
fun updateImage(image: ImageItem)

@Query("SELECT * FROM ImageFile WHERE filePath = :filePath")
fun queryByFilePath(filePath: String): ImageItem?

@Query("UPDATE ImageFile SET scanTime = :scanTime WHERE filePath = :filePath")
fun updateScanTime(filePath: String, scanTime: Long)

}
