package m2

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import java.io.File

/**
 * Folders of transfer tasks in the app's cache: the pieces being written and the files being
 * assembled. Each folder is made when it is asked for.
 */
object TaskPaths {

    private fun dir(name: String): String {
        val context = ContextUtil.getContext()
        val dir = File(File(context.externalCacheDir ?: context.cacheDir, "task"), name)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    @JvmStatic
    fun cacheDir(): String = dir("cache")

    @JvmStatic
    fun tempDir(): String = dir("temp")
}
