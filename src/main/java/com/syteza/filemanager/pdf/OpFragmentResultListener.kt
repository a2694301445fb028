/*
 * Adapts a string callback to PdfFragment.onOpFragmentResult and ignores the string it receives.
 */
package com.syteza.filemanager.pdf

internal class OpFragmentResultListener(
    private val fragment: PdfFragment
) : (String) -> Unit {
    override fun invoke(it: String) {
        fragment.onOpFragmentResult()
    }

}
