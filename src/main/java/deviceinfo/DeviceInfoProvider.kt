package deviceinfo

import com.syteza.filemanager.utils.IndexListener

/**
 * The IndexListener handed to DeviceInfoHolder at start: state tells whether it was started
 * (STATE_STARTED) or not, or stopped again (STATE_STOPPED).
 */
class DeviceInfoProvider : IndexListener {
    @Volatile
    private var current = STATE_IDLE

    override val state: Int
        get() = current

    override fun start() {
        current = STATE_STARTED
    }

    override fun stop() {
        current = STATE_STOPPED
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_STARTED = 1
        const val STATE_STOPPED = 2
    }
}
