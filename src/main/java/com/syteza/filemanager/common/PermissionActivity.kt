/*
 * A base activity that hosts dialogs and storage permission requests by forwarding them to two
 * helpers: DialogHelperDelegate shows, finds and dismisses dialogs, and PermissionDelegate handles
 * permission and document-tree requests. PermissionDelegate is given the onCreate and
 * onSaveInstanceState bundles, so subclasses that override these must call super. The class
 * implements PermissionDialogFragment.PermissionCallbacks with empty defaults for subclasses to
 * override. It exposes requestPermissions to that dialog through a DialogEvent annotation rather
 * than an interface.
 */
package com.syteza.filemanager.common

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

abstract class PermissionActivity : AppCompatActivity(), TipDialogHost, PermissionDialogFragment.PermissionCallbacks, DialogHelperDelegate.DialogHelperDelegateCallback {

    /**
     * Created during construction with supportFragmentManager, so every dialog call goes through
     * this activity's fragment manager.
     */
    private val mDelegate = DialogHelperDelegate(this, supportFragmentManager)
    /**
     * The func attribute names a method only by string, so the compiler does not check that it
     * matches.
     */
    @field:DialogEvent(anchor = "ManagerExternalStorage", func = "onManagerExternalStorageDialogClick")
    private val permissionDelegate = PermissionDelegate(this, this, this)
    private var requestCode = -1

    open fun dismissDialog() {
        mDelegate.dismissDialog()
    }

    open fun findDialog(): DialogFragment? = mDelegate.findDialog()

    /**
     * Exposes supportFragmentManager to TipDialogHost.
     */
    override val fmManager: FragmentManager get() = supportFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Receives the same bundle that onSaveInstanceState below passed to the delegate before
        // recreation.
        permissionDelegate.onCreate(this, savedInstanceState)
    }

    /**
     * Empty by default; subclasses override this to react when the user backs out of the
     * permission dialog.
     */
    override fun onPermissionCancel(array: Array<String>) {
        // default implementation
    }

    override fun onPermissionResult(array: Array<String>, granted: Array<Boolean>) {
        // default implementation
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        permissionDelegate.onSaveInstanceState(outState)
    }

    protected fun requestDocumentPermission(uri: Uri) {
        permissionDelegate.requestDocumentTree(uri)
    }

    // Looked up by reflection from PermissionDialogFragment
    @DialogEvent(anchor = "RequestPermissions")
    protected fun requestPermissions(array: Array<String>, noticeManagerStorage: Boolean) {
        // Reached reflectively from PermissionDialogFragment, which always passes false for
        // noticeManagerStorage; the anchor and the (Array<String>, Boolean) signature must stay as
        // they are, or that lookup finds nothing.
        permissionDelegate.requestPermissions(array, noticeManagerStorage)
    }

    open fun showDialog(dialogFragment: DialogFragment) {
        mDelegate.showDialog(dialogFragment)
    }

    open fun showLoadingDialog(tag: String?) {
        mDelegate.showLoadingDialog(tag)
    }

    open fun showTipDialog(title: String?, message: CharSequence?, positiveText: String?, negativeText: String?, neutralText: String?) {
        mDelegate.showTipDialog(title, message, positiveText, negativeText, neutralText)
    }

    open fun showDialog(dialogFragment: DialogFragment, title: String?, smsDialogTag: String?, positiveText: String?, negativeText: String?, neutralText: String?) {
        mDelegate.showDialog(dialogFragment, title, smsDialogTag, positiveText, negativeText, neutralText)
    }

    open fun showTipDialog(title: String?, message: CharSequence?, positiveText: String?, negativeText: String?, neutralText: String?, gravity: Int) {
        mDelegate.showTipDialog(title, message, positiveText, negativeText, neutralText, gravity)
    }

    open fun showDialog(dialogFragment: DialogFragment, params: Bundle?) {
        mDelegate.showDialog(dialogFragment, params)
    }

    /**
     * The only dialog method that overrides an interface member (TipDialogHost); the others are
     * open for subclasses.
     */
    override fun showTipDialog(params: Bundle?) {
        mDelegate.showTipDialog(params)
    }

    companion object {
        const val TAG = "PermissionActivity"
    }
}
