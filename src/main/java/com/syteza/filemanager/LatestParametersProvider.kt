package com.syteza.filemanager

import com.syteza.filemanager.absstorage.IStorage
import org.koin.core.parameter.parametersOf

/**
 * Parameters for the Latest page.
 */
val LatestParametersProvider = {
    parametersOf(IStorage.Name.LATEST)
}
