/*
 * Wraps the shared SafeBoxDataBase in a lazily created singleton, so callers can reach the secret
 * file DAO without supplying a Context.
 */
package com.lenovo.leos.cloud.lcp.safeBox.data.db

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.safeBox.data.dao.SecretFileDao

class SafeBoxDbManager {
    private var mDataBase: SafeBoxDataBase

    /**
     * A DAO is requested from Room on every read of this property.
     */
    val secretFileDao: SecretFileDao
        get() = mDataBase.secretFileDao()

    companion object {
        @Volatile
        private var instance: SafeBoxDbManager? = null

        fun getInstance(): SafeBoxDbManager {
            if (instance == null) {
                synchronized(
                    this) {
                    instance =
                        SafeBoxDbManager()
                }
            }
            return instance!!
        }
    }


    init {
        // The Context comes from ContextUtil, not from the caller, so getInstance takes no
        // arguments.
        val context = ContextUtil.getContext()
        mDataBase = SafeBoxDataBase.getInstance(context)
    }
}
