/*
 * Orders file, media and face-cluster lists for the file manager's sort menu, and turns a sort
 * choice into an SQL ORDER BY fragment. SortType and OrderType each carry a stable integer value,
 * which SortPreferences stores and fromValue reads back, plus a localized title for the menu. Each
 * public sort entry point builds a Comparator from a private compare function. Descending order is
 * mostly done by swapping the two operands before comparing, rather than by negating the result.
 * DEFAULT means ranking by similarity where that data is used, with modification time otherwise or
 * as a tiebreak.
 */
package com.syteza.filemanager.sort

import android.content.Context
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.faceCluster.PersonImageItem
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.PinyinUtils
import java.io.File

object Sort {
    /**
     * The integer values do not follow declaration order: DEFAULT is 3, while TIME, SIZE and NAME
     * are 0 to 2. Persisted settings must therefore go through value() and fromValue, never
     * through ordinal.
     */
    enum class SortType {
        DEFAULT {
            override fun value() = 3

            override fun title(context: Context) = context.getString(R.string.sort_default)
        },
        TIME {
            override fun value() = 0

            override fun title(context: Context) = context.getString(R.string.by_time)
        },
        SIZE {
            override fun value() = 1

            override fun title(context: Context) = context.getString(R.string.by_size)
        },
        NAME {
            override fun value() = 2

            override fun title(context: Context) = context.getString(R.string.by_name)
        };

        companion object {
            /**
             * Searches the four constants one by one. A value with no match throws
             * IllegalArgumentException, which callers such as SortPreferences catch so they can
             * fall back to a default.
             */
            fun fromValue(value: Int) = values().find { it.value() == value } ?: throw IllegalArgumentException("not found IconEnum with $value")
        }
        abstract fun value(): Int

        abstract fun title(context: Context): String
    }

    /**
     * DESCEND is stored as 0 and ASCEND as 1.
     */
    enum class OrderType {
        DESCEND {
            override fun value() = 0

            override fun title(context: Context) = context.getString(R.string.descend)
        },
        ASCEND {
            override fun value() = 1

            override fun title(context: Context) = context.getString(R.string.ascend)
        };

        companion object {
            fun fromValue(value: Int) = values().find { it.value() == value } ?: throw IllegalArgumentException("not found IconEnum with $value")
        }

        abstract fun value(): Int

        abstract fun title(context: Context): String
    }

    private fun compareByOrder(
        orderType: OrderType,
        sortType: SortType,
        isAiPic: Boolean,
        leftInfo: BaseFileInfo,
        rightInfo: BaseFileInfo
    ): Int {
        // Swapping the operands for DESCEND reverses every branch below at once. For example,
        // sizes 10 and 20 compare as 20 against 10 and give a positive result, which puts the
        // larger file first.
        val newLeftInfo = if (orderType == OrderType.DESCEND) rightInfo else leftInfo
        val newRightInfo = if (orderType == OrderType.DESCEND) leftInfo else rightInfo
        return when (sortType) {
            SortType.TIME -> {
                newLeftInfo.modifiedTime.compareTo(newRightInfo.modifiedTime)
            }
            SortType.SIZE -> {
                newLeftInfo.size.compareTo(newRightInfo.size)
            }
            SortType.NAME -> {
                PinyinUtils.comparePinyin(newLeftInfo.name, newRightInfo.name)
            }
            SortType.DEFAULT -> {
                // DEFAULT ranks by similarity only when isAiPic is set; otherwise it behaves like
                // TIME, still honouring orderType.
                if (isAiPic) {
                    newLeftInfo.similarity.compareTo(newRightInfo.similarity)
                } else {
                    newLeftInfo.modifiedTime.compareTo(newRightInfo.modifiedTime)
                }
            }
        }
    }

    /**
     * The arguments are reversed, so higher similarity sorts first.
     */
    private fun compareSimilarity(leftInfo: BaseFileInfo, rightInfo: BaseFileInfo): Int {
        return rightInfo.similarity.compareTo(leftInfo.similarity)
    }

    private fun compareBaseInfo(
        orderType: OrderType,
        sortType: SortType,
        leftInfo: BaseFileInfo,
        rightInfo: BaseFileInfo
    ): Int {
        // Directories always come before files, whatever the sort or order type, because this
        // check runs before the operands are swapped.
        if (leftInfo.isDir && !rightInfo.isDir) return -1
        if (!leftInfo.isDir && rightInfo.isDir) return 1
        // DEFAULT is swapped the same way as DESCEND. It therefore always ranks the highest
        // similarity first and, on equal similarity, the newest modification time first; orderType
        // has no effect on it.
        val newLeftInfo = if (orderType == OrderType.DESCEND || sortType == SortType.DEFAULT) rightInfo else leftInfo
        val newRightInfo = if (orderType == OrderType.DESCEND || sortType == SortType.DEFAULT) leftInfo else rightInfo
        return when (sortType) {
            SortType.TIME -> {
                newLeftInfo.modifiedTime.compareTo(newRightInfo.modifiedTime)
            }
            SortType.SIZE -> {
                newLeftInfo.size.compareTo(newRightInfo.size)
            }
            SortType.NAME -> {
                PinyinUtils.comparePinyin(newLeftInfo.name, newRightInfo.name)
            }
            SortType.DEFAULT -> {
                if (newLeftInfo.similarity == newRightInfo.similarity){
                    newLeftInfo.modifiedTime.compareTo(newRightInfo.modifiedTime)
                }else{
                    newLeftInfo.similarity.compareTo(newRightInfo.similarity)
                }
            }
        }
    }

    /**
     * Builds an ORDER BY fragment from a column name plus a direction. For example, SIZE with
     * ASCEND gives "_size asc", and NAME with DESCEND gives "_display_name COLLATE UNICODE desc".
     * TIME and DEFAULT both map to date_modified.
     */
    fun toSortSql( sortType: SortType, orderType: OrderType): String{
        val orderStr = when (orderType) {
            OrderType.DESCEND -> {
                " desc"
            }
            OrderType.ASCEND -> {
                " asc"
            }
        }
        val sortTypeStr = when (sortType) {
            SortType.SIZE -> {
                "_size"
            }
            SortType.NAME -> {
                "_display_name COLLATE UNICODE"
            }
            else -> {
                "date_modified"
            }
        }
        return "$sortTypeStr$orderStr"
    }

    /**
     * Both lists may be mutated, and the result is either a new list or the same list object,
     * depending on the branch. With isAiPic, only list is sorted and aiDataOthers is ignored. For
     * DEFAULT, list is sorted in place, the top 50 of aiDataOthers by similarity are interleaved
     * into it, duplicates are removed, and list itself is returned.
     */
    fun sortList(
        list: ArrayList<BaseFileInfo>,
        aiDataOthers: ArrayList<BaseFileInfo>,
        sortType: SortType,
        orderType: OrderType,
        isAiPic: Boolean = false
    ): List<BaseFileInfo> {
        val comparator = Comparator<BaseFileInfo> { f1, f2 -> compareByOrder(orderType, sortType, isAiPic, f1, f2) }
        if (isAiPic){
            return list.sortedWith(comparator)
        }
        when (sortType) {
            SortType.TIME,SortType.SIZE,SortType.NAME -> {
                // This leaves list permanently extended with aiDataOthers but not sorted; only the
                // returned copy is ordered.
                list.addAll(aiDataOthers)
                return list.sortedWith(comparator)
            }
            SortType.DEFAULT -> {
                list.sortWith(comparator)
                aiDataOthers.sortWith { f1, f2 -> compareSimilarity(f1, f2) }
                // Caps the interleaved entries at 50; entries of aiDataOthers beyond that are
                // never added.
                val similarityCount = if (aiDataOthers.size <= 50){
                    aiDataOthers.size
                }else{
                    50
                }
                // subList is a view of aiDataOthers, which is not changed during the loop, so the
                // view stays valid.
                val picSimilarityList = aiDataOthers.subList(0,similarityCount)
                // picListSize keeps the original length even as the inserts grow the list. After
                // index inserts the list holds picListSize + index items, so index * 2 + 1 never
                // exceeds the size. For example, with list [A,B,C] and pictures p0..p3, p0 goes to
                // index 1, p1 to 3 and p2 to 5, while p3 is appended because 3 > 3 fails. The
                // result is [A,p0,B,p1,C,p2,p3].
                var picListSize = list.size
                // put the most similar pictures at every second position, the rest at the end
                for (index in 0 until picSimilarityList.size ){
                    if (picListSize > index){
                        list.add(index * 2 + 1, picSimilarityList[index])
                    }else{
                        list.add(picSimilarityList[index])
                    }
                }
                // drop entries with a repeated baseId, keeping the first one
                if (list.isNotEmpty() && list.size>1){
                    // The insertion order of the LinkedHashMap preserves the interleaved sequence,
                    // so removing duplicates only collapses the positions of later repeats.
                    val fileMap = LinkedHashMap<String, BaseFileInfo>()
                    list.forEach {
                        if (fileMap[it.baseId] == null){
                            fileMap[it.baseId] = it
                        }
                    }
                    list.clear()
                    list.addAll(fileMap.values)
                }
                return list
            }
        }
    }

    /**
     * Returns a new list sorted with compareBaseInfo; the input list is left unchanged.
     */
    fun sortBaseInfos(list: List<BaseFileInfo>, sortType: SortType, orderType: OrderType): List<BaseFileInfo> {
        return list.sortedWith { f1, f2 -> compareBaseInfo(orderType, sortType, f1, f2) }
    }

    /**
     * Follows the same rules as compareBaseInfo, reading modifiedTimeMillis, fileSize and fileName
     * from FileInfo. Directories come first, and DEFAULT is fixed to the highest similarity first,
     * then the newest.
     */
    private fun compareFileInfos(orderType: OrderType, sortType: SortType, leftInfo: FileInfo, rightInfo: FileInfo): Int {
        if (leftInfo.isDir && !rightInfo.isDir) return -1
        if (!leftInfo.isDir && rightInfo.isDir) return 1
        val newLeftInfo = if (orderType == OrderType.DESCEND || sortType == SortType.DEFAULT) rightInfo else leftInfo
        val newRightInfo = if (orderType == OrderType.DESCEND || sortType == SortType.DEFAULT) leftInfo else rightInfo
        return when (sortType) {
            SortType.TIME -> {
                newLeftInfo.modifiedTimeMillis.compareTo(newRightInfo.modifiedTimeMillis)
            }
            SortType.SIZE -> {
                newLeftInfo.fileSize.compareTo(newRightInfo.fileSize)
            }
            SortType.NAME -> {
                PinyinUtils.comparePinyin(newLeftInfo.fileName, newRightInfo.fileName)
            }
            SortType.DEFAULT -> {
                if (newLeftInfo.similarity == newRightInfo.similarity){
                    newLeftInfo.modifiedTimeMillis.compareTo(newRightInfo.modifiedTimeMillis)
                }else{
                    newLeftInfo.similarity.compareTo(newRightInfo.similarity)
                }
            }
        }
    }

    fun sortFileInfos(list: List<FileInfo>, sortType: SortType, orderType: OrderType): List<FileInfo> {
        return list.sortedWith { f1, f2 -> compareFileInfos(orderType, sortType, f1, f2) }
    }

    /**
     * Compares in ascending order only; sortFaceClusters applies reversal for DESCEND. DEFAULT is
     * the same as TIME here. NAME compares the file base names taken from faceItem.filePath, so
     * each comparison builds two File objects.
     */
    private fun compareFaceClusters(sortType: SortType, leftInfo: PersonImageItem, rightInfo: PersonImageItem): Int {
        return when (sortType) {
            SortType.TIME -> {
                leftInfo.faceItem.modifyTime.compareTo(rightInfo.faceItem.modifyTime)
            }
            SortType.SIZE -> {
                leftInfo.faceItem.fileSize.compareTo(rightInfo.faceItem.fileSize)
            }
            SortType.NAME -> {
                PinyinUtils.comparePinyin(
                    FileUtils.getFileBaseName(File(leftInfo.faceItem.filePath)),
                    FileUtils.getFileBaseName(File(rightInfo.faceItem.filePath)))
            }
            SortType.DEFAULT -> {
                leftInfo.faceItem.modifyTime.compareTo(rightInfo.faceItem.modifyTime)
            }
        }
    }

    fun sortFaceClusters(
        list: List<PersonImageItem>?,
        sortType: SortType,
        orderType: OrderType
    ): List<PersonImageItem> {
        // Unlike the other sorts, descending order here comes from reversed(), and it applies to
        // DEFAULT as well.
        var comparator: Comparator<PersonImageItem> = Comparator { f1, f2 -> compareFaceClusters(sortType, f1, f2) }
        if (orderType == OrderType.DESCEND) {
            comparator = comparator.reversed()
        }
        // A null list gives an empty list instead of an error.
        return list?.sortedWith(comparator) ?: emptyList()
    }
}
