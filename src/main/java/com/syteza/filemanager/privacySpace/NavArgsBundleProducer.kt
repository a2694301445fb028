/*
 * Supplies the fragment's arguments bundle, throwing IllegalStateException when the fragment was
 * created without any arguments.
 */
package com.syteza.filemanager.privacySpace

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class NavArgsBundleProducer(
    private val fragment: Fragment
) : Function0<Bundle> {

    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException(
            "Fragment $fragment has null arguments"
        )
    }
}
