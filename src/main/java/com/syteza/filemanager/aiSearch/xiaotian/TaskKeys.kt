/*
 * Extension helpers that derive a task key from a progress event and a numeric source code from a
 * file.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.utils.FileInfoUtils

/**
 * REMOTE joins regId and uuid, so regId r1 and uuid u2 give r1u2; FILE uses uuid alone; any other
 * holder gives an empty key.
 */
fun ProgressEvent.taskKey(): String = if (holderType == MessageCenter.HolderType.REMOTE)
    (regId ?: "") + (uuid ?: "") else if (holderType == MessageCenter.HolderType.FILE) uuid ?: "" else ""

/**
 * Cloud is tested before local, so a file that passes both checks gets 1.
 */
fun BaseFileInfo.sourceType(): Int =
    if (FileInfoUtils.isCloudFile(this))
        1
    else if (FileInfoUtils.isLocalFile(this))
        2
    else
        0
