/*
 * Shows the storage permission rationale dialog and routes the user's choice back to its host. The
 * "Type" argument selects the content; only 0 is supported, and any other value throws. "Go to
 * settings" re-requests permissions by reflectively calling the host method marked with
 * DialogEvent anchor "RequestPermissions", while "go back" reports a cancel through
 * PermissionCallbacks. Both paths use the media permissions on Android 13 (TIRAMISU) and later,
 * and read/write external storage on earlier versions. Both dismiss the dialog in a finally block,
 * so it closes even when an exception is thrown.
 */
package com.syteza.filemanager.common

import android.Manifest
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import com.lenovo.leos.cloud.lcp.R
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.utils.AppLogger
import app.dialog.DialogBuilderProxy

class PermissionDialogFragment : ReflectDialogFragment() {

    /**
     * Implemented by the host activity or parent fragment; this class only ever calls
     * onPermissionCancel.
     */
    interface PermissionCallbacks {
        fun onPermissionResult(array: Array<String>, granted: Array<Boolean>)
        fun onPermissionCancel(array: Array<String>)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arg = requireArguments()
        val type = arg.getInt("Type", -1)
        // -1 is the default for a missing key, so an absent Type fails here before any dialog is
        // built.
        if (type == -1) {
            throw IllegalArgumentException("arg must contain type")
        }
        val positiveText = requireContext().resources.getString(R.string.permission_dialog_go_setting)
        val finalDialog = DialogBuilderProxy(requireContext())
        when (type) {
            0 -> {
                finalDialog.setTitle(R.string.permission_dialog_storage_title)
                finalDialog.setMessage(R.string.permission_dialog_storage_description)
                // The positive button re-requests the permissions and the negative one reports a
                // cancel; both dismiss the dialog afterwards.
                finalDialog.setPositiveButton(positiveText) { _, _ -> onPositiveClick() }
                finalDialog.setNegativeButton(R.string.permission_dialog_go_back) { _, _ -> onNegativeClick() }
            }
            else -> throw IllegalArgumentException("type $type  is not supported")
        }
        return finalDialog.create()
    }

    private fun onPositiveClick() {
        requestPermissionsAgain()
    }

    private fun onNegativeClick() {
        notifyPermissionCancel()
    }

    private fun notifyPermissionCancel() {
        val arg = requireArguments()
        val type = arg.getInt("Type", -1)
        if (type != 0) {
            throw IllegalArgumentException("type  is not supported")
        }
        // This list matches the one in requestPermissionsAgain, so the host receives the same set
        // on cancel as on retry.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
            )
        } else {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
        try {
            val activity = requireActivity()
            // The activity takes precedence over the parent fragment; only one of them is
            // notified.
            if (activity is PermissionCallbacks) {
                activity.onPermissionCancel(permissions)
                return
            }
            val parent = parentFragment
            if (parent is PermissionCallbacks) {
                parent.onPermissionCancel(permissions)
                return
            }
        } finally {
            // Runs after a callback returns or throws, and before the log line below.
            dismiss()
        }
        // Reached only when neither the activity nor the parent fragment implements
        // PermissionCallbacks.
        LogUtil.w(TAG, "$activity or $parentFragment must impl PermissionDialogFragment.PermissionCallbacks for result")
    }

    private fun requestPermissionsAgain() {
        try {
            val arg = requireArguments()
            val type = arg.getInt("Type", -1)
            // Type 0 returns after the request; any other type throws, and the finally block still
            // dismisses the dialog.
            if (type == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val permissions = arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO
                    )
                    invokeRequestPermissions(permissions)
                } else {
                    val permissions = arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    invokeRequestPermissions(permissions)
                }
                return
            }
            throw IllegalArgumentException("type  is not supported")
        } finally {
            dismiss()
        }
    }

    // Finds the host method annotated with anchor "RequestPermissions" and calls it reflectively
    private fun invokeRequestPermissions(permissions: Array<String>) {
        // A parent fragment takes precedence over the activity as the target.
        var target: Any? = parentFragment
        if (target == null) {
            target = requireActivity()
        }
        try {
            var clazz: Class<*> = target.javaClass
            // Walks up from the runtime class to Any, because declaredMethods excludes inherited
            // methods, so annotated methods in a base class such as PermissionActivity would
            // otherwise be missed.
            while (clazz != Any::class.java) {
                for (declaredMethod in clazz.declaredMethods) {
                    if (declaredMethod.isAnnotationPresent(DialogEvent::class.java)) {
                        val memberAnnotation = declaredMethod.getAnnotation(DialogEvent::class.java)
                        if (memberAnnotation != null && memberAnnotation.anchor == "RequestPermissions") {
                            val parameterTypes = declaredMethod.parameterTypes
                            // Matches the shape of PermissionActivity.requestPermissions: a String
                            // array followed by a primitive boolean.
                            if (parameterTypes.size == 2 &&
                                parameterTypes[0].isAssignableFrom(Array<String>::class.java) &&
                                parameterTypes[1] == java.lang.Boolean.TYPE
                            ) {
                                // Needed because the matching host method may be protected or
                                // private.
                                declaredMethod.isAccessible = true
                                // Every matching method found along the hierarchy is invoked, not
                                // only the first, and false is always passed as the second
                                // argument.
                                declaredMethod.invoke(target, permissions, false)
                            }
                        }
                    }
                }
                clazz = clazz.superclass
            }
        } catch (e: Exception) {
            // Reflection failures, including exceptions thrown inside the invoked method (wrapped
            // in InvocationTargetException), are only logged, so the dialog still closes with no
            // request made.
            AppLogger.error(TAG, e.toString())
        }
    }

    companion object {
        private const val TAG = "PermissionDialogFragment"
    }
}
