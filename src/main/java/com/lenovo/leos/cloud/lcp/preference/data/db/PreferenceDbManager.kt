/*
 * Process-wide holder that opens the preference database when it is constructed, using the context
 * from ContextUtil, and hands out its DAO. Both this holder and the database cache their
 * instances, so every caller shares the database opened by the first call.
 */
package com.lenovo.leos.cloud.lcp.preference.data.db

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.preference.data.dao.PreferenceDao

open class PreferenceDbManager {

    private var mDataBase: PreferenceDataBase

    /**
     * ContextUtil.getContext() must already return a usable context when this first runs, because
     * the database is opened here.
     */
    constructor() {
        val context = ContextUtil.getContext()
        mDataBase = PreferenceDataBase.getInstance(context)
    }

    companion object {

        @Volatile
        private var instance: PreferenceDbManager? = null

        fun getInstance(): PreferenceDbManager {

            if (instance == null) {
                synchronized(this) {
                    instance = PreferenceDbManager()
                }
            }

            return instance!!
        }
    }

    /**
     * Declared open, so a subclass can override which DAO is returned.
     */
    open fun getPreferenceDao(): PreferenceDao {
        return mDataBase.preferenceDao()
    }
}
