/*
 * Suspends while FaceClusterInteractionManager queries the person group list with the context from
 * ContextUtil, and returns that list as is.
 */
package com.syteza.filemanager.cloud

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.PersonGroupItem

internal suspend fun SearchFragment.loadFaceDataList(): List<PersonGroupItem> =
    FaceClusterInteractionManager.queryPersonGroupList(ContextUtil.getContext())
