package com.syteza.filemanager.latest

import com.syteza.filemanager.absstorage.IStorage
import parameters.a_2
import parameters.b_2

/**
 * Supplies the parameters for the LATEST storage name.
 */
internal object LatestStorageParameters :()-> a_2{
    override fun invoke(): a_2 {
        return b_2.b(IStorage.Name.LATEST)
    }
}
