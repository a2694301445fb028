/*
 * Renders search results that mix local, remote-device and cloud files in a vertical list. Each
 * entry is a BaseFileInfo whose deviceType decides which concrete object it is cast to and how it
 * is shown. Callers fill allData, and the inner adapter binds each row through
 * FileViewHolder.bind, which hands thumbnail, name, size, date, subtitle and status work to the
 * outer class's helpers. Local APK thumbnails are produced on a single-thread executor that exists
 * only while the view is attached, and the results are posted back through a main-looper Handler.
 * Row taps go to the SearchFragment.OnPositionIdListener the caller sets, and the CloudViewModel
 * is consulted only for the cloud marker on cloud rows.
 */
package com.syteza.filemanager.cloud.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.SearchFragment
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ThumbUtils
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.ImageViewWithBorder
import com.syteza.filemanager.widget.progressbar.RoundProgress
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

/**
 * List of search suggestions showing local, remote and cloud files.
 */
class SearchAutoCompleteListView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    RecyclerView(
        context, attrs, defStyle
    ) {

    /**
     * Single adapter instance, installed in init; it reads allData directly, so edits to that list
     * are displayed only once the adapter is notified of them.
     */
    private val adapter = AutoListAdapter()

    /**
     * Backing list for the adapter; its order gives the row positions, and that position is what a
     * tap reports to the listener.
     */
    val allData: ArrayList<BaseFileInfo> = ArrayList()
    /**
     * Receives row taps; while it is null, taps are ignored.
     */
    private var onViewClickListener: SearchFragment.OnPositionIdListener? = null

    /*** 已选的文件  */
    private var selectedIds: MutableList<String>? = null
    /**
     * Main-thread handler created in init; it carries thumbnails decoded on the executor back to
     * the UI thread, where views may be touched.
     */
    private var handler: Handler? = null
    /**
     * Background worker for APK thumbnail extraction; it is created on attach and shut down on
     * detach, so its lifetime follows window attachment.
     */
    private var executor: ExecutorService? = null
    /**
     * Optional; while it is null, every cloud row shows the cloud marker because isCloudFile never
     * returns true through the safe call.
     */
    private var cloudViewModel: CloudViewModel? = null
    /**
     * Secondary constructors delegate to the primary one with null attributes and a zero default
     * style, so the init block runs for every constructor.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout manager and adapter are set before any data arrives, so the list is ready as soon
     * as allData is filled and the adapter is notified.
     */
    init{
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        setLayoutManager(layoutManager)
        setAdapter(adapter)
        handler = Handler(Looper.getMainLooper())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new executor is needed after a detach and re-attach, because a shut-down
        // ExecutorService rejects new tasks.
        if (executor == null || executor!!.isShutdown) {
            executor = Executors.newSingleThreadExecutor()
        }
    }

    override fun onDetachedFromWindow() {
        // shutdown lets queued thumbnail tasks finish, but requestThumbnail drops new requests
        // until the next attach creates a fresh executor.
        executor?.shutdown()
        super.onDetachedFromWindow()
    }

    fun setOnViewClickListener(onViewClickListener: SearchFragment.OnPositionIdListener) {
        this.onViewClickListener = onViewClickListener
    }

    fun setCloudViewModel(cloudViewModel: CloudViewModel?) {
        this.cloudViewModel = cloudViewModel
    }

    /**
     * Stateless over allData, with a single view type inflated from item_description.
     */
    inner class AutoListAdapter: RecyclerView.Adapter<FileViewHolder>(){
        override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
            // 绑定视图
            holder.bind(allData[position])
            val view = holder.rootView
            if(view != null){
                // The click reports the position this row was bound at, together with a fixed id
                // of 0.
                view.setOnClickListener { v -> this.onItemClick(position, v) }
            }
        }

        override fun getItemCount(): Int {
            return allData.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {

            val view = LayoutInflater.from(context).inflate(R.layout.item_description, parent, false)
            val holder = FileViewHolder(view)
            // Stores the holder as the view's tag, so it can be recovered from the view alone.
            view.tag = holder
            return holder
        }

        private fun onItemClick(position: Int, view: View) {
            // Taps that arrive before setOnViewClickListener is called are dropped.
            if (onViewClickListener != null) {
                onViewClickListener!!.onItemClick(position, 0L)
            }
        }
    }

    /**
     * Looks up every sub-view once. An id missing from the layout leaves its field null, and most
     * helpers then skip that view, but bind needs video_badge to exist because it dereferences
     * videoBadge unconditionally.
     */
    inner class FileViewHolder(convertView: View): ViewHolder(convertView){
        var rootView: View? = null
        private var clickArea: View? = null
        private var thumbnail: ImageViewWithBorder? = null
        private var nameText: TextView? = null
        private var subtitleText: TextView? = null
        private var dateText: TextView? = null
        private var sizeText: TextView? = null
        private var statusView: FileStatusView? = null
        private var checkBox: CheckBox? = null
        private var extraText: TextView? = null
        private var videoBadge: ImageView? = null
        private var moreIcon: ImageView? = null
        private var container: LinearLayout? = null
        private var progressView: RoundProgress? = null
        private var placeholder: View? = null
        private var overlayIcon: ImageView? = null

        init
        {
            rootView = convertView
            clickArea = convertView.findViewById(R.id.click_area)
            thumbnail = convertView.findViewById(R.id.thumbnail)
            nameText = convertView.findViewById(R.id.name)
            subtitleText = convertView.findViewById(R.id.subtitle)
            dateText = convertView.findViewById(R.id.date)
            sizeText = convertView.findViewById(R.id.size)
            statusView = convertView.findViewById(R.id.status_view)
            checkBox = convertView.findViewById(R.id.check_box)
            extraText = convertView.findViewById(R.id.extra)
            videoBadge = convertView.findViewById(R.id.video_badge)
            moreIcon = convertView.findViewById(R.id.more_icon)
            container = convertView.findViewById(R.id.container)
            progressView = convertView.findViewById(R.id.progress)
            placeholder = convertView.findViewById(R.id.file_iv_placeholder)
            overlayIcon = convertView.findViewById(R.id.frame_icon)
            // Clears any padding the inflated root carries, so rows sit flush in the list.
            convertView.setPadding(0, 0, 0, 0)

        }

        /**
         * Runs for recycled holders too, so each step has to overwrite whatever the previously
         * bound file left in the row.
         */
        fun bind(file: BaseFileInfo) {
            // 显示选取状态
            placeholder?.visibility = View.GONE
            // The click area serves as the selection marker: it is visible only when
            // isSelectedFile returns true.
            if (clickArea != null) {
                setCheckVisibility(clickArea!!, file)
            }

            // 显示缩略图
            this@SearchAutoCompleteListView.bindThumbnail(thumbnail, file)

            // 显示文件名称
            this@SearchAutoCompleteListView.setNameText(nameText, file)

            // 显示文件大小
            this@SearchAutoCompleteListView.setSizeText(sizeText, file)

            // 显示修改日期
            this@SearchAutoCompleteListView.setDateText(dateText, file)

            // 显示副标题
            this@SearchAutoCompleteListView.setSubtitleText(subtitleText, file)

            // 更新文件状态
            this@SearchAutoCompleteListView.updateStatus(statusView, file, overlayIcon)
            // Video detection differs by device type. Local files match their MIME type against
            // the whole pattern, so "video/mp4" counts as video but "video/x-matroska" does not,
            // because the hyphen falls outside [A-Za-z0-9]. Remote files use their type code, and
            // cloud files use LcgFileType.VIDEO.
            var isVideo = false
            if (file.deviceType == DeviceType.LOCAL) {
                if ((file.getFile() as FileInfo).mimeType != null) {
                    if (Pattern.matches("^video/[A-Za-z0-9]+", (file.getFile() as FileInfo).mimeType)) {
                        isVideo = true
                    }
                }
            } else if (file.deviceType == DeviceType.REMOTE) {
                // A remote entry counts as video only when its type field is non-null and equals
                // 2.
                if ((file.getFile() as RemoteDeviceFileListModel).type != null && (file.getFile() as RemoteDeviceFileListModel).type == 2) {
                    isVideo = true
                }
            } else if (file.deviceType == DeviceType.CLOUD) {
                if ((file.getFile() as LcgFile).getFileType() === LcgFileType.VIDEO) {
                    isVideo = true
                }
            }
            // Both branches are needed; otherwise a recycled row that last showed a video would
            // keep its badge.
            if (isVideo) {
                videoBadge!!.visibility = View.VISIBLE
            } else {
                videoBadge!!.visibility = View.GONE
            }
        }
    }

    /**
     * 设置是否选中的状态显示
     */
    private fun setCheckVisibility(parent: View, file: BaseFileInfo) {
        val checked = this.isSelectedFile(file)
        parent.visibility = if (checked) View.VISIBLE else View.GONE
    }

    /**
     * 给定的文件是否被选中
     */
    fun isSelectedFile(file: BaseFileInfo): Boolean {
        // A null or empty selection list means no file is selected, so there is no need to build
        // an id.
        if (selectedIds == null || selectedIds!!.isEmpty()) {
            return false
        }

        // remote files are identified by local file id and device registration id
        val id = if (file.deviceType == DeviceType.REMOTE) {
            val item = file.getFile() as RemoteDeviceFileListModel
            "${item.localfileid},${item.deRegId}"
        } else {
            file.baseId
        }
        return selectedIds!!.contains(id)
    }


    /**
     * 绑定预览图
     *
     * @param thumb    预览图控件
     * @param fileInfo 文件信息对象
     */
    @SuppressLint("CheckResult")
    fun bindThumbnail(thumb: ImageViewWithBorder?, fileInfo: BaseFileInfo) {
        // Branches on deviceType; a file of any other device type leaves the thumbnail as it was.
        if (fileInfo.deviceType == DeviceType.LOCAL) {
            val item = fileInfo.getFile() as FileInfo
            if (thumb == null) {
                return
            }

            thumb!!.setBordered(false)

            // 文件夹
            val isFolder = item.isDir
            // Folders always get the folder icon and never load a preview.
            if (isFolder) {
                thumb!!.setImageResource(iconForType(true, item.filePath))
                return
            }

            // 判断是否需要缩略图
            val shouldUseThumb = item.flagged
            // flagged decides whether a real preview is loaded; files that are not flagged get a
            // type icon from FileIconResolver.
            if (shouldUseThumb) {
                if (context is Activity) {
                    val activity = (context as Activity)
                    // Glide.with throws for a destroyed activity, so the method returns early here
                    // and the view keeps its previous image.
                    if (activity.isFinishing || activity.isDestroyed) {
                        return
                    }
                }
                thumb.setBordered(true)
                // APK previews are extracted off the main thread through requestThumbnail and
                // shown without a border, unlike other flagged files.
                if (FileUtils.isApkFile(item.filePath)) {
                    thumb.setBordered(false)
                    requestThumbnail(item, thumb)
                } else {
                    // Other flagged files are loaded by URI through Glide, with a default image
                    // placeholder shown while loading.
                    val uri = AndroidDataAccess.toUri(item.filePath)
                    val context = context
                    if (context != null) {
                        Glide.with(context).load(uri)
                            .placeholder(R.drawable.doc_placeholder_image_default)
                            .into(thumb)
                    }
                }
            } else {
                val icon = iconForType(false, item.filePath)
                thumb.setImageResource(icon)
            }
        } else if (fileInfo.deviceType == DeviceType.REMOTE) {
            val fileItem = fileInfo.getFile() as RemoteDeviceFileListModel
            val deRegId = fileItem.deRegId
            // The border is drawn only around real remote thumbnails, not around type icons.
            if (fileItem.isShowThumbnail) {
                thumb!!.setBordered(true)
            } else {
                thumb!!.setBordered(false)
            }
            if (this.context != null) {
                if (fileItem.isShowThumbnail) {
                    // Remote thumbnails load from the model's thumbnail value; otherwise the
                    // name-based icon is loaded with dontTransform so Glide does not reshape it.
                    Glide.with(this.context).load(fileItem.thumbnail).into(thumb)
                } else {
                    Glide.with(this.context).load(
                        FileIconResolver.iconForName(fileItem.name)
                    ).dontTransform()
                        .into(thumb)
                }
            }
        } else if (fileInfo.deviceType == DeviceType.CLOUD) {
            val fileItem = fileInfo.getFile() as LcgFile
            // The border requires an image or video with a non-empty thumb URL.
            if ((fileItem.getFileType() === LcgFileType.IMAGE || fileItem.getFileType() === LcgFileType.VIDEO)
                && !TextUtils.isEmpty(fileItem.getThumbUrl())
            ) {
                thumb!!.setBordered(true)
            } else {
                thumb!!.setBordered(false)
            }
            val thumbnail = fileItem.getThumbUrl()
            if (this.context != null) {
                // Any non-empty thumb URL is loaded whatever the file type; the border check above
                // is stricter than this one.
                if (!TextUtils.isEmpty(thumbnail)) {
                    Glide.with(this.context).load(thumbnail).into(thumb)
                } else {
                    Glide.with(this.context).load(
                        FileIconResolver.iconForName(fileItem.getFileName())
                    ).dontTransform().into(thumb)
                }
            }
        }
    }

    /**
     * Folders take a fixed drawable; files take the icon FileIconResolver picks for a File built
     * from the path.
     */
    private fun iconForType(isFolder: Boolean, path: String): Int
    {
        if(isFolder)
        {
            return R.drawable.bur_file_type_folder_default
        }
        return FileIconResolver.iconForFile(File(path))
    }

    private fun requestThumbnail(item: FileInfo, thumb: ImageViewWithBorder) {
        // The request is dropped before the first attach or after a detach, and the thumbnail then
        // keeps its current content.
        if (handler == null || executor == null || executor!!.isShutdown) {
            return
        }
        executor!!.execute(
            Runnable { this.onAsyncThumbnailRequest(item, thumb) }
        )
    }

    /**
     * Runs on the executor thread; the drawable is handed to the main looper because ImageView
     * updates must happen there.
     */
    private fun onAsyncThumbnailRequest(item: FileInfo, thumb: ImageViewWithBorder) {
        // 异步获取缩略图
        val drawable = ThumbUtils.getThumbnail(getContext(), item.filePath)
        handler!!.post {
            this.setImageDrawable(drawable, thumb)
        }
    }

    /**
     * A null result, meaning no thumbnail was extracted, falls back to the default APK icon.
     */
    private fun setImageDrawable(drawable: Drawable?, thumb: ImageViewWithBorder?) {
        if (drawable != null) {
            thumb!!.setImageDrawable(drawable)
        } else {
            // 用默认提供的图标替代
            thumb!!.setImageResource(R.drawable.bur_file_type_apk_default)
        }
    }

    private fun setSizeText(text: TextView?, file: BaseFileInfo) {
        if (text == null) {
            return
        }

        if (file.deviceType == DeviceType.LOCAL) {
            // 显示文件大小
            val item = file.getFile() as FileInfo
            if (item.isDir) {  // 文件夹
                // For folders the mediaType field holds the item count. A value of 1 shows
                // one_object; any other value, 0 included, is formatted into more_objects, so 3
                // shows the plural string with 3.
                val count = item.mediaType
                if (count == 1) {  // 只包含一个文件
                    text.text = context.getString(R.string.one_object)
                } else {    // 包含多个文件
                    text.text = context.getString(R.string.more_objects, item.mediaType)
                }
            } else {    // 文件
                text.text = DataFormatUtils.formatFileSize(this.context, item.fileSize, 1)
            }
        } else if (file.deviceType == DeviceType.REMOTE) {
            // Remote and cloud rows force the size view visible, while local rows leave its
            // visibility unchanged.
            text.visibility = View.VISIBLE
            val item = file.getFile() as RemoteDeviceFileListModel
            text.text = DataFormatUtils.formatFileSize(this.context, item.size, 1)
        } else if (file.deviceType == DeviceType.CLOUD) {
            text.visibility = View.VISIBLE
            val item = file.getFile() as LcgFile
            text.text = DataFormatUtils.formatFileSize(this.context, item.getSize(), 1)
        }
    }

    private fun setNameText(text: TextView?, file: BaseFileInfo) {
        if (text == null) return
        val name = file.name
        text.text = name
    }

    /**
     * The same modifiedTime formatting applies to every device type.
     */
    fun setDateText(dataTime: TextView?, file: BaseFileInfo) {
        if (dataTime == null) {
            return
        }
        dataTime.text = DataFormatUtils.formatDateTime(file.modifiedTime)
    }

    fun setSubtitleText(text: TextView?, file: BaseFileInfo) {
        if (text == null) {
            return
        }

        // Only local files get a subtitle; for remote and cloud rows the text view is cleared.
        if (file.deviceType == DeviceType.LOCAL) {
            val item = file.getFile() as FileInfo
            text.text = item.sourceName

            // 返回搜索结果路径
            if (text != null) {
                // A null sourceName leaves the text as just assigned, with visibility unchanged; a
                // non-null one is shown and made visible.
                val path = item.sourceName
                if (path != null) {
                    text.text = path
                    text.visibility = View.VISIBLE
                }
            }
        } else {
            // Clearing the text keeps a recycled row from showing a local path on a remote or
            // cloud entry.
            text.text = ""
        }
    }

    /**
     * Maps file status to FileStatusView codes: WAIT_UP gives 0, UPLOADING 3, WAIT_DOWN 1,
     * DOWNLOADING 4, ON_SERVER 5 and IDLE -1. Local rows recognise only the two upload states,
     * while remote and cloud rows treat unlisted statuses as 5.
     */
    private fun updateStatus(view: FileStatusView?, file: BaseFileInfo, overlayIcon: ImageView?) {
        if (view == null) return

        if (file.deviceType == DeviceType.LOCAL) {
            val item = file.getFile() as FileInfo
            // Local files never show the cloud marker.
            view.setCloudVisible(false)
            view.visibility = View.VISIBLE

            // Folder rows show the overlay icon and skip the status and progress updates entirely.
            if (item.isDir) {
                overlayIcon?.visibility = View.VISIBLE
            } else {
                overlayIcon?.visibility = View.GONE
                val status = item.status
                when (status) {
                    LcgFile.FileStatus.WAIT_UP -> {
                        view.setFileStatus(0)
                    }
                    LcgFile.FileStatus.UPLOADING -> {
                        view.setFileStatus(3)
                    }
                    else -> {
                        // Every local status other than the two upload states, including download
                        // states, shows as -1.
                        view.setFileStatus(-1)
                    }
                }
                if (view.progressView != null) {
                    // For local files the progress value comes from the score field.
                    view.progressView.setProgress(item.score)
                }
            }
        } else if (file.deviceType == DeviceType.REMOTE) {
            val item = file.getFile() as RemoteDeviceFileListModel

            // A remote file counts as present locally when RemoteTaskUtil resolves a path from the
            // device id, file id, name, size and modify time; an empty path shows the cloud
            // marker.
            val filePath = RemoteTaskUtil.getLocalPath(
                item.deRegId,
                item.localfileid,
                item.name,
                item.size,
                item.modifyTime
            )
            if (TextUtils.isEmpty(filePath)) {
                view.setCloudVisible(true)
            } else {
                view.setCloudVisible(false)
            }
            if (item.isDir()) {
                overlayIcon?.visibility = View.VISIBLE
            } else {
                overlayIcon?.visibility = View.GONE
                // Progress is set only when the remote model has a value; otherwise the bar keeps
                // what it showed before.
                if (item.progress != null && view.progressView != null) {
                    view.progressView.setProgress(item.progress!!)
                }
                val status = item.getFileStatus()
                when (status) {
                    LcgFile.FileStatus.WAIT_UP -> {
                        view.setFileStatus(0)
                    }
                    LcgFile.FileStatus.UPLOADING -> {
                        view.setFileStatus(3)
                    }
                    LcgFile.FileStatus.IDLE -> {
                        view.setFileStatus(-1)
                    }
                    LcgFile.FileStatus.WAIT_DOWN -> {
                        view.setFileStatus(1)
                    }
                    LcgFile.FileStatus.DOWNLOADING -> {
                        view.setFileStatus(4)
                    }
                    LcgFile.FileStatus.ON_SERVER -> {
                        view.setFileStatus(5)
                    }
                    else -> {
                        view.setFileStatus(5)
                    }
                }
            }
        } else if (file.deviceType == DeviceType.CLOUD) {
            val item = file.getFile() as LcgFile
            // The cloud marker is hidden only when the view model confirms the file; a null view
            // model or a false answer shows it.
            if (cloudViewModel?.isCloudFile(item) == true) {
                view.setCloudVisible(false)
            } else {
                view.setCloudVisible(true)
            }
            if (item.isDirectory()) {
                overlayIcon?.visibility = View.VISIBLE
            } else {
                overlayIcon?.visibility = View.GONE
                if (view.progressView != null) {
                    // Cloud rows always push their own progress value when the status view has a
                    // progress bar.
                    view.progressView.setProgress(item.getProgress())
                }
                val status = item.getStatus()
                when (status) {
                    LcgFile.FileStatus.WAIT_UP -> {
                        view.setFileStatus(0)
                    }
                    LcgFile.FileStatus.UPLOADING -> {
                        view.setFileStatus(3)
                    }
                    LcgFile.FileStatus.IDLE -> {
                        view.setFileStatus(-1)
                    }
                    LcgFile.FileStatus.WAIT_DOWN -> {
                        view.setFileStatus(1)
                    }
                    LcgFile.FileStatus.DOWNLOADING -> {
                        view.setFileStatus(4)
                    }
                    LcgFile.FileStatus.ON_SERVER -> {
                        view.setFileStatus(5)
                    }
                    else -> {
                        view.setFileStatus(5)
                    }
                }
            }
        }
    }

    companion object

}
