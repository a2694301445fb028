/*
 * Plays one video passed in the launching intent's data URI on a GSY-based detail player. onCreate
 * turns the URI into a FileInfo: http URLs are used directly, external-storage document URIs go
 * through the documents provider, and other URIs go through two MediaStore queries. If no usable
 * file is found, it shows a toast and stops. Otherwise it sets the player and engine manager
 * classes, builds the player from the cached option builder, turns local paths into file URLs and
 * starts playback. The launcher's orientation is applied at start, steers the full-screen back
 * rotation and is restored on destroy.
 */
package com.syteza.filemanager.videoplay

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.view.View
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.StorageVolumeUtils
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.Tracker
import videoengine.VideoEngineManager
import videoengine.VideoPlayerManager
import videosetup.ManagerFactory

class VideoPlayActivity : GSYBaseActivityDetail<FMGSYVideoPlayer>() {

    /**
     * Orientation from the fromOrientation extra, or -1 when absent; onDestroy restores it only
     * when it is not -1.
     */
    private var orientation = -1

    private lateinit var player: FMGSYVideoPlayer

    /**
     * Reads the first row the documents provider returns for the URI, taking the path from
     * AndroidDataAccess and the URL from the URI itself. Returns null when there is no row, the
     * display name is empty, or the query throws before the object exists. An exception after that
     * point still returns the partly filled FileInfo, and the cursor is closed on every path,
     * including the early return.
     */
    @SuppressLint("Range")
    private fun queryDocumentInfo(uri: Uri): FileInfo? {
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_FLAGS,
            OpenableColumns.SIZE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED
        )
        var cursor: Cursor? = null
        var fileInfo: FileInfo? = null
        try {
            cursor = ContextUtil.getContext().contentResolver.query(uri,projection,null,null,null)
            if(cursor !=null && cursor.moveToNext()){
                val fileName = cursor.getString(cursor.getColumnIndex(
                     DocumentsContract.Document.COLUMN_DISPLAY_NAME));

                // A null result makes onCreate show the empty-path toast and stop.
                if (TextUtils.isEmpty(fileName)) {
                    AppLogger.debug("PdfFragment", "getItemList $fileName skip")
                    return null
                }
                fileInfo = FileInfo()
                fileInfo.flagged = true
                fileInfo.isDir = false;
                val path = AndroidDataAccess.getPathFromUri(uri)
                fileInfo.filePath = path
                fileInfo.fileName =  cursor.getString(cursor.getColumnIndex(
                     DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                fileInfo.fileSize = cursor.getLong(cursor.getColumnIndex(
                     OpenableColumns.SIZE));
                fileInfo.id =  cursor.getLong(cursor.getColumnIndex(
                     DocumentsContract.Document.COLUMN_DOCUMENT_ID));
                fileInfo.url = uri
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        finally {
            cursor?.close()
        }
        return fileInfo
    }

    /**
     * Works in two steps. The URI itself is queried to get the name, size and data path. The
     * primary volume's MediaStore Files table is then searched for a row with the same size and
     * name, and the same path when known, to supply the ID, modified time, URL and final path. A
     * failure in either step is only printed, so a failed second step still returns the first
     * step's fields.
     */
    @SuppressLint("Range")
    private fun queryMediaInfo(uri: Uri): FileInfo? {
        var fileInfo: FileInfo? = null
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE)
        var cursor: Cursor? = null
        try {
            // Queried with all columns; the projection above applies only to the second query.
            cursor =
                ContextUtil.getContext().contentResolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToNext()) {
                val fileName =  cursor.getString(cursor.getColumnIndex(
                     MediaStore.Files.FileColumns.DISPLAY_NAME))
                if (TextUtils.isEmpty(fileName)) {
                    AppLogger.debug("VideoPlayActivity", "getFileInfo $fileName skip")
                    return null
                }
                fileInfo = FileInfo()
                fileInfo.flagged = true
                fileInfo.isDir = false
                fileInfo.fileName = cursor.getString(cursor.getColumnIndex(
                     MediaStore.Files.FileColumns.DISPLAY_NAME))
                fileInfo.fileSize = cursor.getLong(cursor.getColumnIndex(
                     MediaStore.Files.FileColumns.SIZE))
                fileInfo.filePath = cursor.getString(cursor.getColumnIndex(
                     MediaStore.Files.FileColumns.DATA))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        AppLogger.debug("VideoPlayActivity", "getFileInfo name:"
            + fileInfo?.fileName + " path: "
            + fileInfo?.filePath + " size: "
            + fileInfo?.fileSize
            + " modifiedTime:" + fileInfo?.modifiedTimeMillis)
        if (fileInfo != null) {
            val curPath = fileInfo.filePath
            // For size 2048, name a.mp4 and path /sdcard/a.mp4, the arguments are [/sdcard/a.mp4,
            // 2048, a.mp4]; with an empty path they are only [2048, a.mp4].
            var selection = "_size=? and _display_name=?"
            var args = arrayOf(fileInfo.fileSize.toString(), fileInfo.fileName)
            if (!curPath.isNullOrEmpty()) {
                selection = "_data=? and _size=? and _display_name=?"
                args = arrayOf(curPath, fileInfo.fileSize.toString(), fileInfo.fileName)
            }
            try {
                cursor =
                    ContextUtil.getContext().contentResolver.query(MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName()),
                        projection,
                        selection,
                        args,
                        null)
                // Only the first match is used when several rows share the same values.
                if (cursor != null && cursor.moveToNext()) {
                    fileInfo.id =
                        cursor.getLong(cursor.getColumnIndex(
                             MediaStore.Files.FileColumns._ID))
                    // DATE_MODIFIED is in seconds, so 1234 becomes 1234000 milliseconds.
                    fileInfo.modifiedTimeMillis = cursor.getLong(cursor.getColumnIndex(
                         MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000
                    fileInfo.url = ContentUris.withAppendedId(uri,fileInfo.id)
                    fileInfo.filePath = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Files.FileColumns.DATA))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
        }
        AppLogger.debug("VideoPlayActivity", "getFileInfo 2 id:"
            + fileInfo?.id
            + " name:" + fileInfo?.fileName
            + " path: " + fileInfo?.filePath
            + " size: " + fileInfo?.fileSize
            + " ")
        return fileInfo
    }
    private var videoOptions: GSYVideoOptionBuilder?=null
    /**
     * Filled in onCreate before the player is built, read for the title and setUp, and cleared in
     * onDestroy.
     */
    private var fileInfo: FileInfo? = null
    /**
     * Looks the view up only if onCreate has not assigned it yet, so the base class can ask for
     * the player any time after the layout is set.
     */
    override fun getGSYVideoPlayer(): FMGSYVideoPlayer {
        if(!::player.isInitialized){
            player = findViewById<View>(R.id.detail_player) as FMGSYVideoPlayer
        }
        return player
    }

    override fun clickForFullScreen() {

    }

    override fun getDetailOrientationRotateAuto(): Boolean {
        return true
    }

    /**
     * Built once and then reused. The title needs fileInfo, so this must run after onCreate has
     * filled it, and a null there throws at the !! operator.
     */
    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder {
        if(videoOptions == null){
            videoOptions = GSYVideoOptionBuilder().setVideoTitle(fileInfo!!.fileName)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)// Auto rotate control
                .setLockLand(false)// Auto lock landscape
                .setShowFullAnimation(false)// Animate when entering full screen
                .setFullHideStatusBar(true)// Hide status bar
                .setNeedLockFull(true)
                .setDismissControlTime(5000)// Menu bar display time
                .setSeekRatio(1f)//Jump ratio
        }
        return videoOptions!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied at once; -1 is SCREEN_ORIENTATION_UNSPECIFIED, which leaves rotation to the
        // system.
        orientation = intent.getIntExtra("fromOrientation", -1)
        requestedOrientation = orientation
        // Set the View content
        setContentView(R.layout.activity_detail_player)
        val videoUri = intent.data
        // Only a toast is shown and setup stops, so nothing is played.
        if (videoUri == null) {
            ToastUtil.showToastMessage(this, "传入intent.data为空")
            return
        }

        var isFromApp: Boolean = intent?.getBooleanExtra("isFromApp", false) ?: false
        var videoPath = videoUri.toString()
        var isCloudThumbnail = videoPath.startsWith("http")
        AppLogger.debug("VideoPlayActivity", "start :: uri = " + videoUri)
        // Records the launcher (local when isFromApp is true) and the source (cloud for http
        // URLs).
        Tracker.trackVideoSource("Video_Player_Invoke",
                                 if (isFromApp) "local" else "others",
                                 if (isCloudThumbnail) "cloud" else "local")

        // The URL doubles as the path, and the fileName extra, when present, supplies the title.
        if (isCloudThumbnail) {
            fileInfo = FileInfo().apply { filePath = videoUri.toString() }
            fileInfo!!.fileName = intent?.getStringExtra("fileName") ?: fileInfo!!.filePath
        } else {
            val externalStorage2UriStr = videoUri.toString()
            // URIs of the external-storage documents provider use the document query; all others
            // are treated as MediaStore entries.
            fileInfo =
                if (externalStorage2UriStr.startsWith("content://com.android.externalstorage.documents")) {
                    queryDocumentInfo(videoUri)
                } else {
                    queryMediaInfo(videoUri)
                }

            if (fileInfo == null) {
                ToastUtil.showToastMessage(this, "文件路径为空")
                return
            }
        }

        player = findViewById<View>(R.id.detail_player) as FMGSYVideoPlayer
        player.getBackButton().visibility = View.VISIBLE
        // Both managers must be set before initVideoBuilderMode() so the base class builds the player on this engine.
        PlayerFactory.setPlayManager(VideoPlayerManager::class.java)
        ManagerFactory.setManager(VideoEngineManager::class.java)
        initVideoBuilderMode()

        var uri: String? = fileInfo!!.filePath

        // The cover is requested with the raw path here and again below with the final URL.
        player.loadCover(uri, -1)

        var needsDelete: Boolean = false
        // An empty path stops setup after the first cover request; a null path passes through
        // unchanged.
        if (uri != null && uri.length == 0) {
            ToastUtil.showToastMessage(this, "文件路径为空")
            return
        }
        if (uri == null || uri.startsWith("http")) {
        } else {
            uri = "file://" + uri
            needsDelete = true
        }
        player.loadCover(uri, -1)

        // The second argument is true only for http URLs and a null path.
        player.setUp(uri,
            !needsDelete,
            fileInfo!!.fileName)

        player.backFromFullScreenListener = View.OnClickListener{
            toggleOrientation(it)
        }

        player.setOnErrorListener { message-> showError(message)}

        player.backButton.setOnClickListener{
            onBackButtonClick(it)
        }

        player.exitProgram.setOnClickListener{
            onExitClick(it)
        }

        player.startPlayLogic()
    }

    /**
     * Decides from the launch orientation, not the current one. A landscape launch turns off the
     * player's orientation handling and any other launch turns it on, then the inherited
     * orientationUtils rotates.
     */
    private fun toggleOrientation(it:View){
        //横竖屏切换
        if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            player.setNeedOrientationUtils(false);
        }else{
            player.setNeedOrientationUtils(true);
        }
        orientationUtils.resolveByClick()
    }

    private fun showError(message:String){
        ToastUtil.showToastMessage(this, message)
    }

    private fun onBackButtonClick(view:View){
        onBackPressed()
    }

    private fun onExitClick(view:View){
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        fileInfo = null
        if (orientation != -1) {
            requestedOrientation = orientation
        }
    }
}
