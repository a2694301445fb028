package cloud

import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.impl.LcgFileAdapter

/**
 * A cloud-disk entry of a remote listing or search: the LcgFileAdapter row built from its loose
 * values, with the preview type the server gave for it; a status left unset (a row that Gson
 * built) is idle.
 */
class CloudFileItem(
    id: String?,
    name: String?,
    size: Long,
    time: Long,
    thumbnail: String?,
    previewUrl: String?,
    remotePath: String?,
    type: Int,
    status: LcgFile.FileStatus?,
    deRegId: String?,
    searchSource: Int,
    score: Double,
    previewType: String?
) : LcgFileAdapter(
    id, name, size, time, thumbnail, previewUrl, remotePath, type, status ?: LcgFile.FileStatus.IDLE, deRegId, searchSource, score
) {
    init {
        (file as LcgFile).previewType = previewType
    }
}
