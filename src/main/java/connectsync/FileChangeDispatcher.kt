package connectsync

import android.net.Uri
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands MediaStore file changes (uri and the observer's flags) on to its listeners in smart
 * connect mode; changes that arrive before start() are dropped.
 */
object FileChangeDispatcher {
    fun interface Listener {
        fun onFileChanged(uri: Uri?, flags: Int)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    @Volatile
    private var started = false

    fun start() {
        started = true
    }

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun onFileChanged(uri: Uri?, flags: Int) {
        if (!started) {
            return
        }
        for (listener in listeners) {
            listener.onFileChanged(uri, flags)
        }
    }
}
