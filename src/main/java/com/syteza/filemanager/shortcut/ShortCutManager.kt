/*
 * Requests a pinned launcher shortcut for a file or folder and logs the outcome. pinShortcut first
 * checks that the system ShortcutManager supports pinning and that no pinned shortcut already uses
 * the file path as its id. It then builds a ShortcutInfo whose intent opens
 * ShortCutTransferActivity with the file's JSON, labelled with the shortened name and given an
 * icon from createShortcutIcon. The launcher's confirmation arrives as a broadcast to
 * PinShortcutResultReceiver, which gets the same path back as the shortcut id and records a
 * tracking event for either a file or a folder.
 */
package com.syteza.filemanager.shortcut

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.util.Log
import com.syteza.filemanager.R
import com.syteza.filemanager.ShortCutTransferActivity
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.MediaThumbnails
import com.syteza.filemanager.utils.TextFormatUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.Tracker
import java.io.File

object ShortCutManager {


    /**
     * Renders the drawable at its intrinsic size. Translucent drawables get ARGB_8888 so alpha is
     * kept, while opaque ones use RGB_565, which needs half the bytes per pixel.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(width, height, config)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Images and videos use a thumbnail, APKs use the app icon read from the archive, folders use
     * the folder icon, and all other files get an icon chosen from the file name.
     */
    private fun createShortcutIcon(context: Context, fileInfo: FileInfo): Icon {
        val path = fileInfo.filePath
        return when {
            FileUtils.isImageFile(path) || FileUtils.isVideoFile(path) -> {

                val thumb: Bitmap? = if (FileUtils.isVideoFile(path)) {
                    MediaThumbnails.getVideoThumbnail(path)
                } else {
                    MediaThumbnails.getBitmapFromFile(path)
                }

                // falls back to the unknown-file icon when no thumbnail is available
                thumb?.let {
                    Icon.createWithAdaptiveBitmap(it)
                } ?: Icon.createWithResource(context, R.drawable.shortcut_default_file_icon)
            }

            FileUtils.isApkFile(path) -> {
                val pm = context.packageManager
                // An archive that cannot be parsed yields null and falls back to the name-based icon.
                val pkgInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
                val appInfo = pkgInfo?.applicationInfo
                // Pointing both source paths at the archive lets loadIcon read resources from an
                // APK that is not installed.
                appInfo?.sourceDir = path
                appInfo?.publicSourceDir = path
                val apkIcon = appInfo?.loadIcon(pm)
                if (apkIcon != null) {
                    Icon.createWithAdaptiveBitmap(drawableToBitmap(apkIcon))
                } else {
                    val resId = FileIconResolver.iconForNameChecked(fileInfo.fileName, true)
                    Icon.createWithResource(context, resId)
                }
            }

            else -> {
                val resId = if (fileInfo.isDir)
                    R.drawable.icon_folder
                else
                    FileIconResolver.iconForNameChecked(fileInfo.fileName, true)
                Icon.createWithResource(context, resId)
            }
        }
    }


    private fun isShortcutPinned(shortcutManager: ShortcutManager, id: String): Boolean {
        val shortcuts = shortcutManager.pinnedShortcuts
        // An empty list returns false early; otherwise any pinned shortcut whose id equals the
        // given path counts as pinned.
        if (shortcuts.isEmpty()) return false

        return shortcuts.any { it.id == id }
    }

    fun pinShortcut(context: Context, fileInfo: FileInfo) {
        val mgr = context.getSystemService(ShortcutManager::class.java)
        if (mgr == null || !mgr.isRequestPinShortcutSupported) {
            ToastUtils.showToastMessage(context, context.getString(R.string.not_support_operation))
            return
        }


        val path = fileInfo.filePath

        // The shortcut id is the file path, so pinning the same path twice is caught here with a
        // message instead of a second request.
        if(isShortcutPinned(mgr, path))
        {
            ToastUtils.showToastMessage(context, context.getString(R.string.pin_has_been_fixed))
            return
        }

        val baseIntent = Intent(context, ShortCutTransferActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            // The FileInfo travels as JSON text indented by two spaces, for
            // ShortCutTransferActivity to read back.
            putExtra("file_info", fileInfo.toJson().toString(2))
        }

        // The path serves as the shortcut id and is also put in the callback extra, which is how
        // the receiver learns which file was pinned.
        val pinShortcutInfo = ShortcutInfo.Builder(context, "$path")
            .setIntent(baseIntent)
            .setShortLabel(TextFormatUtils.ellipsizeMiddle(fileInfo.fileName, 20))
            .setIcon(createShortcutIcon(context, fileInfo))
            .build()



        val intent = Intent().apply {
            action = "com.example.ACTION_PIN_SHORTCUT_RESULT"
            setClass(context, PinShortcutResultReceiver::class.java)
            putExtra(Intent.EXTRA_SHORTCUT_ID, path)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a later request reuses the same
        // PendingIntent with updated extras; FLAG_MUTABLE lets the system fill in the result
        // intent.
        val successCallback = PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        mgr.requestPinShortcut(pinShortcutInfo, successCallback.intentSender)
    }


    class PinShortcutResultReceiver: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing id is logged as a failure. Otherwise the path is checked on disk, and a
            // path that no longer exists or is not a directory is tracked as a file.
            val shortcutId = intent?.getStringExtra(Intent.EXTRA_SHORTCUT_ID)
            if(shortcutId != null)
            {
                val map = hashMapOf<String, String>()
                if(File(shortcutId).exists() && File(shortcutId).isDirectory) {
                    map["file_or_folder"] = "folder"
                }else{
                    map["file_or_folder"] = "file"
                }
                Tracker.trackPageMap("R", "File_Shortcut", map);
                Log.d("PinShortcutResult", "Shortcut with ID $shortcutId was pinned")
            }
            else
            {
                Log.e("PinShortcutResult", "Failed to pin shortcut")
            }
        }
    }






}
