/*
 * Lets any transfer request be turned into a Bundle for sending.
 */
package com.syteza.sdk.service.file.task

import android.os.Bundle

interface TransferTask {
    fun toBundle(): Bundle
}
