/*
 * Maps string group ids of the form "person_N" or "mergeGroup_N" onto face-cluster database rows,
 * where a merge group bundles several person ids under one alias and cover face. Reads go through
 * DAOs fetched from the database singleton on each call and are turned into PersonImageItem and
 * PersonGroupItem results. Several reads check the image files on disk and hand faces whose files
 * are gone to FileNotExistManager. Writes change aliases, hidden, deleted and removed flags and
 * cover faces; combineGroups builds a new merge group, repoints its persons, deletes the merged
 * groups and moves their not-similar links. Only queryPersonGroupList suspends; it moves to
 * Dispatchers.Default and builds groups concurrently.
 */
package com.syteza.filemanager.faceCluster

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.database.FaceClusterDatabase
import com.syteza.filemanager.faceCluster.database.FaceItem
import com.syteza.filemanager.faceCluster.database.IntListWrapper
import com.syteza.filemanager.faceCluster.task.FaceCluster
import com.syteza.filemanager.faceCluster.task.FaceRecognizer
import com.syteza.filemanager.faceCluster.task.FileNotExistManager
import com.syteza.filemanager.faceCluster.utils.FaceClusterSharedPref
import com.syteza.filemanager.faceCluster.utils.PinyinConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import app.face.person.MergeGroupItem
import app.face.person.PersonItem
import java.io.File

object FaceClusterInteractionManager {
    /**
     * Every getter asks FaceClusterDatabase.getInstance again and caches no DAO. getCountDao is
     * the one used for face rows: lookups by face id, lookups by person ids and face counts.
     */
    private fun getDatabase(context: Context) = FaceClusterDatabase.getInstance(context)
    private fun getCountDao(context: Context) = getDatabase(context).imageDao()
    private fun getItemDao(context: Context) = getDatabase(context).personDao()
    private fun getMergeGroupDao(context: Context) = getDatabase(context).faceDao()
    private fun getGroupDao(context: Context) = getDatabase(context).albumDao()
    private fun getPersonDao(context: Context) = getDatabase(context).recordDao()

    /**
     * Resolves the id by its prefix and returns null when the merge group or person row is
     * missing. Only faces whose file exists are returned, and count is the size of that filtered
     * list.
     */
    fun getGroupDetail(context: Context, groupId: String, filterDuplicateImages: Boolean = true): PersonImageDetail? {
        val isMergeGroup = groupId.isMergeGroupId()
        val personIds: List<Int>
        val coverInfo: GroupFaceRect
        val coverFaceId: Int
        val alias: String?
        if (isMergeGroup) {
            val mergeGroup = getMergeGroupByAlias(context, groupId) ?: return null
            personIds = mergeGroup.personIds.list
            coverInfo = mergeGroup.toFaceGroup()
            coverFaceId = mergeGroup.coverFaceId
            alias = mergeGroup.alias
        } else {
            // parsePersonId strips the "person_" text and calls toInt, so an id with a non-numeric
            // rest throws NumberFormatException.
            val person = getPersonDao(context).findPersonById(groupId.parsePersonId()) ?: return null
            personIds = listOf(groupId.parsePersonId())
            coverInfo = person.toCoverInfo()
            coverFaceId = person.coverFaceId
            alias = person.alias
        }
        // coverFaceId only sets isPersonCover on the matching item; it does not change the order
        // of the list.
        val faces = getPersonFaces(context, personIds, filterDuplicateImages, coverFaceId).map {
            if (File(it.path).exists()) FaceExistence.Exist(it) else FaceExistence.NotExist(it)
        }
        val existingFaces = faces.filterIsInstance<FaceExistence.Exist>().map { it.item }
        val missingFaces = faces.filterIsInstance<FaceExistence.NotExist>().map { it.item }
        // Faces whose file is gone are queued for FileNotExistManager but left out of the result.
        if (missingFaces.isNotEmpty()) {
            FileNotExistManager.enqueuePersons(missingFaces)
        }
        // For merge groups a face id that appears more than once in the query result is kept once,
        // at its first position; single-person lists are not deduplicated.
        val items = if (isMergeGroup) existingFaces.distinctBy { it.id } else existingFaces
        return PersonImageDetail(
            id = groupId,
            alias = alias,
            personCover = coverInfo,
            count = items.size,
            imageItems = items
        )
    }

    /**
     * Looks up the alias among persons first and then among merge groups, so an alias held by both
     * resolves to the person. The person branch returns faces without checking their files on
     * disk.
     */
    fun getPersonDetail(context: Context, alias: String, filterDuplicateImages: Boolean = true): PersonImageDetail? {
        val person = getPersonDao(context).findByAlias(alias)
        if (person != null) {
            val items = getPersonFaces(
                context,
                listOf(person.personId),
                filterDuplicateImages,
                person.coverFaceId
            )
            val image = PersonImageDetail(
                id = person.personId.toPersonGroupId(),
                alias = person.alias,
                personCover = person.toCoverInfo(),
                count = items.size,
                imageItems = items
            )
            return image
        }
        val mergeGroup = getMergeGroupDao(context).queryByAlias(alias) ?: return null
        val personIds = mergeGroup.personIds.list
        val coverInfo = mergeGroup.toFaceGroup()
        // For a merge group, count is the number of person rows found for its ids, not the number
        // of images returned.
        val count = findPersonsForMergeGroup(context, mergeGroup).size
        val faces = getPersonFaces(context, personIds, filterDuplicateImages, mergeGroup.coverFaceId).map {
            if (File(it.path).exists()) FaceExistence.Exist(it) else FaceExistence.NotExist(it)
        }
        val existingFaces = faces.filterIsInstance<FaceExistence.Exist>().map { it.item }
        val missingFaces = faces.filterIsInstance<FaceExistence.NotExist>().map { it.item }
        if (missingFaces.isNotEmpty()) {
            FileNotExistManager.enqueuePersons(missingFaces)
        }
        return PersonImageDetail(
            id = mergeGroup.mergeGroupId.toMergeGroupId(),
            alias = mergeGroup.alias,
            personCover = coverInfo,
            count = count,
            imageItems = existingFaces.distinctBy { it.id }
        )
    }

    /**
     * Returns null when either face row is missing. Otherwise it converts both stored features
     * with toMat and returns the recognizer's verdict as it is.
     */
    fun compareFaces(context: Context, faceId1: Int, faceId2: Int): FaceRecognizer.FaceMatchResult? {
        val face1 = getCountDao(context).queryById(faceId1) ?: return null
        val face2 = getCountDao(context).queryById(faceId2) ?: return null


        val matched = FaceManager.faceRecognizer.matchSamePerson(
            context = context,
            feature = face1.toMat(),
            defaultFeature = face2.toMat(),
        )
        return matched
    }



    /**
     * fromPersonId is passed to the face-row queryById, and that row's feature is checked by
     * FaceCluster against personId. Returns null when no such row exists.
     */
    fun checkMergePerson(context: Context, personId: Int, fromPersonId: Int): Boolean? {
        val fromPerson = getCountDao(context).queryById(fromPersonId) ?: return null
        return FaceCluster.instance.isSamePerson(
            context = context,
            personId = personId,
            feature = fromPerson.toMat(),
        )
    }

    /**
     * Returns the first face whose file exists, or null when none exists. For a merge group it
     * keeps the DAO order. For a single person it sorts by quality, best first, so the best-scored
     * face still on disk wins.
     */
    fun getFirstExistingFace(context: Context, groupId: String): FaceItem? {
        val isMergeGroup = groupId.isMergeGroupId()
        return if (isMergeGroup) {
            val mergeGroup = getMergeGroupByAlias(context, groupId) ?: return null
            getCountDao(context).queryByPersonIds(
                mergeGroup.personIds.list,
                false
            ).firstOrNull { File(it.filePath).exists() }
        } else {
            getCountDao(context).queryByPersonIds(
                listOf(groupId.parsePersonId()),
                false
            ).sortedWith(FaceScoreComparator())
                .firstOrNull { File(it.filePath).exists() }
        }
    }

    /**
     * Routes by id prefix to the merge-group or person DAO. It does not check uniqueness;
     * isAliasUsed is the separate check.
     */
    fun setGroupAlias(context: Context, groupId: String, alias: String) {
        if (groupId.isMergeGroupId()) {
            getMergeGroupDao(context).updateAlias(groupId.parseMergeGroupId(), alias)
        } else {
            getPersonDao(context).updateAlias(groupId.parsePersonId(), alias)
        }
    }

    /**
     * Stores a not-similar link keyed by the external string ids. collectGroupPersonIds reads
     * these links back to exclude those persons from similarity matching.
     */
    fun bindCompareGroup(context: Context, groupId: String, compareGroupId: String) {
        getGroupDao(context).addNotSimilar(groupId, compareGroupId)
    }

    /**
     * Sets the group's cover from the given face row: a merge group gets updateCoverFromFace and a
     * person gets updateFromFace. Returns false only when the face row is missing.
     */
    fun addImageToGroup(context: Context, groupIdFromExternal: String, imageItemId: Int): Boolean {
        val isMergeGroup = groupIdFromExternal.isMergeGroupId()
        val itemFaceDO = getCountDao(context).queryById(imageItemId) ?: return false
        if (isMergeGroup) {
            val mergeGroupId = groupIdFromExternal.parseMergeGroupId()
            getMergeGroupDao(context).updateCoverFromFace(mergeGroupId, faceItem = itemFaceDO)
        } else getPersonDao(context).updateFromFace(groupIdFromExternal.parsePersonId(), itemFaceDO);
        return true
    }



    /**
     * Example: 12 becomes "mergeGroup_12". parseMergeGroupId removes every "mergeGroup_"
     * occurrence and then calls toInt.
     */
    fun Int.toMergeGroupId(): String = "mergeGroup" + "_" + this
    fun String.parseMergeGroupId(): Int = replace("mergeGroup" + "_", "").toInt()
    fun Int.toPersonGroupId(): String = "person" + "_" + this
    fun String.parsePersonId(): Int = replace("person" + "_", "").toInt()
    /**
     * Only the "mergeGroup" prefix is tested, so any other string is treated as a person id.
     */
    private fun String.isMergeGroupId(): Boolean = this.startsWith("mergeGroup")
    private fun getMergeGroupById(context: Context, mergeGroupIdFromInternal: Int): MergeGroupItem? {
        return getMergeGroupDao(context).queryById(mergeGroupIdFromInternal)
    }

    /**
     * Despite the parameter name, this parses the numeric id out of an external "mergeGroup_N"
     * string and queries by id. It does not look up an alias.
     */
    private fun getMergeGroupByAlias(context: Context, mergeGroupIdFromExternal: String): MergeGroupItem? {
        return getMergeGroupDao(context).queryById(
            mergeGroupIdFromExternal.replace("mergeGroup" + "_", "").toInt()
        )
    }



    /**
     * Maps each face row to a PersonImageItem. With the default null coverFaceId no item is marked
     * as cover. filterDuplicateImages is passed straight to the DAO query.
     */
    private fun getPersonFaces(
        context: Context,
        personIds: List<Int>,
        filterDuplicateImages: Boolean,
        coverFaceId: Int? = null
    ): List<PersonImageItem> {
        return getCountDao(context).queryByPersonIds(personIds, filterDuplicateImages).map { faceDO ->
            PersonImageItem(
                id = faceDO.faceId,
                path = faceDO.filePath,
                faceRect = faceDO.faceRect.toRect(),
                fileSize = faceDO.fileSize,
                modifyTime = faceDO.modifyTime,
                isPersonCover = faceDO.faceId == coverFaceId,
                faceItem = faceDO,
            )
        }
    }

    /**
     * Builds the person ids to exclude from matching: the persons of every group linked as
     * not-similar, with merge groups expanded and missing groups dropped, plus the group's own
     * persons. Example: "person_3" linked to "mergeGroup_2" holding [5,6] gives [5,6,3]. If the
     * merge group itself is missing, an empty list is returned.
     */
    private fun collectGroupPersonIds(context: Context, groupIdFromExternal: String): List<Int> {
        val isMergeGroup = groupIdFromExternal.isMergeGroupId()
        val directlyAddedGroups =
            getGroupDao(context).query(groupIdFromExternal)?.notSimilarGroupIds?.list ?: emptyList()
        val directlyAddedPersons = directlyAddedGroups.map {
            if (!it.isMergeGroupId())
                listOf(it.parsePersonId())
            else
                getMergeGroupByAlias(context, it)?.personIds?.list
        }.filterNotNull().flatten()

        if (!isMergeGroup)
            return directlyAddedPersons + groupIdFromExternal.parsePersonId()
        else {
            val self = getMergeGroupDao(context).queryById(groupIdFromExternal.parseMergeGroupId())
                ?: return emptyList()
            return directlyAddedPersons + self.personIds.list
        }
    }

    /**
     * Splits the ids by prefix into merge-group ids and person ids and sets hidden to true on each
     * set. It never clears the flag, and a DAO is not called for an empty set.
     */
    fun updateGroupFlags(context: Context, groupIds: List<String>) {
        val mergeGroups = ArrayList<String>()
        for (it in groupIds) {
            if (!it.isMergeGroupId()) continue
            mergeGroups.add(it)
        }
        val mergeIds = mergeGroups.map { it.parseMergeGroupId() }

        val singleGroups = ArrayList<String>()
        for (it in groupIds) {
            if (it.isMergeGroupId()) continue
            singleGroups.add(it)
        }
        val singleIds = singleGroups.map { it.parsePersonId() }

        if (mergeIds.isNotEmpty()) {
            getMergeGroupDao(context).updateHidden(mergeIds, true)
        }

        if (singleIds.isNotEmpty()) {
            getPersonDao(context).updateHide(singleIds, true)
        }

    }

    /**
     * True when any person or any merge group already has exactly this alias.
     */
    fun isAliasUsed(context: Context, alias: String): Boolean {
        val person = getPersonDao(context).findByAlias(alias)
        if (person != null) return true
        return getMergeGroupDao(context).queryByAlias(alias) != null
    }

    private fun findPersonsForMergeGroup(context: Context, mergeGroupItem: MergeGroupItem): List<PersonItem> {
        return getPersonDao(context).findByIds(mergeGroupItem.personIds.list)
    }


    /**
     * Ranks all visible persons by face count, highest first. For each source person, in findByIds
     * order, it asks the recognizer about each candidate and returns the first match that still
     * has face rows. Sources with quality below 0.2 are passed over for every candidate. Excluded
     * ids are skipped.
     */
    private fun matchSimilarPerson(
        context: Context,
        personIdsForInternal: List<Int>,
        notPersonIds: List<Int>
    ): PersonGroupItem? {
        val allPersons = getPersonDao(context).findVisible()
        allPersons.forEach {
            // index is overwritten on these loaded objects only so that CountComparator can sort
            // by face count; this costs one count query per visible person.
            it.index = getCountDao(context).queryCountByPersonId(it.personId)
        }
        val sorted = allPersons.sortedWith(CountComparator())

        val sourcePersons = getPersonDao(context).findByIds(personIdsForInternal)
        val matchedPerson: PersonItem? = run {
            for (source in sourcePersons) {
                for (candidate in sorted) {
                    if (candidate.personId in notPersonIds) continue

                    if (source.quality < 0.2) continue

                    val match = FaceRecognizer.instanceHolder.matchSimilarPerson(
                        context,
                        source.toMat(),
                        candidate.toMat()
                    )
                    if (match) {
                        LogUtil.d("face_debug", "id: " + candidate.personId + "  " + source.personId)
                        // A recognizer match is only accepted when the candidate still has at
                        // least one face row; otherwise the search goes on.
                        if (getCountDao(context).queryCountByPersonId(candidate.personId) > 0) {
                            return@run candidate
                        }
                    }
                }
            }
            null
        }
        val personItem = matchedPerson ?: return null

        // A matched person that belongs to a merge group is reported as that whole group. Null is
        // returned when that merge group row is missing. count and personItems are left empty in
        // both cases.
        return if (personItem.mergeGroupId == null) {
            PersonGroupItem(
                id = personItem.personId.toPersonGroupId(),
                alias = personItem.alias,
                personCover = personItem.toCoverInfo(),
                count = 0,
                personItems = emptyList()
            )
        } else {
            val groupByIdFromInternal = getMergeGroupById(context, personItem.mergeGroupId!!) ?: return null
            PersonGroupItem(
                id = personItem.mergeGroupId!!.toMergeGroupId(),
                alias = groupByIdFromInternal.alias,
                personCover = groupByIdFromInternal.toFaceGroup(),
                count = 0,
                personItems = emptyList()
            )
        }
    }


    /**
     * Empties all five DAOs and resets the first-cluster and scan state. With
     * isCompleteFirstCluster false, queryPersonGroupList goes back to its threshold of 15 for
     * positive requests.
     */
    fun clearAll(context: Context) {
        getItemDao(context).deleteAll()
        getCountDao(context).deleteAll()
        getMergeGroupDao(context).deleteAll()
        getPersonDao(context).deleteAll()
        getGroupDao(context).deleteAll()
        FaceClusterSharedPref.isCompleteFirstCluster = false;
        FaceClusterSharedPref.isHaveScanImage = false;
        FaceClusterSharedPref.lastScanImageFromDCIM = 0
    }

    /**
     * Drops every merge group and clears mergeGroupId on persons. Not-similar links stored by
     * external id are left in place.
     */
    fun clearPersonGroups(context: Context) {
        getMergeGroupDao(context).deleteAll()
        getPersonDao(context).clearMergeGroups()
    }

    /**
     * Marks the faces as deleted and also queues their ids for FileNotExistManager.
     */
    fun deleteImages(context: Context, imageItemIds: List<Int>) {
        getCountDao(context).updateDeleted(imageItemIds, true)
        FileNotExistManager.enqueueFaceIds(imageItemIds)
    }

    fun findSimilarPerson(context: Context, groupId: String): PersonGroupItem? {
        val isMergeGroup = groupId.isMergeGroupId()
        // Computed before branching so that both paths exclude the group's own persons and its
        // not-similar groups.
        val notPersonIds = collectGroupPersonIds(context, groupId)



        if (!isMergeGroup) {
            val personIds = listOf(groupId.parsePersonId())
            val matchSimilarPerson = matchSimilarPerson(context, personIds, notPersonIds)
            LogUtil.d(
                "FaceClusterInteractionManager",
                "findSimilarPerson: $groupId with  ${matchSimilarPerson?.id}"
            )

            return matchSimilarPerson
        }

        val mergeGroup = getMergeGroupDao(context).queryById(groupId.parseMergeGroupId())
            ?: return null
        // Member persons with no face rows left are not used as match sources. Returns null when
        // the merge group row is missing.
        val personIds = mergeGroup.personIds.list.filter {
            getCountDao(context).queryCountByPersonId(it) > 0
        }
        val matchSimilarPerson = matchSimilarPerson(context, personIds, notPersonIds)

        LogUtil.d(
            "FaceClusterInteractionManager",
            "findSimilarPerson: $groupId with  ${matchSimilarPerson?.id}"
        )

        return matchSimilarPerson
    }


    /**
     * Sets only the removed flag; unlike deleteImages it queues nothing for FileNotExistManager.
     */
    fun markImagesIgnored(context: Context, imageItemIds: List<Int>) {
        getCountDao(context).updateRemoved(imageItemIds, true)
    }

    /**
     * Needs at least two ids and returns null otherwise. It also returns null when none of the
     * inputs has a resolvable cover face. The new group's cover is the input cover face with the
     * highest quality.
     */
    fun combineGroups(context: Context, name: String?, groupIds: List<String>): String? {
        if (groupIds.size < 2) return null

        val mergeGroupAliasInExternal = ArrayList<String>()
        val personAliasInExternal = ArrayList<String>()

        for (it in groupIds) {
            if (it.isMergeGroupId()) {
                mergeGroupAliasInExternal.add(it)
            } else {
                personAliasInExternal.add(it)
            }
        }
        val coverFaces = groupIds.map {
            if (it.isMergeGroupId()) {
                val mergeGroup = getMergeGroupByAlias(context, it)
                if (mergeGroup != null) getCountDao(context).queryById(mergeGroup.coverFaceId) else null
            } else {
                val person = getPersonDao(context).findPersonById(it.parsePersonId())
                if (person != null) getCountDao(context).queryById(person.coverFaceId) else null
            }
        }.filterNotNull()


        val coverFace = coverFaces.maxByOrNull { it.quality } ?: return null

        val mergeGroupIds =                 mergeGroupAliasInExternal.map {
            val mergeGroup = getMergeGroupByAlias(context, it)
            mergeGroup?.personIds?.list ?: emptyList<Int>()
        }

        // distinct only applies to the merge-group members. Example: ["person_3","mergeGroup_2"]
        // with group 2 holding [5,6] gives [3,5,6].
        val allPersonIds = personAliasInExternal.map { it.parsePersonId() } +
                mergeGroupIds.flatten().distinct();
        LogUtil.d("face_debug", "allPersonIds: " + allPersonIds)


        // mergeGroupId 0 is sent in, and the Long returned by insertMergeGroup is used as the new
        // id. The new row must exist before persons can point to it.
        val internalId = getMergeGroupDao(context).insertMergeGroup(
            MergeGroupItem(
                mergeGroupId = 0,
                personIds = IntListWrapper(allPersonIds),
                alias = name,
                coverFaceId = coverFace.faceId,
                coverFilePath = coverFace.filePath,
                coverFaceRect = coverFace.faceRectInOriginalImageSize,
                isHide = false,
            )
        ).toInt()
        allPersonIds.forEach {
            val itemFaceDO = getPersonDao(context).findPersonById(it)
            getPersonDao(context).setMergeGroupId(it, internalId)
        }

        // The old merge groups are deleted only after their person lists have been read and the
        // persons have been repointed to the new group.
        val needDeleteInExternal = mergeGroupAliasInExternal.map { it.parseMergeGroupId() }
        getMergeGroupDao(context).delete(needDeleteInExternal)


        // Moves the not-similar links of each input id, persons included, onto the new
        // "mergeGroup_N" id, so exclusions survive the merge.
        groupIds.forEach {
            getGroupDao(context).moveNotSimilar(it, internalId.toMergeGroupId())
        }

        return internalId.toMergeGroupId()
    }

    suspend fun queryPersonGroupList(context: Context, requiredAmount: Int = 5): List<PersonGroupItem> {
        return withContext(Dispatchers.Default) {
            // Before the first cluster completes, any positive request becomes 15. Example: the
            // default 5 becomes 15, while 0 stays 0 and lets every group with an id and cover
            // pass.
            val requiredAmount =
                if (requiredAmount > 0 && !FaceClusterSharedPref.isCompleteFirstCluster)
                    15
                else requiredAmount;
            // 1. 获取所有未隐藏的 PersonItem
            val allPersons = getPersonDao(context).findVisible()

            // 2. 根据 mergeGroupId 允许组合
            val groupedPersons = allPersons
                .groupBy { it.mergeGroupId }
                .toMutableMap()
                .let { map ->
                    val result = mutableListOf<List<PersonItem>>()
                    // Persons sharing a mergeGroupId form one list; each person without one forms
                    // a list of its own.
                    map.forEach { (mergeGroupId, persons) ->
                        if (mergeGroupId != null) {
                            result.add(persons)
                        } else {
                            result.addAll(persons.map { listOf(it) })
                        }
                    }
                    result
                }

            // 3. 并发补全组合数据，并过滤数量不足且 alias 为空的人
            val completeGroups = groupedPersons.map { persons ->
                async {
                    // A merge group with only one visible person has size 1, so it is handled as a
                    // single person with that person's id, alias and cover.
                    val isCombined = persons.size > 1
                    val mergeGroupId = if (isCombined) persons.first().mergeGroupId else null
                    val mergeGroupItem = if (isCombined) {
                        getMergeGroupById(context, mergeGroupId!!)
                    } else null

                    // Hidden merge groups are dropped here, even when some of their persons are
                    // visible.
                    if (mergeGroupItem != null && mergeGroupItem.isHide) return@async null

                    val alias = mergeGroupItem?.alias
                    val id = if (!isCombined)
                        persons.first().personId.toPersonGroupId()
                    else persons.first().mergeGroupId?.toMergeGroupId()
                    val alias2 = if (!isCombined)
                        persons.first().alias
                    else alias
                    val coverInfo = if (!isCombined)
                        persons.first().toCoverInfo()
                    else mergeGroupItem?.toFaceGroup()
                    val count = if (!isCombined) {
                        getCountDao(context).queryCountByPersonId(persons.first().personId)
                    } else {
                        getCountDao(context).queryCountByPersonIds(persons.map { it.personId })
                    }

                    // count 为 0 时收集关联 personId
                    val zeroCountPersonIds = if (count == 0) {
                        persons.map { it.personId }
                    } else null

                    // 过滤条件：
                    // 1. 必须包含必要字段
                    // 2. 数量达标，或者有名字
                    if (id != null && coverInfo != null
                        &&
                        (count >= requiredAmount ||
                                (alias2 != null && alias2.isNotEmpty()))
                    ) {
                        val personGroupItem = PersonGroupItem(
                            id = id,
                            alias = alias2,
                            personCover = coverInfo,
                            count = count,
                            personItems = persons
                        )
                        // A non-null but empty alias still lands in the named list when the count
                        // is large enough.
                        if (alias2 != null) {
                            // 有名字的人/分组
                            Triple(personGroupItem, null, zeroCountPersonIds)
                        } else {
                            // 有数据无名字的人/分组
                            Triple(null, personGroupItem, zeroCountPersonIds)
                        }

                    } else null
                }
            }.awaitAll().filterNotNull()

            val namedList = completeGroups.mapNotNull { it.first }
            val otherList = completeGroups.mapNotNull { it.second }
            // 合并所有 zeroCountPersonIds（过滤掉 null）
            val allZeroCountPersonIds = completeGroups.mapNotNull { it.third }
                .flatten()

            // Persons in kept groups with no face rows are handed to FileNotExistManager in one
            // call.
            FileNotExistManager.enqueuePersonIds(allZeroCountPersonIds)



            // Named groups come first, ordered by pinyin of the alias. The rest follow, ordered by
            // face count with the highest first.
            namedList.sortedWith(NameComparator()) +
         otherList.sortedWith(GroupIdComparator())

        }
    }


    /**
     * Returns an empty list when any id is a merge-group id. Otherwise it builds one item per
     * person found, in findByIds order, with that person's face count.
     */
    fun getPersonGroupsByIds(context: Context, groupIds: List<String>): List<PersonGroupItem> {
        if (groupIds.any { it.isMergeGroupId() }) return emptyList()
        return getPersonDao(context).findByIds(groupIds.map { it.parsePersonId() })
            .map { personDO ->
                val count =   getCountDao(context).queryCountByPersonId(personDO.personId)
                PersonGroupItem(
                    id = personDO.personId.toPersonGroupId(),
                    alias = personDO.alias,
                    personCover = personDO.toCoverInfo(),
                    count = count,
                    personItems = listOf(personDO)
                )
            }
    }
    /**
     * Uses the same grouping as queryPersonGroupList. It takes the merge group's alias for groups
     * with more than one visible person and the person's alias otherwise. Null aliases are
     * dropped; empty strings are kept.
     */
    fun getAliasList(context: Context):List<String> {

        // 1. 获取所有可见的 PersonItem
        val allPersons = getPersonDao(context).findVisible()

        // 2. 分组：将可合并的 PersonItems 分组
        val groupedPersons = allPersons
            .groupBy { it.mergeGroupId }
            .toMutableMap()
            .let { map ->
                val result = mutableListOf<List<PersonItem>>()

                // 处理所有可合并的组
                map.forEach { (mergeGroupId, persons) ->
                    if (mergeGroupId != null) {
                        // 可合并组：作为一个整体
                        result.add(persons)
                    } else {
                        // 不可合并的人：
                        // mergeGroupId == null 的特殊处理
                        // 每个人单独成组
                        result.addAll(persons.map { listOf(it) })
                    }
                }

                result
            }

        // 3. 取出每组的名字
        val groups = groupedPersons.map { persons ->
            if (persons.size > 1) {
                // 组合组：使用 MergeGroup 信息
                val mergeGroupId = persons.first().mergeGroupId
                val mergeGroup = getMergeGroupById(context, mergeGroupId!!)

                mergeGroup?.alias // 使用 MergeGroup 的名字
            } else {
                // 单人组：使用第一个 PersonItem 的信息
                persons.first().alias
            }
        }.filterNotNull()
        return groups;
    }

    /**
     * Expects a merge-group id. A "person_N" string fails toInt after the prefix replace and
     * throws NumberFormatException. Returns null when the group row is missing.
     */
    fun getGroupPersonIds(context: Context, groupId: String): List<Int>? {
        val mergeGroup = getMergeGroupByAlias(context, groupId)
        return mergeGroup?.personIds ?.list;
    }

    /**
     * Orders by index, highest first; matchSimilarPerson fills index with face counts before
     * sorting.
     */
    class CountComparator : Comparator<PersonItem> {
        override fun compare(o1: PersonItem, o2: PersonItem): Int {
            return compareValues(o2.index, o1.index)
        }
    }


    /**
     * Ascending order of the strings PinyinConverter.toPinyin returns, with a null alias compared
     * as an empty string.
     */
    class NameComparator : Comparator<PersonGroupItem> {
        override fun compare(o1: PersonGroupItem, o2: PersonGroupItem): Int {
            return compareValues(
                PinyinConverter.toPinyin(o1.alias ?: ""),
                PinyinConverter.toPinyin(o2.alias ?: "")
            )
        }
    }
    /**
     * Orders by count, highest first, despite the class name.
     */
    class GroupIdComparator : Comparator<PersonGroupItem> {
        override fun compare(o1: PersonGroupItem, o2: PersonGroupItem): Int {
            return compareValues(o2.count, o1.count)
        }
    }

    /**
     * Orders by quality, highest first, so sortedWith puts the best face at the front.
     */
    class FaceScoreComparator : Comparator<FaceItem> {
        override fun compare(o1: FaceItem, o2: FaceItem): Int {
            return compareValues(o2.quality, o1.quality)
        }
    }
}
