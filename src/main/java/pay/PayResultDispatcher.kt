package pay

import com.syteza.filemanager.cloud.view.PayFinishCallBack
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keeps the screens that want the result of a payment while they are shown; dispatch hands a
 * result to every one of them.
 */
object PayResultDispatcher {

    private val callbacks = CopyOnWriteArraySet<PayFinishCallBack>()

    fun register(callback: PayFinishCallBack) {
        callbacks.add(callback)
    }

    fun unregister(callback: PayFinishCallBack) {
        callbacks.remove(callback)
    }

    fun dispatch(code: Int, info: String?, extra: Any?) {
        callbacks.forEach { it.onPayFinish(code, info, extra) }
    }
}
