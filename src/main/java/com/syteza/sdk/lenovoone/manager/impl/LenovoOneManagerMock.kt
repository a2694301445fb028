/*
 * Manager with no services: service() returns null for every class and initialises nothing.
 */
package com.syteza.sdk.lenovoone.manager.impl

import android.util.Log
import com.syteza.sdk.lenovoone.TAG
import com.syteza.sdk.lenovoone.manager.LenovoOneManager
import com.syteza.sdk.service.foundation.ZuiService

internal class LenovoOneManagerMock : LenovoOneManager {

    init {
        Log.i(TAG, "LenovoOneManagerMock initialized")
    }

    override fun <T : ZuiService> service(clazz: Class<T>): T? {
        return null
    }

}
