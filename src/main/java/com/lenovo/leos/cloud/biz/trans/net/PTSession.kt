/*
 * Process-wide holder for the current transfer id and backup task ids, plus a lazily created work
 * queue named pt_session.
 */
package com.lenovo.leos.cloud.biz.trans.net

import com.syteza.filemanager.utils.WorkQueue

object PTSession {

    val deputy by lazy {
        WorkQueue("pt_session")
    }

    var transferId: String? = null
    var backupTaskIds: Array<Int>? = null

    /**
     * True only when transferId is set and the id array exists with at least one element.
     */
    fun isValid(): Boolean {
        return transferId != null
                && backupTaskIds != null
                && backupTaskIds!!.isNotEmpty()
    }

}
