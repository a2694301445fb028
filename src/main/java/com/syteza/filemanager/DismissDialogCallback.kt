/*
 * Cancel listener that dismisses the dialog in the shared ref, allowing state loss. The ref must
 * be set before cancel fires.
 */
package com.syteza.filemanager

import com.syteza.filemanager.dialog.CommonMotoStyleDialog
import kotlin.jvm.internal.Ref

internal class DismissDialogCallback(private val dialogRef: Ref.ObjectRef<CommonMotoStyleDialog?>) : CommonMotoStyleDialog.CancelListener {
    override fun onCancel() {
        dialogRef.element!!.dismissAllowingStateLoss()
    }
}
