/*
 * Backs a RecyclerView of tasks split into two groups, each with its own header row: running tasks
 * first, then completed ones. The running group shows at most getRunningLimit() rows and the
 * completed group at most MAX_VISIBLE_COMPLETE rows, and both lists are guarded by dataLock.
 * Incremental methods such as updateItem, updateTask and moveToComplete change the lists and then
 * send fine-grained notify calls whose positions come from getRunningGroupPosition(). The setters
 * replace data and fall back to notifyDataSetChanged. filterOutFinishedTasks works on
 * Dispatchers.Default, but it switches to Main for each list change, so the notify calls run
 * there.
 */
package com.syteza.filemanager.cloud.view

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.ui.Tasks
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.utils.SingleRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TaskManagerAdapter(
    private val scope: LifecycleCoroutineScope,
    private val taskType: TaskHolder.TaskType,
    private var clickOps: CloudTaskListener?
) :
    RecyclerView.Adapter<TaskViewHolder>(), SpinnerGroupRecyclerViewContainer.GroupAdapter {
    companion object {
        /**
         * Cap on completed rows counted by getItemCount; the completed tasks beyond it stay in
         * completeTasks but get no row and no notify calls.
         */
        private const val MAX_VISIBLE_COMPLETE= 500
    }
    private var runningTasks: ArrayList<Tasks>? = null
    private var completeTasks: ArrayList<Tasks>? = null
    /**
     * A value of -1 lifts the running row cap (see getRunningLimit). Any negative value picks the
     * *_fail layouts. A positive value keeps the running header even when runningTasks is empty.
     */
    private var failedCount = 0
    private val singleRunner = SingleRunner()
    /**
     * Tasks removed through removeTaskByUser. insertItem refuses these, and entries are only ever
     * added, so such a task cannot come back through insertItem while this adapter lives.
     */
    private val deletedTasks = arrayListOf<Tasks>()
    private val deletedLock = Any()
    /**
     * Guards runningTasks and completeTasks. Nested synchronized(dataLock) blocks, such as
     * updateItem calling insertItem, work because JVM monitors are reentrant.
     */
    private val dataLock = Any()
    /**
     * Maps an adapter position to a task, or null for the header positions. Example: 3 running and
     * 5 complete give itemCount 4+6=10 and a complete header at 4, so position 5 maps to
     * completeTasks[0] and position 4 maps to null.
     */
    private fun getTaskForPosition(position: Int): Tasks? {

        val runningCount = runningTasks?.let {
            if (it.size > getRunningLimit()) getRunningLimit() else it.size
        } ?: 0
        return if (position in 1..runningCount) {
            runningTasks?.get(position - 1)
        } else if (position < itemCount && getRunningGroupPosition() + 1 <= position) {
            completeTasks?.get(position - ((getRunningGroupPosition()) + 1))
        } else {
            null
        }
    }

    /**
     * 10 in every case except failedCount == -1.
     */
    private fun getRunningLimit() = if (failedCount == -1) Integer.MAX_VALUE else 10

    private fun deleteItem(tasks: Tasks?) {
        if (tasks == null) return
        LogUtil.d("TaskManagerAdapter", "deleteItem ${tasks.taskId} ${tasks.status}")
        //更新complete 条目
        synchronized(dataLock){
            // Taken before removeFromRunning, so the complete offsets are relative to the layout
            // that existed before this call.
            val oldCompleteGroupPosition = getRunningGroupPosition()
            removeFromRunning(tasks)
            // Returning right after removeAt ends the forEachIndexed, so the loop never goes on
            // over the shrunk list.
            completeTasks?.forEachIndexed { index, it ->
                if (it == tasks) {
                    completeTasks?.removeAt(index)
                    if (index < MAX_VISIBLE_COMPLETE && index>=0)  {
                        //只有显示的complete区域更新需要notify，不可见的更新不需要
                        notifyItemChanged(oldCompleteGroupPosition)
                        // Removes the row, then redraws the visible rows after it, whose positions
                        // shifted by one.
                        notifyItemRemoved(oldCompleteGroupPosition + 1 + index)
                        notifyItemRangeChanged(oldCompleteGroupPosition + 1 + index + 1,MAX_VISIBLE_COMPLETE-index-1)
                        if (completeTasks?.size == 0) {
                            // Once the last completed row is gone, its header must go too, so a
                            // full refresh is used.
                            notifyDataSetChanged()
                        }
                    }
                    return
                }
            }
        }
    }

    /**
     * Runs deleteItem on the main thread so that its notify calls happen there. It returns false
     * if deleteItem threw and true otherwise.
     */
    private suspend fun innerDeleteItemSuspend(it: Tasks): Boolean {
        return withContext(Dispatchers.Main) {
            try {
                deleteItem(it)
            } catch (e: Throwable) {
                return@withContext false
            }
            return@withContext true
        }
    }

    private fun insertItem(tasks: Tasks) {
        // Any status other than 4 or 6 counts as running.
        val isRunning = tasks.status != 4 && tasks.status != 6
        LogUtil.d(
            "TaskManagerAdapter",
            "insertItem  ${tasks.taskId} ${tasks.status} ${tasks.puid}"
        )
        synchronized(deletedLock) {
            if (deletedTasks.contains(tasks)) {
                LogUtil.d(
                    "TaskManagerAdapter",
                    "insertItem  ${tasks.taskId} ${tasks.status} ${tasks.puid} cancel because it deleted by user"
                )
                return
            }
        }
        // The running list is kept in descending progress order. A new task goes before the first
        // entry whose progress is lower, so progresses [80,50,20] plus a new 60 give an insert at
        // index 1, adapter position 2.
        synchronized(dataLock) {//runningTasks 和 completeTasks 的数据更新需要原子操作
            if (isRunning) {
                var inserted = false
                for (i in 0 until (runningTasks?.size ?: 0)) {
                    if ((runningTasks?.get(i)?.progress ?: Int.MAX_VALUE) < tasks.progress) {
                        runningTasks?.add(i, tasks)
                        //runningTasks的条目由1条变2条要做单独的处理
                        if ((runningTasks?.size ?: 0) <= 1 && failedCount <= 0) {
                            // Position 0 is the running header, so the first running row also
                            // needs the header inserted with it.
                            notifyItemRangeInserted(0, 2)
                        } else {
                            notifyItemChanged(0)
                            notifyItemInserted(i + 1)
                        }
                        inserted = true
                        break
                    }
                }
                // No lower-progress entry was found, so the task is appended. Nothing is inserted
                // when runningTasks is null.
                if (!inserted && runningTasks != null) {
                    runningTasks?.add(tasks)
                    val runningSize = runningTasks?.size ?: 0
                    if (runningSize <= 1 && failedCount <= 0) {
                        notifyItemRangeInserted(0, 2)
                    } else {
                        notifyItemChanged(0)
                        // An appended row past the cap has no adapter position, so only the header
                        // is redrawn.
                        if (runningSize <= getRunningLimit()) notifyItemInserted(runningSize)
                    }
                }
            } else {
                //run 变为complete的动画处理
                completeTasks?.add(0, tasks)
                val completeSize = completeTasks?.size ?: 0
                if (completeSize > MAX_VISIBLE_COMPLETE) {
                    //超过500条时只刷新可见的complete区域
                    notifyItemRangeChanged(getRunningGroupPosition(), getCompleteVisibleCount() + 1)
                } else {
                    //没有更新到500
                    if ((completeTasks?.size ?: 0) > 1) {
                        notifyItemChanged(getRunningGroupPosition())
                        notifyItemInserted(getRunningGroupPosition() + 1)
                    } else {
                        // The first completed task brings its header with it, so two rows are
                        // inserted at the header position.
                        notifyItemRangeInserted(
                            getRunningGroupPosition(),
                            1 + 1
                        )
                    }
                }
            }
        }
    }

    /**
     * Moves a task out of the running group and to the front of the completed group, and chooses
     * notify calls that can animate the move. The local startPosition is the task's old adapter
     * position when a move animation is possible, and -1 otherwise.
     */
    private fun moveToComplete(tasks: Tasks) {
        LogUtil.d(
            "TaskManagerAdapter",
            "moveToComplete ${tasks.taskId} ${tasks.status} ${tasks.puid} runningCount ${runningTasks?.size} completeCount ${completeTasks?.size} failedCount $failedCount"
        )
        synchronized(dataLock) {
            // -2 means there is no running list; anything below zero ends up as -1.
            var startPosition = runningTasks?.indexOf(tasks) ?: -2
            if (startPosition >= 0) {
                runningTasks?.removeAt(startPosition)
                // When the last running row leaves and there are no failed rows, the running
                // header goes too, so both the header and the row are removed.
                if (runningTasks?.size == 0 && failedCount <= 0) {
                    //runningTasks总条目变为0也要特殊处理，动画播放不了
                    notifyItemRangeRemoved(0, 1 + 1)
                    startPosition = -1
                } else if ((runningTasks?.size ?: 0) < getRunningLimit()) {
                    notifyItemChanged(0)
                    startPosition++
                } else {
                    //多于限制就全部做animation更新
                    notifyItemRangeChanged(0, getRunningLimit() + 1)
                    startPosition = -1
                }
            } else {
                startPosition = -1
            }
            var completeIndex = -2
            completeTasks?.run {
                completeIndex = indexOf(tasks)
            }
            // Read after the running removal, so it is the current position of the complete
            // header.
            val oldCompleteGroupPosition = getRunningGroupPosition()
            LogUtil.d("TaskManagerAdapter", "moveToComplete startPosition $startPosition  completeIndex $completeIndex oldCompleteGroupPosition ${oldCompleteGroupPosition}")
            if (completeIndex >= 0) {
                // The task is already in the completed list, so it is put back at its own index,
                // and the passed object replaces the stored one.
                reinsertAt(completeIndex, tasks, completeTasks)
                if (startPosition >= 0) {
                    notifyItemRemoved(startPosition)
                    notifyItemChanged(oldCompleteGroupPosition + 1 + completeIndex)
                } else {
                    // Redraws from the complete header through that row: completeIndex + 2 rows.
                    notifyItemRangeChanged(oldCompleteGroupPosition, completeIndex + 2)
                }
            } else if (completeTasks?.size == 0) {
                completeTasks?.add(0, tasks)
                //需要单独处理一下空条目和insert只存在一个条目之间的区别
                if (startPosition >= 0) {
                    notifyItemChanged(getRunningGroupPosition())// group说明头
                    // Moves the old running row to the first completed slot, just below the
                    // header.
                    notifyItemMoved(startPosition, 1 + getRunningGroupPosition())//移动条目
                    notifyItemChanged(getRunningGroupPosition() + 1)//更新第一个条目
                } else {
                    notifyItemRangeInserted(getRunningGroupPosition(), 1 + 1)//插入第一个条目
                }
            } else {
                completeTasks?.add(0, tasks)
                if ((completeTasks?.size ?: 0) > MAX_VISIBLE_COMPLETE){
                    if (startPosition < 0) {
                        //直接insert，只更新可见的complete区域
                        notifyItemRangeChanged(oldCompleteGroupPosition, getCompleteVisibleCount() + 1)
                        return
                    }else{
                        //移动 一个+ 修改一个+ 删除最后一个
                        notifyItemMoved(startPosition, oldCompleteGroupPosition + 1)
                        notifyItemRangeChanged(oldCompleteGroupPosition, 2)
                        // The front insert pushes the last visible row past the cap. Example:
                        // header at 4 and 500 visible rows, so the row that slides to 505 is
                        // removed.
                        notifyItemRemoved(oldCompleteGroupPosition + getCompleteVisibleCount() + 1)
                    }
                } else {
                    if (startPosition < 0) {
                        //直接insert
                        notifyItemChanged(oldCompleteGroupPosition)
                        notifyItemInserted(oldCompleteGroupPosition + 1)
                        return
                    }
                    notifyItemChanged(oldCompleteGroupPosition)// group说明头
                    notifyItemMoved(startPosition, oldCompleteGroupPosition + 1)//移动条目
                    notifyItemChanged(oldCompleteGroupPosition + 1)//更新第一个条目
                }
            }
        }
    }

    /**
     * Runs moveToComplete on the main thread.
     */
    private suspend fun moveToCompleteSuspend(tasks: Tasks) {
        withContext(Dispatchers.Main) {
            moveToComplete(tasks)
        }
    }

    /**
     * Moves an item rather than swapping it. The target is reduced by one when moving forward, so
     * from 2 to 5 in a six-item list the item ends at index 4. It does nothing for a null list, an
     * out-of-range index or equal indices.
     */
    private fun swapItems(fromPosition: Int, toPosition: Int, list: ArrayList<Tasks>?) {
        synchronized(dataLock) {
            if (list == null || fromPosition < 0 || toPosition < 0 || fromPosition >= list.size || toPosition >= list.size || fromPosition == toPosition) return
            val item = list.removeAt(fromPosition)
            val trueTo = if (fromPosition < toPosition) toPosition - 1 else toPosition
            list.add(trueTo, item)
        }
    }

    /**
     * Takes running-list indices and adds 1 for the header. Rows at or beyond the running cap have
     * no adapter position, so they get no move.
     */
    private fun notifyItemMovedAndChanged(fromPosition: Int, toPosition: Int) {
        when {
            //都小于limit，就正常修改就行
            fromPosition < getRunningLimit() && toPosition < getRunningLimit() -> {
                notifyItemMoved(fromPosition + 1, toPosition + 1)
                notifyItemChanged(toPosition + 1)
            }
            //如果trueTo在显示范围就修改
            toPosition < getRunningLimit() -> {
                notifyItemChanged(toPosition + 1)
            }
            //any 大于最大显示条目数都不需要显示
            else -> {
            }
        }
    }

    /**
     * Re-adds the task only if remove found an equal element. Called with the task's own index, it
     * leaves the order unchanged.
     */
    private fun reinsertAt(index: Int, tasks: Tasks, list: ArrayList<Tasks>?) {
        synchronized(dataLock) {
            if (list?.remove(tasks) == true) {
                list.add(index, tasks)
            }
        }
    }

    private fun removeFromRunning(tasks: Tasks?) {

        if (tasks == null) return
        synchronized(dataLock) {
            var runningIndex = -1
            runningTasks?.forEachIndexed { index, it ->
                if (it == tasks) {
                    runningIndex = index
                    runningTasks?.removeAt(index)
                    // The last running row is gone and no failed count keeps the header, so the
                    // header and the row are removed together.
                    if ((runningTasks?.size ?: 0) <= 0 && failedCount <= 0) {
                        notifyItemRangeRemoved(0, 1 + 1)
                    } else {
                        notifyItemChanged(0)
                        notifyItemRemoved(runningIndex + 1)
                    }
                    return
                }
            }
        }
    }
    private fun getCompleteVisibleCount() : Int{
        val completeSize = completeTasks?.size ?: 0
        return if(completeSize> MAX_VISIBLE_COMPLETE)  MAX_VISIBLE_COMPLETE else completeSize
    }
    /**
     * Adapter position of the complete header, which equals the number of rows in the running
     * section. Example: 12 running tasks with the cap of 10 give 11; an empty list with
     * failedCount > 0 gives 1 (header only); a null list gives 0.
     */
    private fun getRunningGroupPosition(): Int {
        return when {
            runningTasks == null -> 0
            runningTasks!!.size > getRunningLimit() -> getRunningLimit() + 1
            runningTasks!!.size <= 0 -> if (failedCount > 0) 1 else 0
            else -> runningTasks!!.size + 1
        }
    }

    fun getRunningCount(): Int {
        return this.runningTasks?.size ?: 0
    }


    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val tasks = getTaskForPosition(position)
        LogUtil.d(
            "TaskManagerAdapter",
            "onBindViewHolder viewType ${holder.itemViewType} $position ${tasks?.taskId} ${tasks?.puid} ${tasks?.status} ${tasks?.result}"
        )
        // tasks is null for header rows, so the holder must tell the row kind from position and
        // the counts passed here.
        holder.bind(tasks, runningTasks?.size ?: 0, completeTasks?.size ?: 0, position, failedCount,getRunningLimit())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        if (viewType == 1) {
            // View type 1 is a header; see getItemViewType.
            val itemLayout = if (this.failedCount < 0) R.layout.task_head_progress_fail else R.layout.task_head_progress
            return TaskViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(itemLayout, parent, false), taskType, clickOps
            )
        } else {
            val itemLayout =
                if (this.failedCount < 0) R.layout.task_list_progress_fail else R.layout.task_list_progress
            return TaskViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(itemLayout, parent, false), taskType, clickOps
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setFailedCount(failedCount: Int) {
        val oldCount = itemCount
        this.failedCount = failedCount
        LogUtil.d("TaskManagerAdapter", "setFailedCount failedCount =" + this.failedCount + " ")
        // If the row count is unchanged, only the running header depends on failedCount and is
        // redrawn. Any count change, such as -1 lifting the running cap, needs a full refresh.
        if (itemCount > 0 && itemCount == oldCount) {
            notifyItemChanged(0)
        } else {
            notifyDataSetChanged()
        }
    }

    fun refreshAll() {
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setTaskLists(group: TaskViewModel.TaskGroup?) {
        LogUtil.d(
            "TaskManagerAdapter",
            "insertItem runningCount ${group?.runningTasks?.size} completeCount ${group?.completeTasks?.size}"
        )
        synchronized(dataLock){
            // The lists are copied so that later mutation here leaves the TaskGroup lists
            // unchanged.
            this.runningTasks = group?.runningTasks?.let { ArrayList(it) } ?: ArrayList()
            this.completeTasks = group?.completeTasks?.let { ArrayList(it) } ?: ArrayList()
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setRunningTasks(taskList: ArrayList<Tasks>?) {
        val oldCount = itemCount
        // Unlike setTaskLists, this keeps the caller's list itself, so the insert and remove
        // methods here change that list.
        this.runningTasks = taskList
        if (itemCount > 0 && itemCount == oldCount) {
            notifyItemChanged(0)
        } else {
            notifyDataSetChanged()
        }
    }

    fun updateItem(tasks: Tasks?) {
        if (tasks == null) {
            return
        }
        LogUtil.d(
            "TaskManagerAdapter",
            "updateItem ${tasks.taskId} ${tasks.status} ${tasks.result} ${tasks.extra}"
        )
        // Status 4 moves the task to the completed group. Because 4 is taken by this branch, only
        // status 6 reaches deleteItem below.
        if (tasks.status == 4) {
            moveToComplete(tasks)
        } else if (tasks.status == 4 || tasks.status == 6) {
            deleteItem(tasks)
        } else {
            synchronized(dataLock) {
                var runningIndex = runningTasks?.indexOf(tasks) ?: -1
                if (runningIndex >= 0) {
                    //排序更新
                    reinsertAt(runningIndex, tasks, runningTasks)
                    notifyItemChanged(runningIndex + 1)
                    return
                }
                //已在complete列表中的条目只更新该条目
                var completeIndex = completeTasks?.indexOf(tasks) ?: -1
                if (completeIndex >= 0) {
                    //排序更新
                    reinsertAt(completeIndex, tasks, completeTasks)
                    //只通知可见的complete条目
                    if (completeIndex < MAX_VISIBLE_COMPLETE) notifyItemChanged(getRunningGroupPosition() + completeIndex + 1)
                    return
                }
                // The task is in neither list, so it is added as new. insertItem still skips tasks
                // the user deleted.
                insertItem(tasks)
            }
        }
    }

    /**
     * Finds the running task matching puid and taskID and writes the new progress and desc onto
     * it. The returns inside forEachIndexed leave the whole method, because forEachIndexed is
     * inline. The local runningIndex is the target slot: the first entry with lower progress, or
     * the last entry. The local completeIndex is the matched task's index in runningTasks. The
     * completed list is searched only if no running entry matched.
     */
    fun updateTask(puid: String, taskID: Int, progress: Int, desc: String?) {
        synchronized(dataLock){
            LogUtil.d(
                "TaskManagerAdapter",
                "updateTask taskID $taskID progress $progress  $desc"
            )
            try {
                var runningIndex = -1
                var completeIndex = -1
                runningTasks?.forEachIndexed { index, tasks ->
                    if (runningIndex < 0 && (tasks.progress < progress || index == (runningTasks?.size ?: 0) - 1)) {
                        //第一个进度小于新进度的位置（或最后一项）作为目标位置
                        runningIndex = index
                        if (completeIndex >= 0) {
                            if (index != completeIndex && completeIndex >= getRunningLimit()) {
                                //目标条目在可显示范围之外时移动到新位置
                                if (completeIndex >= getRunningLimit()) {
                                    swapItems(completeIndex, runningIndex, runningTasks)
                                    notifyItemMovedAndChanged(completeIndex, runningIndex)
                                }
                                return
                            } else {
                                //同一条只更新进度就可以了
                                notifyItemChanged(completeIndex+1)
                                return
                            }
                        }
                    } else if (index >= getRunningLimit() && completeIndex >= 0) {
                        //已超出可显示范围且已找到对应条目，提前退出
                        notifyItemChanged(completeIndex+1)
                        return
                    }
                    if (puid == tasks.puid && tasks.taskId == taskID) {
                        // A match with status 3 is left untouched, and the search stops.
                        if (tasks.status == 3) return
                        completeIndex = index
                        tasks.progress = progress
                        tasks.desc = desc
                        // A redraw or move is sent only when the target slot was chosen at or
                        // before this element. Otherwise the method returns with only the data
                        // updated.
                        if (runningIndex >= 0) {
                            // Reordering happens only for a match at or beyond the cap. A visible
                            // match keeps its slot and is just redrawn.
                            if (index != runningIndex && completeIndex >= getRunningLimit()) {
                                if (completeIndex >= getRunningLimit()) {
                                    swapItems(index, runningIndex, runningTasks)
                                    notifyItemMovedAndChanged(index, runningIndex)
                                }
                                return
                            } else {
                                //同一条只更新进度就可以了
                                notifyItemChanged(completeIndex+1)
                                return
                            }
                        }
                        return
                    }
                }
                completeTasks?.forEachIndexed { index, tasks ->
                    if (puid == tasks.puid && tasks.taskId == taskID && tasks.status != 3) {
                        tasks.progress = progress
                        tasks.desc = desc
                        //completeHeader的变化就不用通知了
                        if (index< MAX_VISIBLE_COMPLETE) notifyItemChanged(getRunningGroupPosition()+index+1)
                        return
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Header view used by SpinnerGroupRecyclerViewContainer. It picks the same layouts as view
     * type 1 in onCreateViewHolder.
     */
    override fun createGroupView(parent: ViewGroup, viewType: Int): View {
        val itemLayout =
            if (this.failedCount < 0) R.layout.task_head_progress_fail else R.layout.task_head_progress
        return LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
    }

    /**
     * Positions before the complete header belong to the running header at 0, and the rest belong
     * to the complete header. Only a negative position gets -1.
     */
    override fun getGroupPosition(position: Int): Int {
        if (position in 0 until getRunningGroupPosition()) {
            return 0
        } else if (position >= getRunningGroupPosition()) {
            return getRunningGroupPosition()
        }
        return -1
    }

    override fun getGroupViewType() = 1

    override fun getItemPosition(position: Int): Int {
        return super.getItemPosition(position)
    }

    /**
     * Wraps the container's header view in a fresh holder so that it binds exactly as an in-list
     * header does.
     */
    override fun bindGroupView(holder: View, position: Int) {
        val task = TaskViewHolder(holder, taskType, clickOps)
        onBindViewHolder(task, position)
    }

    /**
     * The running part matches getRunningGroupPosition(). The complete part is capped at
     * MAX_VISIBLE_COMPLETE + 1 rows, header included, and an empty completed list has no header.
     */
    override fun getItemCount(): Int = synchronized(dataLock){
        when {
            runningTasks == null -> 0
            (runningTasks?.size ?: 0) > getRunningLimit() -> getRunningLimit() + 1
            (runningTasks?.size ?: 0) <= 0 -> if (failedCount > 0) 1 else 0
            else -> (runningTasks?.size ?: 0) + 1
        } + when {
            completeTasks == null -> 0
            (completeTasks?.size ?: 0) > MAX_VISIBLE_COMPLETE -> MAX_VISIBLE_COMPLETE + 1
            (completeTasks?.size ?: 0) > 0 -> (completeTasks?.size ?: 0) + 1
            else -> 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return synchronized(dataLock){
            // Position 0 is always a header: the running header, or the complete header when the
            // running section is absent. The second header sits right after the visible running
            // rows, and it counts only when the running section exists.
            if (position == 0 || ((runningTasks?.size
                    ?: 0) > 0 || failedCount > 0) && position == (when {
                    runningTasks == null -> 0
                    runningTasks!!.size > getRunningLimit() -> getRunningLimit()
                    else -> runningTasks!!.size
                } + 1)
            ) {
                1
            } else {
                super.getItemViewType(position)
            }
        }
    }

    /**
     * Removes every task equal to one in toList from both lists, then refreshes fully, because the
     * removed rows can be scattered.
     */
    fun removeTasks(toList: List<Tasks>?) {
        if (toList == null) return
        synchronized(dataLock) {
            runningTasks?.removeIf {
                toList.contains(it)
            }
            completeTasks?.removeIf {
                toList.contains(it)
            }
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearSuccessTasks() {
        LogUtil.d("TaskManagerAdapter", "clearSuccessTasks")
        synchronized(dataLock){
            completeTasks?.clear()
        }
        notifyDataSetChanged()
    }

    fun removeTaskByUser(tasks: Tasks?) {
        if(tasks == null) return
        // Recorded before the deletion, so a later updateItem for this task cannot put it back.
        synchronized(deletedLock) {
            deletedTasks.add(tasks)
        }
        deleteItem(tasks)
    }

    fun filterOutFinishedTasks(taskIds: IntArray?, taskResult: IntArray?) {

        // Logs the incoming ids and results as comma-joined lists.
        LogUtil.d("TaskManagerAdapter","filterOutFinishedTasks ${taskIds?.toList()?.let { TextUtils.join(",", it) }} ${taskResult?.toList()?.let { TextUtils.join(",", it) }}")
        // The ids and results are paired by index, so arrays of different lengths are ignored.
        if(taskIds?.size != taskResult?.size)  return
        scope.launch(Dispatchers.Default) {
            // The whole pass runs inside singleRunner.runExclusive. Each element then checks
            // isActive, so a cancelled scope stops the rest.
            singleRunner.runExclusive {
                taskIds?.forEachIndexed { index, it ->
                    if (!isActive){
                        return@runExclusive
                    }
                    try {
                        val task = synchronized(dataLock){
                            runningTasks?.firstOrNull {tasks ->
                                tasks.taskId == it
                            }
                        }?: return@forEachIndexed
                        task.status = 4
                        task.result = taskResult!![index]
                        // A task not yet in the completed list is moved there. If it is already
                        // there, the running entry is deleted instead. Both calls switch to Main
                        // for their list changes and notifies.
                        if (completeTasks?.none { tasks -> tasks == task } == true) {
                            moveToCompleteSuspend(task)
                        } else {
                            innerDeleteItemSuspend(task)
                        }
                    }catch (e:Exception){
                        // The catch is per element, so one failed task does not stop the others.
                        e.printStackTrace()
                    }
                }
            }
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    fun finishAll() {
        LogUtil.d("TaskManagerAdapter", "finish")
        synchronized(dataLock){
            // Only running tasks are dropped; completed ones stay.
            runningTasks?.clear()
        }
        notifyDataSetChanged()
    }

    fun getCompleteCount(): Int {
        return completeTasks?.size ?: 0
    }

}
