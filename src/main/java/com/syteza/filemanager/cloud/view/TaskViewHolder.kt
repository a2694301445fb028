/*
 * Binds one row of a task list for a single TaskHolder.TaskType. A null Tasks draws a group
 * header, anything else draws a task row. There are two header kinds, a running header and an
 * error header, and bind checks the position against count and taskInitCount to decide which one
 * to draw. FileTasks rows fill icon, title, progress and a status line: with the REMOTE hold type
 * they read a record from FileIndexDBManager, otherwise they resolve data from the task's extra.
 * Every tap goes through the companion's static handlers to the nullable CloudTaskListener, so a
 * holder built without a listener ignores taps.
 */
package com.syteza.filemanager.cloud.view

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.ui.FileTaskUtils
import com.lenovo.leos.cloud.lcp.ui.FileTasks
import com.lenovo.leos.cloud.lcp.ui.Tasks
import com.syteza.filemanager.R
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.GlideUtils
import com.syteza.filemanager.utils.ThumbUtils
import com.syteza.filemanager.utils.ThumbnailKey
import remotedevice.RemoteShareManager
import storage.UriUtils
import app.taskdb.model.Task2
import zui.widget.ProgressBar

/**
 * taskType is fixed for the holder and picks restore or backup wording in headers and queued text;
 * rows use each task's own taskType for everything else.
 */
class TaskViewHolder(
    view: View,
    private val taskType: TaskHolder.TaskType,
    private val mUserClickOps: CloudTaskListener?
) : RecyclerView.ViewHolder(view) {

    /**
     * The running rows take positions 1 through min(count, taskInitCount), so the error header
     * follows at that value plus one. taskTotal of -1 switches headers and rows to their queued or
     * unavailable wording, and errorTaskCount only feeds the error header text.
     */
    fun bind(
        tasks: Tasks?,
        count: Int,
        errorTaskCount: Int,
        position: Int,
        taskTotal: Int,
        taskInitCount: Int
    ) {
        if (tasks == null) {
            val headerTv = itemView.findViewById<TextView>(R.id.cloud_task_manager_layout)
            val leftTv = itemView.findViewById<TextView>(R.id.cloud_task_header_left)
            val rightTv = itemView.findViewById<TextView>(R.id.cloud_task_header_right)
            // The clear-all label formats taskTotal and is wired to onClear for both header kinds,
            // but the error header hides it.
            rightTv.text = if (taskType == TaskHolder.TaskType.RESTORE) {
                itemView.context.getString(R.string.h_action_clear, taskTotal)
            } else {
                itemView.context.getString(R.string.b_action_clear, taskTotal)
            }
            rightTv.setOnClickListener { v -> onCancelClick(this, v) }

            // Example: with count 5 and taskInitCount 3 the error header belongs at position 4, so
            // position 0 draws the running header, position 4 draws the error header, and a header
            // at any other position throws. With count and taskTotal both 0, position 0 draws the
            // error header and every other position throws.
            val isOfflineHeader =
                if (position == 0) {
                    if (taskTotal <= 0 && count <= 0) {
                        true
                    } else {
                        false
                    }
                } else if (count > 0 || taskTotal > 0) {
                    if (position == (if (count > taskInitCount) taskInitCount else count) + 1) {
                        true
                    } else {
                        throw IllegalArgumentException("position $position  $count $taskTotal")
                    }
                } else {
                    throw IllegalArgumentException("position $position  $count $taskTotal")
                }

            if (!isOfflineHeader) {
                // Running header: clear-all appears only when taskTotal is positive, and the pause
                // button only when count is positive.
                rightTv.visibility = if (taskTotal > 0) View.VISIBLE else View.GONE
                leftTv.visibility = if (count > 0) View.VISIBLE else View.GONE
                // taskTotal of -1 shows the queued count and a continue label; otherwise it shows
                // the downloading count with a pause label. Both labels call onLoadStart.
                headerTv.text = if (taskTotal == -1) {
                    itemView.context.getString(R.string.queued_tasks, count)
                } else if (taskType == TaskHolder.TaskType.RESTORE) {
                    itemView.context.getString(R.string.h_downloading_task_num, count.toString())
                } else {
                    itemView.context.getString(R.string.n_downloading_task_num, count.toString())
                }
                leftTv.setText(if (taskTotal == -1) R.string.p_continue else R.string.p_pause)
                leftTv.setOnClickListener { v -> onPauseClick(this, v) }
            } else {
                // Error header: clear-all is hidden and the left button becomes a local clear that
                // calls onRefresh.
                rightTv.visibility = View.GONE
                headerTv.text = if (taskType == TaskHolder.TaskType.RESTORE) {
                    itemView.context.getString(R.string.h_error_task_num, errorTaskCount)
                } else {
                    itemView.context.getString(R.string.b_error_task_num, errorTaskCount)
                }
                leftTv.setText(R.string.local_clear)
                leftTv.visibility = View.VISIBLE
                leftTv.setOnClickListener { v -> onClearClick(this, v) }
            }
        } else {
            val iconIv = itemView.findViewById<ImageView>(R.id.iv_icon)
            val titleTv = itemView.findViewById<TextView>(R.id.tv_title)
            val descTv = itemView.findViewById<TextView>(R.id.tv_desc)
            val progressPb = itemView.findViewById<ProgressBar>(R.id.pb_progress)
            val btnTv = itemView.findViewById<TextView>(R.id.btn_error_retry)
            val retryIv = itemView.findViewById<ImageView>(R.id.iv_retry)
            val deleteIv = itemView.findViewById<ImageView>(R.id.iv_delete)
            val timeTv = itemView.findViewById<TextView>(R.id.backup_time)

            // Views are reused across rows, so the time line is hidden first and only the status 4
            // or 6 branches show it again.
            timeTv.visibility = View.GONE
            retryIv.setImageResource(R.drawable.zui_ic_volume_ringtone)
            // The retry icon always resubmits this row's Tasks through onTaskAdded.
            retryIv.setOnClickListener { v -> onRetryClick(this, tasks, v) }

            // Restore records with a positive fraction override this value below.
            progressPb.progress = tasks.progress
            // This is the same index as the error header. Example: count 5 and taskInitCount 3
            // give 4, so rows at positions up to 4 show progress and description and later rows
            // hide them. With count and taskTotal both 0 it is 0, and every row after position 0
            // hides them.
            val firstItemInCurGroup = if (count > 0 || taskTotal > 0) {
                (if (count > taskInitCount) taskInitCount else count) + 1
            } else {
                0
            }

            progressPb.visibility = if (position > firstItemInCurGroup) View.GONE else View.VISIBLE
            descTv.visibility = if (position > firstItemInCurGroup) View.GONE else View.VISIBLE

            if (tasks is FileTasks) {
                // Remote task: details come from the database record matched by extra. extra must
                // not be null, since the !! operator throws, and the record itself may be null
                // when nothing matches.
                if (tasks.holdType == MessageCenter.HolderType.REMOTE.ordinal) {
                    val task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                        .getTaskByRemoteId(tasks.extra!!)

                    // The tap forwards onTaskChanged only when the record exists with status 2 and
                    // result 0.
                    itemView.setOnClickListener { v -> onOpenRemoteClick(task, this, tasks, v) }

                    var desc: String? = null
                    when (tasks.taskType) {
                        // Backup: the title and icon come from the record's file name. Image or
                        // video names try a local thumbnail of filePath and fall back to the
                        // generic image or video icon when ThumbUtils returns null.
                        TaskHolder.TaskType.BACK.ordinal -> {
                            desc = task?.fileName
                            titleTv.text = desc
                            if (iconIv != null) {
                                val isImage = FileUtils.isImageFile(desc)
                                val isVideo = FileUtils.isVideoFile(desc)
                                if (isImage || isVideo) {
                                    val thumb = ThumbUtils.getThumbnail(itemView.context, task?.filePath)
                                    if (thumb != null) {
                                        iconIv.setImageDrawable(thumb)
                                    } else {
                                        iconIv.setImageResource(
                                            if (isImage) {
                                                R.drawable.ic_image
                                            } else {
                                                R.drawable.zui_ic_file_video
                                            }
                                        )
                                    }
                                } else {
                                    val iconRes = FileIconResolver.iconForPath(desc)
                                    iconIv.setImageResource(iconRes)
                                }
                            }
                            // Backup rows in the remote branch never show the delete button.
                            deleteIv.visibility = View.GONE
                        }
                        // Restore: an image or video with an empty remark gets a static icon.
                        // Otherwise its thumbnail is loaded through Glide, with a ThumbnailKey
                        // when AppGlobals.initialFlag is set and the source device is cached, and
                        // as a plain bitmap load of remark in every other case.
                        TaskHolder.TaskType.RESTORE.ordinal -> {
                            titleTv.text = task?.fileName
                            if (task != null) {
                                val fileName = task.fileName
                                val isImage = FileUtils.isImageFile(fileName)
                                val isVideo = FileUtils.isVideoFile(fileName)
                                if (isImage || isVideo) {
                                    if (TextUtils.isEmpty(task.remark)) {
                                        iconIv.setImageResource(
                                            if (isImage) {
                                                R.drawable.ic_image
                                            } else {
                                                R.drawable.zui_ic_file_video
                                            }
                                        )
                                    } else {
                                        if (AppGlobals.initialFlag) {
                                            // Clears any earlier request on this view first, so a
                                            // reused row does not show the previous task's image.
                                            GlideUtils.withContext(itemView.context).clear(iconIv)
                                            val device = RemoteShareManager.getInstance(itemView.context)
                                                .getCachedDevice(task.did)
                                            // Without a cached device, remark is loaded directly
                                            // as a bitmap instead of through a key.
                                            if (device != null) {
                                                // thumbnail type depends on the source device kind and the media kind
                                                val remoteType = if (device.isPc()) {
                                                    if (FileUtils.isVideoFile(task.fileName)
                                                        && TextUtils.isEmpty(task.remark)
                                                    ) {
                                                        4
                                                    } else {
                                                        2
                                                    }
                                                } else {
                                                    if (FileUtils.isVideoFile(task.fileName)
                                                        && TextUtils.isEmpty(task.remark)
                                                    ) {
                                                        7
                                                    } else {
                                                        6
                                                    }
                                                }

                                                // Keyed requests time out after 5000 ms and show the
                                                // image icon both while loading and on failure.
                                                val options = RequestOptions()
                                                    .timeout(5000)
                                                    .placeholder(R.drawable.ic_image)
                                                    .error(R.drawable.ic_image)

                                                // The key carries device id, a path, the chosen type
                                                // and the total size; remark is used as the path
                                                // when present, otherwise filePath.
                                                if (!TextUtils.isEmpty(task.remark)) {
                                                    val thumbnailKey = ThumbnailKey(
                                                        task.did,
                                                        task.remark,
                                                        remoteType,
                                                        task.totalSize
                                                    )
                                                    GlideUtils.withContext(itemView.context)
                                                        .load(thumbnailKey)
                                                        .centerCrop()
                                                        .apply(options)
                                                        .into(iconIv)
                                                } else {
                                                    val thumbnailKey = ThumbnailKey(
                                                        task.did,
                                                        task.filePath,
                                                        remoteType,
                                                        task.totalSize
                                                    )
                                                    GlideUtils.withContext(itemView.context)
                                                        .load(thumbnailKey)
                                                        .centerCrop()
                                                        .apply(options)
                                                        .into(iconIv)
                                                }
                                            } else if (itemView.context != null) {
                                                Glide.with(itemView.context)
                                                    .asBitmap()
                                                    .load(task.remark)
                                                    .centerCrop()
                                                    .placeholder(
                                                        if (isImage) {
                                                            R.drawable.ic_image
                                                        } else {
                                                            R.drawable.zui_ic_file_video
                                                        }
                                                    )
                                                    .into(IconBitmapTarget(iconIv))
                                            }
                                        } else if (itemView.context != null) {
                                            // With initialFlag unset, remark is the Glide load
                                            // model and ThumbBitmapTarget sets the decoded bitmap
                                            // directly.
                                            Glide.with(itemView.context)
                                                .asBitmap()
                                                .load(task.remark)
                                                .centerCrop()
                                                .placeholder(
                                                    if (isImage) {
                                                        R.drawable.ic_image
                                                    } else {
                                                        R.drawable.zui_ic_file_video
                                                    }
                                                )
                                                .into(ThumbBitmapTarget(iconIv))
                                        }
                                    }
                                } else {
                                    val iconRes = FileIconResolver.iconForPath(task.fileName)
                                    iconIv.setImageResource(iconRes)
                                }
                            }

                            // Relies on the record found above; a remote restore task with no
                            // database record shows no delete button.
                            if (task != null && task.result == 1) {
                                // A record with result 1 whose errMsg equals the recycle_delete
                                // string shows neither progress nor delete. Any other result-1
                                // record gets a delete button that calls onTaskError.
                                if (task.errMsg == ContextUtil.getContext()
                                        .getString(R.string.recycle_delete)
                                ) {
                                    progressPb.visibility = View.GONE
                                    deleteIv.visibility = View.GONE
                                } else {
                                    deleteIv.setOnClickListener { v -> onProgressClick(this, task, v) }
                                    // A positive fraction swaps in the retry icon and shows
                                    // progress as a percentage, for example 0.42 becomes 42;
                                    // otherwise the delete icon shows and progress is hidden.
                                    if (task.fraction > 0f) {
                                        deleteIv.setImageResource(R.drawable.zui_ic_hand_retry)
                                        progressPb.progress = (task.fraction * 100).toInt()
                                        progressPb.visibility = View.VISIBLE
                                    } else {
                                        deleteIv.setImageResource(R.drawable.zui_ic_hand_delete)
                                        progressPb.visibility = View.GONE
                                    }
                                    deleteIv.visibility = View.VISIBLE
                                }
                            } else {
                                // No record, or a result other than 1, hides delete.
                                deleteIv.visibility = View.GONE
                            }
                        }
                    }

                    // The description always comes from Tasks, never from the database record.
                    descTv.text = tasks.desc

                    // taskTotal of -1 uses the progress color and replaces the status line with
                    // the unavailable-device text, naming the backup or recovery direction.
                    if (taskTotal == -1) {
                        btnTv.setTextColor(itemView.context.getColor(R.color.transmit_progress_color))
                    } else {
                        btnTv.setTextColor(itemView.context.getColor(R.color.secondary_text_color))
                    }

                    desc = if (taskTotal == -1) {
                        val remoteTaskDirection = if (tasks.taskType == TaskHolder.TaskType.RESTORE.ordinal) {
                            itemView.context.getString(R.string.recovery_task_direction_remote)
                        } else {
                            itemView.context.getString(R.string.backup_task_direction_remote)
                        }
                        itemView.context.getString(R.string.unavailable_device_text, remoteTaskDirection)
                    } else {
                        // Status 4 or 6 shows the timestamp when it is positive. The status line
                        // is then errMsg plus a space for a result-1 record, the formatted total
                        // size for any other record, and null when there is no record. Any other
                        // status shows queued text with the record's didDes, which is null when
                        // there is no record.
                        when (tasks.status) {
                            4, 6 -> {
                                if (tasks.timestamp > 0) {
                                    timeTv.text = DataFormatUtils.formatDateTime(tasks.timestamp)
                                    timeTv.visibility = View.VISIBLE
                                } else {
                                    timeTv.visibility = View.GONE
                                }
                                if (task != null) {
                                    if (task.result == 1) {
                                        btnTv.setTextColor(itemView.context.getColor(R.color.transmit_progress_color))
                                        task.errMsg + " "
                                    } else {
                                        DataFormatUtils.formatFileSize(itemView.context, task.totalSize, 1)
                                    }
                                } else {
                                    null
                                }
                            }
                            else -> {
                                itemView.context.getString(
                                    if (taskType == TaskHolder.TaskType.RESTORE) {
                                        R.string.queued_recovery_task
                                    } else {
                                        R.string.queued_backup_task
                                    },
                                    task?.didDes
                                )
                            }
                        }
                    }

                    btnTv.text = desc
                } else {
                    // In the non-remote branch delete always calls onTaskRemoved with this Tasks;
                    // the status branch below may hide it again.
                    deleteIv.setOnClickListener { v -> onDeleteClick(this, tasks, v) }
                    deleteIv.setImageResource(R.drawable.zui_ic_hand_delete)
                    // Rows share one layout, so a view that held a finished row (delete hidden)
                    // shows delete again; the finished branch below hides it.
                    deleteIv.visibility = View.VISIBLE
                    // Opening happens only for status 4 with result 0; onOpenClick's cast to
                    // FileTasks holds because this branch only runs for FileTasks.
                    itemView.setOnClickListener { v -> onOpenClick(tasks, this, v) }

                    var desc: String? = null

                    // Backup: extra resolves to a Uri, and a Uri that still exists loads a
                    // thumbnail; otherwise the icon comes from the resolved name.
                    if (tasks.taskType == TaskHolder.TaskType.BACK.ordinal) {
                        val intent = FileTaskUtils.getFilePath(tasks.extra)
                        desc = FileTaskUtils.getName(itemView.context, intent)
                        titleTv.text = desc
                        if (intent != null && UriUtils.exists(itemView.context, intent)) {
                            setThumbnailFromUri(intent, iconIv)
                        } else {
                            setIconByName(desc, iconIv)
                        }
                    } else if (tasks.taskType == TaskHolder.TaskType.RESTORE.ordinal) {
                        // Restore: extra resolves to a file record whose thumbUrl, if present,
                        // loads through Glide, with an icon chosen by name otherwise. With no
                        // record the row shows the failure icon and an empty title.
                        val file = FileTaskUtils.getLcgFile(tasks.extra)
                        if (file != null) {
                            desc = file.name
                            titleTv.text = desc
                            if (TextUtils.isEmpty(file.thumbUrl)) {
                                setIconByName(desc, iconIv)
                            } else {
                                setThumbnailFromPath(file.thumbUrl, iconIv)
                            }
                        } else {
                            iconIv.setImageResource(R.drawable.zui_ic_thumb_fail)
                            titleTv.text = ""
                        }
                    }

                    descTv.text = tasks.desc

                    // Same rule as the remote branch: taskTotal of -1 colors the line and shows
                    // the unavailable-device text.
                    if (taskTotal == -1) {
                        btnTv.setTextColor(itemView.context.getColor(R.color.transmit_progress_color))
                    } else {
                        btnTv.setTextColor(itemView.context.getColor(R.color.secondary_text_color))
                    }

                    desc = if (taskTotal == -1) {
                        val remoteTaskDirection = if (tasks.taskType == TaskHolder.TaskType.RESTORE.ordinal) {
                            itemView.context.getString(R.string.recovery_task_direction_remote)
                        } else {
                            itemView.context.getString(R.string.backup_task_direction_remote)
                        }
                        itemView.context.getString(R.string.unavailable_device_text, remoteTaskDirection)
                    } else {
                        when (tasks.status) {
                            4, 6 -> {
                                if (tasks.timestamp > 0) {
                                    timeTv.text = DataFormatUtils.formatDateTime(tasks.timestamp)
                                    timeTv.visibility = View.VISIBLE
                                } else {
                                    timeTv.visibility = View.GONE
                                }

                                // A non-zero result shows the failed text and keeps delete
                                // visible. Result 0 hides delete and shows the size FileTaskUtils
                                // reports for extra, formatted with one decimal place argument.
                                if (tasks.result != 0) {
                                    btnTv.setTextColor(itemView.context.getColor(R.color.transmit_progress_color))
                                    deleteIv.visibility = View.VISIBLE
                                    if (tasks.taskType == TaskHolder.TaskType.RESTORE.ordinal) {
                                        itemView.context.getString(R.string.h_failed_task)
                                    } else {
                                        itemView.context.getString(R.string.b_failed_task)
                                    }
                                } else {
                                    deleteIv.visibility = View.GONE
                                    val total = FileTaskUtils.getSize(itemView.context, tasks.extra, TaskHolder.TaskType.valueOf(tasks.taskType))
                                    DataFormatUtils.formatFileSize(itemView.context, total, 1)
                                }
                            }
                            else -> {
                                // Unlike the remote branch, the queued text here names no device.
                                itemView.context.getString(
                                    if (taskType == TaskHolder.TaskType.RESTORE) {
                                        R.string.queued_recovery_task_general
                                    } else {
                                        R.string.queued_backup_task_general
                                    }
                                )
                            }
                        }
                    }

                    btnTv.text = desc
                }
            }
        }
    }

    /**
     * Static icon chosen by FileIconResolver from the file name, including when the name is null.
     */
    private fun setIconByName(name: String?, imageView: ImageView) {
        val iconId = FileIconResolver.iconForName(name)
        imageView.setImageResource(iconId)
    }

    /**
     * A null uri shows the failure icon at once; otherwise Glide decodes a centre-cropped bitmap
     * and uses the same icon as its placeholder.
     */
    private fun setThumbnailFromUri(uri: Uri?, imageView: ImageView) {
        if (uri == null) {
            imageView.setImageResource(R.drawable.zui_ic_thumb_fail)
        } else if (imageView.context != null) {
            Glide.with(imageView.context)
                .asBitmap()
                .load(uri)
                .centerCrop()
                .placeholder(R.drawable.zui_ic_thumb_fail)
                .into(imageView)
        }
    }

    /**
     * Same as setThumbnailFromUri but for a path string; a null or empty path shows the failure
     * icon.
     */
    private fun setThumbnailFromPath(path: String?, imageView: ImageView) {
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.zui_ic_thumb_fail)
        } else if (imageView.context != null) {
            Glide.with(imageView.context)
                .asBitmap()
                .load(path)
                .centerCrop()
                .placeholder(R.drawable.zui_ic_thumb_fail)
                .into(imageView)
        }
    }

    /**
     * Static click handlers that receive the holder explicitly; each does nothing when the
     * holder's listener is null.
     */
    companion object {
        private fun onCancelClick(holder: TaskViewHolder, view: View) {
            holder.mUserClickOps?.onClear()
        }

        /**
         * The header's left button calls onLoadStart in both the pause and continue states; only
         * its label differs.
         */
        private fun onPauseClick(holder: TaskViewHolder, view: View) {
            holder.mUserClickOps?.onLoadStart()
        }

        private fun onDeleteClick(holder: TaskViewHolder, tasks: Tasks, view: View) {
            holder.mUserClickOps?.onTaskRemoved(tasks)
        }

        /**
         * The cast throws ClassCastException for any Tasks that is not a FileTasks; bind attaches
         * this handler only to FileTasks rows.
         */
        private fun onOpenClick(tasks: Tasks, holder: TaskViewHolder, view: View) {
            if ((tasks as FileTasks).status == 4 && tasks.result == 0) {
                holder.mUserClickOps?.onTaskChanged(tasks)
            }
        }

        /**
         * The error header's local clear maps to onRefresh, not to onClear.
         */
        private fun onClearClick(holder: TaskViewHolder, view: View) {
            holder.mUserClickOps?.onRefresh()
        }

        private fun onRetryClick(holder: TaskViewHolder, tasks: Tasks, view: View) {
            holder.mUserClickOps?.onTaskAdded(tasks)
        }

        /**
         * The record is captured when the row is bound, so a tap checks the status and result read
         * at that time.
         */
        private fun onOpenRemoteClick(task: Task2?, holder: TaskViewHolder, tasks: Tasks, view: View) {
            if (task != null && task.status == 2 && task.result == 0) {
                holder.mUserClickOps?.onTaskChanged(tasks)
            }
        }

        /**
         * Passes the database record rather than the Tasks, so the listener acts on the remote
         * entry.
         */
        private fun onProgressClick(holder: TaskViewHolder, task: Task2, view: View) {
            holder.mUserClickOps?.onTaskError(task)
        }
    }
}
