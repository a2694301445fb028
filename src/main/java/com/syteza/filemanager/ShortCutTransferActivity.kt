package com.syteza.filemanager

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ToastUtils
import java.io.File

/**
 * Target of a home-screen shortcut pinned by ShortCutManager: a folder opens in the main screen's
 * browser, a file opens with its viewer or app, and a file that is gone gives a toast. It shows
 * nothing itself and finishes at once.
 */
class ShortCutTransferActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json = intent?.getStringExtra("file_info")
        val fileInfo: FileInfo? = if (json.isNullOrEmpty()) null else FileInfo.fromJson(json)
        val path = fileInfo?.filePath
        if (fileInfo == null || path.isNullOrEmpty() || !File(path).exists()) {
            AppLogger.warn(TAG, "shortcut target missing: $path")
            ToastUtils.showToast(this, R.string.file_not_found)
            finish()
            return
        }
        if (fileInfo.isDir) {
            val browse = Intent(this, MainActivity::class.java).apply {
                action = "com.syteza.filemanager.BROWSE"
                putExtra("com.syteza.filemanager.begin_path", path)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(browse)
            finish()
        } else {
            // Opening hands the file to another activity; this one is not resumed yet, so no
            // dialog of the opener can show here and it finishes at once.
            FileOpener.getInstance().openFile(this, path, null)
            finish()
        }
    }

    companion object {
        private const val TAG = "ShortCutTransferActivity"
    }
}
