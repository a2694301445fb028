/*
 * Sorts the faces found in images into persons stored in the database, and joins persons that
 * appear to be the same individual into merge groups. For one image, clusterImage runs face
 * detection and then tests each face against the cached persons, largest first. The first test
 * compares the face with the person's representative feature, and the second compares it with a
 * sample of that person's stored faces. A face that passes both is added to that person through
 * addFaceToPerson; a face that matches no one becomes a new person through createPerson. When a
 * person's face count reaches 15 and it has no merge group, mergeSamePersons tries to join it with
 * another cached person, while mergePersons runs a separate batch pass over fresh database rows.
 * The shared persons list lives in the lazily created singleton, so loadPersons must run first; if
 * it doesn't, every detected face creates a new person.
 */
package com.syteza.filemanager.faceCluster.task

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager.parseMergeGroupId
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager.toMergeGroupId
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager.toPersonGroupId
import com.syteza.filemanager.faceCluster.FaceManager
import com.syteza.filemanager.faceCluster.database.FaceClusterDatabase
import com.syteza.filemanager.faceCluster.database.FaceItem
import com.syteza.filemanager.faceCluster.database.ImageItem
import com.syteza.filemanager.faceCluster.database.RectWrapper.Companion.fromRect
import com.syteza.filemanager.faceCluster.utils.FaceClusterSharedPref
import org.opencv.core.Mat
import app.face.person.FaceDao
import app.face.person.ImageFileDao
import app.face.person.MergeGroupDao
import app.face.person.PersonDao
import app.face.person.PersonItem
import app.face.person.PersonItem.Companion.fromMat

/**
 * Reached through instance, so every caller shares one persons cache and sees the changes the
 * others make to it.
 */
class FaceCluster {

    companion object {
        private const val TAG = "FaceCluster"
        /**
         * lazy builds the single FaceCluster on first access and returns that same object on every
         * later access.
         */
        val instance by lazy { FaceCluster() }
    }

    /**
     * Cache of person rows whose index field holds the person's face count. loadPersons fills it,
     * createPerson appends to it, and addFaceToPerson and mergeSamePersons change entries in
     * place.
     */
    private val persons = arrayListOf<PersonItem>()

    /**
     * Each getter calls FaceClusterDatabase.getInstance(context) on every use. This one returns
     * the FaceDao from imageDao(), and the next three return PersonDao from recordDao(),
     * ImageFileDao from personDao() and MergeGroupDao from faceDao().
     */
    private fun getFaceDao(context: Context): FaceDao {
        return FaceClusterDatabase.getInstance(context).imageDao()
    }

    private fun getPersonDao(context: Context): PersonDao {
        return FaceClusterDatabase.getInstance(context).recordDao()
    }

    private fun getImageFileDao(context: Context): ImageFileDao {
        return FaceClusterDatabase.getInstance(context).personDao()
    }

    private fun getMergeGroupDao(context: Context): MergeGroupDao {
        return FaceClusterDatabase.getInstance(context).faceDao()
    }

    /**
     * Clearing first means repeated calls replace the cache instead of adding duplicates. Each
     * person's face count then takes one extra count query.
     */
    fun loadPersons(context: Context) {
        persons.clear()
        val list = getPersonDao(context).findAll()
        list.forEach {
            it.index = getFaceDao(context).queryCountByPersonId(it.personId)
        }
        persons.addAll(list)
    }

    /**
     * Clusters a single image. Each detection failure is mapped to one of this class's own
     * exception types, and the image row's status is updated before the method returns or throws.
     */
    @Throws(
        Exception.ConvertImageFormatException::class,
        Exception.CopyModelException::class,
        Exception.DetectException::class,
        Exception.RecognizeException::class
    )
    fun clusterImage(context: Context, imageItem: ImageItem) {
        LogUtil.d(TAG, "cluster image: $imageItem", true)
        val start = System.currentTimeMillis()
        // A missing file, a bad format and an oversized image mark the row NOT_EXIST, ERROR or
        // SIZE_TOO_LARGE with hasFace false before rethrowing. Model-copy and memory failures
        // rethrow without touching the row.
        val faces = try {
            FaceManager.faceDetector.detectFace(context, imageItem.filePath)
        } catch (e: FaceDetector.Exception.FileNotExistException) {
            getImageFileDao(context).updateStatusAndFace(
                imageItem.filePath,
                ImageItem.Status.NOT_EXIST,
                false
            )
            throw Exception.DetectException(e)
        } catch (e: FaceDetector.Exception.ConvertImageFormatException) {
            getImageFileDao(context).updateStatusAndFace(
                imageItem.filePath,
                ImageItem.Status.ERROR,
                false
            )
            throw Exception.ConvertImageFormatException(e)
        } catch (e: FaceDetector.Exception.CopyModelToLocalException) {
            throw Exception.CopyModelException(e)
        } catch (e: FaceDetector.Exception.ImageSizeTooLargeException) {
            getImageFileDao(context).updateStatusAndFace(
                imageItem.filePath,
                ImageItem.Status.SIZE_TOO_LARGE,
                false
            )
            throw Exception.DetectException(e)
        } catch (e: FaceDetector.Exception.InsufficientMemoryException) {
            throw Exception.DetectException(e)
        } catch (e: Throwable) {
            LogUtil.e(TAG, "detectFace error", e)
            throw Exception.DetectException(e)
        }

        val imageFileDao = getImageFileDao(context)
        // 没有人脸也会返回空list
        if (faces.isEmpty()) {
            // 更新图片状态
            imageFileDao.updateStatusAndFace(
                imageItem.filePath,
                ImageItem.Status.COMPLETED,
                false
            )
            return
        }

        val personDao = getPersonDao(context)
        // 按聚类人脸数量倒序排列
        val t1 = System.currentTimeMillis()
        // sortedByDescending makes a new list once, before the faces loop. Persons that
        // createPerson adds for earlier faces of this image are therefore not candidates for later
        // faces, and index changes made during the loop don't reorder the candidates.
        val localPersons = persons.sortedByDescending { it.index }
        LogUtil.d(TAG, "query person cost: ${System.currentTimeMillis() - t1}")
        val faceDao = getFaceDao(context)
        faces.forEach { face ->
            val originalFeature = face.feature
            // Set only after the face has been attached to a person; it decides whether a new
            // person is created for the face.
            var isLight = false

            // The label lets return@breaking leave the forEach as soon as one person accepts the
            // face. The first person, in face-count order, that passes both tests wins.
            run breaking@{
                localPersons.forEach { person ->
                    val result = try {
                        // A cheap first check against the person's single representative feature,
                        // before any stored faces are loaded.
                        FaceManager.faceRecognizer.matchSamePerson(
                            context,
                            originalFeature,
                            person.toMat()
                        )
                    } catch (e: FaceRecognizer.ModelCopyToLocalFailedException) {
                        throw Exception.CopyModelException(e)
                    } catch (e: Throwable) {
                        throw Exception.RecognizeException(e)
                    }
                    if (result.isSame) {
                        // A face that passes the feature check can still be rejected by the vote
                        // over stored faces; the loop then tries the next person.
                        val isEasyMatch = isEasyMatch(context, person.personId, originalFeature)
                        if (isEasyMatch) {
                            addFaceToPerson(
                                context,
                                personDao,
                                faceDao,
                                person,
                                face,
                                imageItem,
                                result
                            )
                            isLight = true
                            return@breaking
                        }
                    }
                }
            }

            // A face matched to no person, including any face seen when the cache is empty, starts
            // a person of its own.
            if (!isLight) {
                createPerson(personDao, faceDao, face, imageItem)
            }

            // Reached only on the normal path. An exception thrown while matching leaves the loop
            // before this line runs.
            face.release()
        }

        // 更新图片状态
        imageFileDao.updateStatusAndFace(imageItem.filePath, ImageItem.Status.COMPLETED, true)
        LogUtil.d(TAG, "cluster single cost: ${System.currentTimeMillis() - start}")
    }

    /**
     * Votes the feature against a person's active faces. With more than 9 faces, it keeps the
     * first max(9, size/3) faces, in DAO order. For example, 30 faces keep 10 and 12 faces keep 9.
     * One face must match, and with two faces either one may match. With an empty list the else
     * branch computes 0/0, which is NaN, and NaN > 0.6f is false.
     */
    private fun isEasyMatch(context: Context, personId: Int, feature: Mat): Boolean {
        var result = getFaceDao(context).queryActiveByPersonId(personId)
        if (result.size > 9) {
            val third = result.size / 3
            val setRange = if (third < 9) 9 else third
            result = result.take(setRange)
        }

        if (result.size == 1) {
            val matchResult =
                FaceManager.faceRecognizer.matchSamePerson(context, result[0].toMat(), feature)
            return matchResult.isSame
        } else if (result.size == 2) {
            val matchResult1 =
                FaceManager.faceRecognizer.matchSamePerson(context, result[0].toMat(), feature)
            val matchResult2 =
                FaceManager.faceRecognizer.matchSamePerson(context, result[1].toMat(), feature)
            return matchResult1.isSame || matchResult2.isSame
        } else {
            var count = 0
            var countNotSame = 0
            var tooManyMisses = false
            result.forEach {
                // Once the miss limit is reached, the remaining iterations skip the costly
                // matchSamePerson call, though forEach still visits them.
                if (!tooManyMisses) {
                    val matchResult = FaceManager.faceRecognizer.matchSamePerson(
                        context,
                        it.toMat(),
                        feature
                    )
                    if (matchResult.isSame) {
                        count++
                    } else {
                        countNotSame++
                        if (countNotSame >= (result.size * 0.4)) {
                            tooManyMisses = true
                        }
                    }
                }
            }

            // Acceptance needs strictly more than 60% hits. With 10 faces, 7 hits pass (0.7) and 6
            // hits fail (0.6).
            return !tooManyMisses && count.toFloat() / result.size > 0.6f
        }
    }

    /**
     * Stores the matched face under the person. It may raise the person's representative feature,
     * and it can trigger a merge attempt.
     */
    private fun addFaceToPerson(
        context: Context,
        personDao: PersonDao,
        faceDao: FaceDao,
        person: PersonItem,
        detectResult: FaceDetector.DetectResult,
        item: ImageItem,
        matchResult: FaceRecognizer.FaceMatchResult,
    ) {
        // This check runs before the insert, so it is true only when the person already had a face
        // from this same file. Its result is stored as isDuplicateImage.
        val isFirmMatch = faceDao.existsByPersonAndPath(person.personId, item.filePath)
        val id = faceDao.insertFace(
            FaceItem(
                faceId = 0,
                personId = person.personId,
                filePath = item.filePath,
                feature = fromMat(detectResult.feature),
                faceRect = fromRect(detectResult.faceRect),
                detectImageSize = detectResult.detectImageSize,
                faceRectInOriginalImageSize = fromRect(detectResult.faceRectInOriginalImage),
                quality = detectResult.quality,
                matchValue = matchResult.matchValue,
                isRemoved = false,
                fileSize = item.fileSize,
                modifyTime = item.modifyTime,
                clusterTime = System.currentTimeMillis(),
                isDuplicateImage = isFirmMatch,
            )
        ).toInt()
        // The feature is replaced only when the current feature face row still exists and the new
        // face has higher quality. Both the database and the cached object are updated, so later
        // matches in this run use the new feature.
        if (
            faceDao.queryById(person.featureFaceId) != null
                && detectResult.quality > person.quality
        ) {
            // 更新质量更高的人脸和封面
            personDao.updateFeature(
                person.personId,
                fromMat(detectResult.feature),
                featureFaceId = id,
                quality = detectResult.quality
            )
            person.feature = fromMat(detectResult.feature)
            person.featureFaceId = id
            person.quality = detectResult.quality
            // Before the first clustering is complete, the cover follows the best-quality face.
            // After that, the cover is left unchanged.
            if(!FaceClusterSharedPref.isCompleteFirstCluster) {// 首次聚类未完成，更新封面
                personDao.updateCover(
                    person.personId,
                    item.filePath,
                    fromRect(detectResult.faceRectInOriginalImage),
                    coverFaceId = id
                )
            }
        }

        // The equality check fires once, when the count moves from 14 to 15. Persons loaded with
        // 15 or more faces never trigger it from here.
        person.index++
        if (person.index == 15 && person.mergeGroupId == null) {
            mergeSamePersons(context, person)
        }
    }

    /**
     * Tries to join a person that has just reached 15 faces with one other cached person. It stops
     * after the first successful merge.
     */
    private fun mergeSamePersons(context: Context, person: PersonItem) {
        LogUtil.d("jsmith", "active cluster person: ${person.personId}")

        val localPersons = persons.sortedByDescending { it.index }

        run breaking@ {
            localPersons.forEach { localPerson ->
                if (person.quality < 0.2) {
                    return@breaking
                }
                if (localPerson.personId == person.personId) {
                    return@forEach
                }
                // matchEasy is a quick screen between the two representative features. Only pairs
                // that pass it go on to the vote over stored faces.
                val easyResult = FaceRecognizer.instanceHolder.matchEasy(
                    context,
                    person.toMat(),
                    localPerson.toMat()
                )
                if (easyResult) {
                    LogUtil.d("jsmith", "faceEasy: ${person.personId} and ${localPerson.personId}, size: ${person.index}  ${localPerson.index}")

                    // If the other person also has at least 15 faces, its stored faces are sampled
                    // against this person's feature. Otherwise this person's own faces are sampled
                    // against the other person's feature.
                    val lMainFaceFace = if (localPerson.index >= 15) {
                        isClusterMatch(context, localPerson.personId, person.toMat())
                    } else {
                        isClusterMatch(context, person.personId, localPerson.toMat())
                    }
                    if (lMainFaceFace) {
                        LogUtil.d(
                            TAG,
                            "recognize same person1: ${person.personId} and ${localPerson.personId}, size: ${person.index}  ${localPerson.index}"
                        )
                        // The when covers four cases by which side already has a merge group:
                        // neither, only the other person, only this person, or both. Each case
                        // asks combineGroups for a combined group and reads the new group id from
                        // the result.
                        when {
                            localPerson.mergeGroupId == null && person.mergeGroupId == null -> {
                                val groupIds = listOf(
                                    localPerson.getPersonName(),
                                    person.getPersonName()
                                )
                                LogUtil.d(TAG, "merge group: $groupIds")
                                val combineGroups = FaceClusterInteractionManager.combineGroups(
                                    context,
                                    null,
                                    groupIds
                                )
                                val groupId = combineGroups?.parseMergeGroupId()
                                // Neither person has a group, so both are given the new id
                                // directly.
                                localPerson.mergeGroupId = groupId
                                person.mergeGroupId = groupId
                            }
                            localPerson.mergeGroupId != null && person.mergeGroupId == null -> {
                                val groupIds = listOf(
                                    localPerson.mergeGroupId!!.toMergeGroupId(),
                                    person.getPersonName()
                                )
                                LogUtil.d(TAG, "merge group1: $groupIds")
                                val combineGroups = FaceClusterInteractionManager.combineGroups(
                                    context,
                                    null,
                                    groupIds
                                )
                                val groupId = combineGroups?.parseMergeGroupId()
                                localPerson.mergeGroupId = groupId
                                // The member list is read under the new id, and each cached member
                                // is given that id, so later runs see them as grouped.
                                val mergeGroupPersonIds =
                                    getMergeGroupDao(context).queryById(localPerson.mergeGroupId!!)?.personIds?.list
                                        ?: emptyList()
                                mergeGroupPersonIds.forEach { personId ->
                                    persons.firstOrNull { it.personId == personId }?.mergeGroupId =
                                        groupId
                                }
                            }
                            person.mergeGroupId != null && localPerson.mergeGroupId == null -> {
                                val groupIds = listOf(
                                    person.mergeGroupId!!.toMergeGroupId(),
                                    localPerson.getPersonName()
                                )
                                LogUtil.d(TAG, "merge group2: $groupIds")
                                val combineGroups = FaceClusterInteractionManager.combineGroups(
                                    context,
                                    null,
                                    groupIds
                                )
                                val groupId = combineGroups?.parseMergeGroupId()
                                person.mergeGroupId = groupId
                                // This mirrors the previous case with the roles swapped. Members
                                // of the group are looked up under this person's new id.
                                val mergeGroupPersonIds =
                                    getMergeGroupDao(context).queryById(person.mergeGroupId!!)?.personIds?.list
                                        ?: emptyList()
                                mergeGroupPersonIds.forEach { personId ->
                                    persons.firstOrNull { it.personId == personId }?.mergeGroupId =
                                        groupId
                                }
                            } else -> {
                                val groupIds = listOf<String>(
                                    person.mergeGroupId!!.toMergeGroupId(),
                                    localPerson.mergeGroupId!!.toMergeGroupId()
                                )
                                LogUtil.d(TAG, "merge group2: $groupIds")
                                val combineGroups = FaceClusterInteractionManager.combineGroups(
                                    context,
                                    null,
                                    groupIds
                                )
                                val groupId = combineGroups?.parseMergeGroupId()
                                // Both groups' member lists are read under their old ids before
                                // the ids change. The two persons get groupId only through these
                                // member loops, not by direct assignment.
                                val mergeGroupPersonIds1 =
                                    getMergeGroupDao(context).queryById(person.mergeGroupId!!)?.personIds?.list
                                        ?: emptyList()
                                mergeGroupPersonIds1.forEach { personId ->
                                    persons.firstOrNull { it.personId == personId }?.mergeGroupId =
                                        groupId
                                }
                                val mergeGroupPersonIds2 =
                                    getMergeGroupDao(context).queryById(localPerson.mergeGroupId!!)?.personIds?.list
                                        ?: emptyList()
                                mergeGroupPersonIds2.forEach { personId ->
                                    persons.firstOrNull { it.personId == personId }?.mergeGroupId =
                                        groupId
                                }
                            }
                        }
                        return@breaking
                    }
                }
            }
        }
    }

    /**
     * Samples the first 12 active faces of a person and compares them with the feature using
     * matchClusterPerson. It returns false early once misses pass 60% of the sample; with 12
     * faces, that happens at 8 misses (8 > 7.2).
     */
    private fun isClusterMatch(context: Context, personId: Int, feature: Mat): Boolean {
        val facesResult = getFaceDao(context).queryActiveByPersonId(personId).take(12)
        var count = 0
        val results = arrayListOf<FaceRecognizer.FaceMatchResult>()
        facesResult.forEach {
            val matchResult = FaceManager.faceRecognizer.matchClusterPerson(context, it.toMat(), feature)
            if (matchResult.isSame) {
                results.add(matchResult)
            } else {
                count++
                if (count > facesResult.size * 0.6) {
                    return false
                }
            }
        }
        // This also covers an empty sample, so the rate divisions below never divide by zero.
        if(results.isEmpty()) {
            return false
        }

        val l2ScoresResult = arrayListOf<FaceRecognizer.FaceMatchResult>()
        results.forEach {
            // Only hits whose l2Score is at most 1.023 count as close matches.
            if(it.matchValue.l2Score <= 1.023) {
                l2ScoresResult.add(it)
            }
        }

        // Example: 12 sampled faces with 6 hits, 4 of them close, gives rate1 0.5 and rate2 about
        // 0.667, so the result is true.
        val rate1 = results.size.toFloat() / facesResult.size
        val rate2 = l2ScoresResult.size.toFloat() / results.size

        LogUtil.d("jsmith", "rate: $rate1, $rate2 ${results.size}  ${facesResult.size}")

        return rate1 >= 0.4f && rate2 >= 0.6f
    }

    //1.每个人物和被聚类人物对比
    //2.对比方法
    //2.1.计算被聚类人物人脸和目标人物所有人脸的每张相似度，统计匹配的人脸占被聚类人脸总数的比例
    //2.2.如果旧人物的聚类人脸多于新人物的聚类人脸，用旧人物人脸对比整个新人物人脸，反之用新人物人脸对比整个旧人物人脸
    fun mergePersons(context: Context) {
        // Rereads persons and their face counts from the database instead of using the persons
        // cache, and never updates that cache.
        val personsAll = getPersonDao(context).findAll()
        personsAll.forEach {
            it.index = getFaceDao(context).queryCountByPersonId(it.personId)
        }
        val localPersons1 = personsAll.sortedByDescending { it.index }
        // Persons with quality at least 0.2 can act as the main person of a merge.
        val localPersons = arrayListOf<PersonItem>()
        localPersons1.forEach {
            if (it.quality >= 0.2) {
                localPersons.add(it)
            }
        }
        // Only the smaller persons, those with fewer than 15 faces, can be absorbed into a main
        // person.
        val localMergePersons = arrayListOf<PersonItem>()
        localPersons.forEach {
            if (it.index < 15 && it.quality >= 0.2) {
                localMergePersons.add(it)
            }
        }
        // Maps each main person to the persons it absorbs. allMergedPersonIds keeps persons that
        // were already absorbed or already processed from being merged again or used as a main
        // person.
        val recognizedPersons = mutableMapOf<PersonItem, MutableList<PersonItem>>()
        val allMergedPersonIds = arrayListOf<Int>()
        localPersons.forEach { localPerson ->
            if (localPerson.quality < 0.2 || allMergedPersonIds.contains(localPerson.personId)) {
                return@forEach
            }
            val mergedPersons = arrayListOf<PersonItem>()
            // Members of the main person's own group are skipped, because they are already joined
            // with it.
            val mergeGroupPersonIds1 =
                localPerson.mergeGroupId?.let { getMergeGroupDao(context).queryById(it) }?.personIds?.list
                    ?: emptyList()
            localMergePersons.forEach { localMergePerson ->
                if (localPerson.personId != localMergePerson.personId
                    && !mergeGroupPersonIds1.contains(localMergePerson.personId)
                    && !allMergedPersonIds.contains(localMergePerson.personId)
                ) {
                    val easyResult = FaceRecognizer.instanceHolder.matchEasy(
                        context,
                        localPerson.toMat(),
                        localMergePerson.toMat()
                    )
                    if (easyResult) {
                        // The faces of the person with more faces are sampled, and the smaller
                        // person's feature is compared against them.
                        val lMainFaceFace = if (localPerson.index >= localMergePerson.index) {
                            isSamePerson(
                                context,
                                localPerson.personId,
                                localMergePerson.toMat()
                            )
                        } else {
                            isSamePerson(
                                context,
                                localMergePerson.personId,
                                localPerson.toMat()
                            )
                        }
                        if (lMainFaceFace) {
                            LogUtil.d(
                                TAG,
                                "recognize same person: ${localPerson.personId} and ${localMergePerson.personId}"
                            )
                            // When an absorbed person belongs to a group, every member of that
                            // group is marked, so none of them is absorbed again elsewhere.
                            if(localMergePerson.mergeGroupId == null) {
                                allMergedPersonIds.add(localMergePerson.personId)
                            } else {
                                val list = getMergeGroupDao(context).queryById(localMergePerson.mergeGroupId!!)
                                    ?.personIds?.list
                                    ?: emptyList()
                                allMergedPersonIds.addAll(list)
                            }
                            mergedPersons.add(localMergePerson)
                        }
                    }
                }
            }
            // The main person is marked after its own pass, so later iterations skip it both as a
            // main person and as a candidate.
            allMergedPersonIds.add(localPerson.personId)
            if (mergedPersons.isNotEmpty()) {
                recognizedPersons[localPerson] = mergedPersons
            }
        }
        // Makes one combineGroups call per main person. Its id comes first, as a group id if it
        // has a merge group or a person id if not, followed by the absorbed ids in the same form.
        recognizedPersons.forEach { it ->
            val list =
                it.value.map { if (it.mergeGroupId == null) it.personId.toPersonGroupId() else it.mergeGroupId!!.toMergeGroupId() }
            FaceClusterInteractionManager.combineGroups(
                context,
                null,
                listOf<String>(if (it.key.mergeGroupId == null) it.key.personId.toPersonGroupId() else it.key.mergeGroupId!!.toMergeGroupId())
                        .plus(list)
            )
        }
    }

    /**
     * Works like isEasyMatch but with stricter voting. It uses matchClusterPerson, caps the sample
     * at 12 faces, gives up once misses pass half the sample, and needs at least 50% hits with at
     * least 78% of those hits close.
     */
    fun isSamePerson(context: Context, personId: Int, feature: Mat): Boolean {
        var result = getFaceDao(context).queryActiveByPersonId(personId)
        if (result.size > 12) {
            val setRange = 12
            result = result.take(setRange)
        }

        if (result.size == 1) {
            val matchResult =
                FaceManager.faceRecognizer.matchClusterPerson(context, result[0].toMat(), feature)
            return matchResult.isSame
        } else if (result.size == 2) {
            val matchResult1 =
                FaceManager.faceRecognizer.matchClusterPerson(context, result[0].toMat(), feature)
            val matchResult2 =
                FaceManager.faceRecognizer.matchClusterPerson(context, result[1].toMat(), feature)
            return matchResult1.isSame || matchResult2.isSame
        } else {
            var count = 0
            val minCloseRate = 0.78

            val results = arrayListOf<FaceRecognizer.FaceMatchResult>()
            var tooManyMisses = false
            result.forEach {
                if (!tooManyMisses) {
                    val matchResult = FaceManager.faceRecognizer.matchClusterPerson(
                        context,
                        it.toMat(),
                        feature
                    )
                    if (matchResult.isSame) {
                        results.add(matchResult)
                    } else {
                        count++
                        if (count > result.size * 0.5) {
                            tooManyMisses = true
                        }
                    }
                }
            }
            if(tooManyMisses || results.isEmpty()) {
                return false
            }

            val l2ScoresResult = arrayListOf<FaceRecognizer.FaceMatchResult>()
            results.forEach {
                if(it.matchValue.l2Score <= 1.023) {
                    l2ScoresResult.add(it)
                }
            }

            val rate1 = results.size.toFloat() / result.size
            val rate2 = l2ScoresResult.size.toFloat() / results.size

            LogUtil.d("jsmith", "rate: $rate1, $rate2 ${results.size}  ${result.size}")

            // Example: 12 faces with 6 hits, 5 of them close, gives 0.5 and about 0.833, so true.
            // With only 4 close hits, rate2 is about 0.667 and the result is false.
            return rate1 >= 0.5f && rate2 >= minCloseRate
        }
    }

    /**
     * Creates a one-face person. The face row is inserted first with a null personId, because the
     * person row needs the face id for its feature and cover. The face row is then backfilled with
     * the new person id.
     */
    private fun createPerson(
        personDao: PersonDao,
        faceDao: FaceDao,
        detectResult: FaceDetector.DetectResult,
        item: ImageItem
    ) {
        val faceId = faceDao.insertFace(
            FaceItem(
                faceId = 0,
                personId = null,
                filePath = item.filePath,
                feature = fromMat(detectResult.feature),
                faceRect = fromRect(detectResult.faceRect),
                detectImageSize = detectResult.detectImageSize,
                faceRectInOriginalImageSize = fromRect(detectResult.faceRectInOriginalImage),
                quality = detectResult.quality,
                matchValue = null,
                isRemoved = false,
                fileSize = item.fileSize,
                modifyTime = item.modifyTime,
                clusterTime = System.currentTimeMillis(),
            )
        ).toInt()
        val personId = personDao.insert(
            PersonItem(
                personId = 0,
                feature = fromMat(detectResult.feature),
                quality = detectResult.quality,
                featureFaceId = faceId,
                alias = null,
                coverFaceId = faceId,
                coverFilePath = item.filePath,
                coverFaceRect = fromRect(detectResult.faceRectInOriginalImage),
                isHide = false,
                mergeGroupId = null,
            )
        ).toInt()
        faceDao.updatePersonId(faceId, personId)
        // The cache gets a newly built object that carries the assigned id, with index 1 standing
        // for its single face.
        persons.add(
            PersonItem(
                personId = personId,
                feature = fromMat(detectResult.feature),
                quality = detectResult.quality,
                featureFaceId = faceId,
                alias = null,
                coverFaceId = faceId,
                coverFilePath = item.filePath,
                coverFaceRect = fromRect(detectResult.faceRectInOriginalImage),
                isHide = false,
                mergeGroupId = null,
            ).apply { index = 1 })
    }

    /**
     * Inside FaceCluster, the name Exception refers to this sealed type, so the Exception.X
     * references in clusterImage resolve here. The private constructor means only the four nested
     * kinds can be created.
     */
    sealed class Exception private constructor() : Throwable() {
        class DetectException(e: Throwable) : Exception()
        class ConvertImageFormatException(e: Throwable) : Exception()
        class CopyModelException(e: Throwable) : Exception()
        class RecognizeException(e: Throwable) : Exception()
    }
}
