package com.syteza.filemanager.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.AppLogger

/**
 * Runtime permissions for an activity or fragment: the launchers are registered in onCreate, the
 * results go to the callbacks. Where all-files access applies, a request may first explain it in a
 * tip dialog whose buttons come back to onManagerExternalStorageDialogClick.
 */
class PermissionDelegate(
    private val context: Context,
    private val host: TipDialogHost,
    private val callbacks: PermissionDialogFragment.PermissionCallbacks?
) {
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private var manageStorageLauncher: ActivityResultLauncher<Intent>? = null
    private var documentTreeLauncher: ActivityResultLauncher<Uri?>? = null
    /**
     * The permissions of the request in flight, kept across recreation.
     */
    private var pendingPermissions: Array<String>? = null

    /**
     * Must run in the owner's onCreate, before it is started.
     */
    fun onCreate(caller: ActivityResultCaller, savedInstanceState: Bundle?) {
        pendingPermissions = savedInstanceState?.getStringArray(KEY_PENDING)
        permissionLauncher = caller.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> onPermissionsResult(result) }
        manageStorageLauncher = caller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onManageStorageResult(result) }
        documentTreeLauncher = caller.registerForActivityResult(
            ActivityResultContracts.OpenDocumentTree()
        ) { uri -> onDocumentTreeResult(uri) }
    }

    fun onSaveInstanceState(outState: Bundle) {
        pendingPermissions?.let { outState.putStringArray(KEY_PENDING, it) }
    }

    /**
     * Granted permissions are answered at once. With noticeManagerStorage, a request for storage
     * where all-files access applies first shows the explaining tip.
     */
    fun requestPermissions(perms: Array<String>, noticeManagerStorage: Boolean) {
        val missing = perms.filter { !isGranted(context, it) }
        if (missing.isEmpty()) {
            callbacks?.onPermissionResult(perms, Array(perms.size) { true })
            return
        }
        if (noticeManagerStorage && needsAllFilesAccess(context)) {
            pendingPermissions = perms
            host.showTipDialog(
                DialogHelper.ArgsBuilder()
                    .title(context.getString(R.string.manage_storage))
                    .message(context.getString(R.string.permission_dialog_storage_description))
                    .positiveBtn(context.getString(R.string.permission_dialog_go_setting))
                    .negativeBtn(context.getString(R.string.permission_dialog_go_back))
                    .anchor(ANCHOR_MANAGER_STORAGE)
                    .autoDismiss(true)
                    .build()
            )
            return
        }
        val launcher = permissionLauncher
        if (launcher == null) {
            AppLogger.error(TAG, "requestPermissions before onCreate")
            callbacks?.onPermissionResult(perms, Array(perms.size) { isGranted(context, perms[it]) })
            return
        }
        pendingPermissions = perms
        launcher.launch(perms)
    }

    /**
     * Opens the system page where the user grants all-files access to this app.
     */
    fun requestManageStorage() {
        val launcher = manageStorageLauncher ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            callbacks?.onPermissionResult(STORAGE_MANAGER, arrayOf(hasStoragePermission(context)))
            return
        }
        try {
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            intent.data = Uri.parse("package:" + context.packageName)
            launcher.launch(intent)
        } catch (e: Exception) {
            AppLogger.error(TAG, "requestManageStorage $e")
            launcher.launch(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
        }
    }

    /**
     * Asks the user to grant access to a document tree, starting at uri.
     */
    fun requestDocumentTree(uri: Uri) {
        val launcher = documentTreeLauncher ?: return
        launcher.launch(uri)
    }

    /**
     * Called through the tip dialog's anchor: the positive button opens the all-files access page,
     * any other button falls back to the plain runtime request.
     */
    @Suppress("unused")
    private fun onManagerExternalStorageDialogClick(dialog: DialogFragment, which: Int) {
        if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
            requestManageStorage()
        } else {
            val perms = pendingPermissions ?: return
            permissionLauncher?.launch(perms) ?: callbacks?.onPermissionCancel(perms)
        }
    }

    private fun onPermissionsResult(result: Map<String, Boolean>) {
        val perms = pendingPermissions ?: result.keys.toTypedArray()
        pendingPermissions = null
        val granted = Array(perms.size) { result[perms[it]] ?: isGranted(context, perms[it]) }
        callbacks?.onPermissionResult(perms, granted)
    }

    private fun onManageStorageResult(result: ActivityResult) {
        pendingPermissions = null
        callbacks?.onPermissionResult(STORAGE_MANAGER, arrayOf(hasStoragePermission(context)))
    }

    private fun onDocumentTreeResult(uri: Uri?) {
        if (uri != null) {
            try {
                context.contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            } catch (e: SecurityException) {
                AppLogger.error(TAG, "takePersistableUriPermission $e")
            }
        }
        callbacks?.onPermissionResult(arrayOf(uri?.toString() ?: ""), arrayOf(uri != null))
    }

    /**
     * Battery and file access checks used outside a screen.
     */
    class Checker {
        /**
         * True when the system does not restrict this app's background work for battery.
         */
        fun isBatteryUnrestricted(): Boolean {
            val ctx = ContextUtil.getContext() ?: return false
            val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
            return pm.isIgnoringBatteryOptimizations(ctx.packageName)
        }

        /**
         * True when the app may read and write the files of the shared storage.
         */
        fun hasPermission(context: Context): Boolean = hasStoragePermission(context)
    }

    companion object {
        private const val TAG = "PermissionDelegate"
        private const val KEY_PENDING = "permission_delegate_pending"
        private const val ANCHOR_MANAGER_STORAGE = "ManagerExternalStorage"
        private val STORAGE_MANAGER = arrayOf("android.permission.MANAGE_EXTERNAL_STORAGE")

        @JvmField
        val checker = Checker()

        /**
         * All-files access replaces the storage permissions for apps targeting Android 11 or later.
         */
        private fun needsAllFilesAccess(context: Context): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.R &&
                !Environment.isExternalStorageManager()

        @JvmStatic
        fun isGranted(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        /**
         * Storage access of the application context.
         */
        @JvmStatic
        fun isGranted(): Boolean {
            val ctx = ContextUtil.getContext() ?: return false
            return hasStoragePermission(ctx)
        }

        /**
         * All-files access where it applies, the media permissions on Android 13, the read and
         * write permissions before.
         */
        @JvmStatic
        fun hasStoragePermission(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.R
            ) {
                return Environment.isExternalStorageManager()
            }
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                isGranted(context, Manifest.permission.READ_MEDIA_IMAGES) &&
                    isGranted(context, Manifest.permission.READ_MEDIA_VIDEO) &&
                    isGranted(context, Manifest.permission.READ_MEDIA_AUDIO)
            } else {
                isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }
}
