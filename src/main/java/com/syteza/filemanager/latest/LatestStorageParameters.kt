/*
 * Produces Koin definition parameters that carry the LATEST storage name, building a new parameter
 * set on each call.
 */
package com.syteza.filemanager.latest

import com.syteza.filemanager.absstorage.IStorage
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf

internal object LatestStorageParameters :()-> DefinitionParameters{
    override fun invoke(): DefinitionParameters {
        return parametersOf(IStorage.Name.LATEST)
    }
}
