/*
 * Base for file operations on items of type T that run from a host fragment, and subclasses must
 * provide folder creation and paste. showDialog first removes any dialog already shown under the
 * shared tag, so only one such dialog is attached at a time. The default getters assert a non-null
 * host and throw when it is null, unless a subclass overrides them.
 */
package com.syteza.filemanager.base

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class FileOperationBase<T>(private val hostFragment: Fragment?) {

    private val fragmentManager: FragmentManager? = hostFragment?.childFragmentManager

    protected open fun getFragmentManager(): FragmentManager = hostFragment?.childFragmentManager!!

    protected open fun getActivity(): Activity = hostFragment?.requireActivity()!!

    protected open fun getHostFragment(): Any? = hostFragment

    protected fun showDialog(dialog: DialogFragment) {
        val dialogTag = "dialog_tag"
        val existingDialog = getFragmentManager().findFragmentByTag(dialogTag)
        if (existingDialog != null) {
            getFragmentManager().beginTransaction().remove(existingDialog).commitAllowingStateLoss()
        }
        dialog.show(getFragmentManager(), dialogTag)
    }

    abstract fun tryNewFolder(file: T, isPrivate: Boolean? = null)
    abstract fun paste(targetFile: T? = null, isPrivate: Boolean? = null)

    companion object {

    }
}
