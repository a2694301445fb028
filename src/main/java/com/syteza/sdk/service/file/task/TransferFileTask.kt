/*
 * Describes a file transfer request as a list of URIs plus three integer options. Instances come
 * only from the factories drag, open and gestureSend, and each factory fixes one combination of
 * notification style, transfer way and action. toBundle carries just those three options into a
 * Bundle for whatever consumes a TransferTask, while the URIs stay on the object.
 */
package com.syteza.sdk.service.file.task

import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * The defaults here are NORMAL (0), NORMAL (0) and NONE (0), which is exactly what drag gets by
 * passing only the URIs.
 */
class TransferFileTask private constructor(
    uris: List<Uri>,
    notificationStyle: Int = NotificationStyles.NORMAL,
    transferWay: Int = TransferWay.NORMAL,
    action: Int = Actions.NONE
) : TransferTask {
    val uris: List<Uri>

    val notificationStyle: Int
    val transferWay: Int
    val action: Int

    init {
        this.uris = uris
        this.notificationStyle = notificationStyle
        this.transferWay = transferWay
        this.action = action
    }

    override fun toBundle(): Bundle {
        // These key strings equal the constants in Keys, so a reader of the bundle can look values
        // up through Keys.
        return bundleOf(
            "notification_style" to this.notificationStyle,
            "transfer_way" to this.transferWay,
            "action" to this.action
        )
    }

    object Keys {
        const val KEY_NOTIFICATION_STYLE: String = "notification_style"
        const val KEY_TRANSFER_WAY: String = "transfer_way"
        const val KEY_ACTION: String = "action"
    }

    object TransferWay {
        const val NORMAL = 0
        const val SILENT = 1
    }

    object NotificationStyles {
        const val NORMAL = 0
        const val PROGRESS = 1
    }

    object Actions {
        const val NONE = 0
        const val OPEN = 1
    }

    companion object {
        @JvmStatic
        fun drag(uris: List<Uri>): TransferTask {
            return TransferFileTask(uris)
        }

        @JvmStatic
        fun open(uris: List<Uri>): TransferTask {
            // open sends silently (way 1) and asks for OPEN (action 1), keeping the normal
            // notification style (0).
            return TransferFileTask(
                uris = uris,
                transferWay = TransferWay.SILENT,
                action = Actions.OPEN
            )
        }

        @JvmStatic
        fun gestureSend(uris: List<Uri>): TransferFileTask {
            // gestureSend differs from open only in using the PROGRESS style (1), and it returns
            // the concrete TransferFileTask type.
            return TransferFileTask(
                uris = uris,
                notificationStyle = NotificationStyles.PROGRESS,
                transferWay = TransferWay.SILENT,
                action = Actions.OPEN
            )
        }
    }
}
