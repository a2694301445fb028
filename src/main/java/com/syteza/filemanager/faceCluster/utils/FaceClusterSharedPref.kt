/*
 * Keeps face-clustering progress flags and scan timestamps in a private preferences file named
 * face_cluster, opened on first access through the application context.
 */
package com.syteza.filemanager.faceCluster.utils

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil

object FaceClusterSharedPref {
    private val sharedPref by lazy {
        ContextUtil.getContext().getSharedPreferences(
            "face_cluster",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Each value is stored under its property name, so renaming a property loses its stored value;
     * unset values read as false or 0.
     */
    var isCompleteFirstCluster by sharedPref.boolean()
    var lastScanImageFromDCIM by sharedPref.long()
    var lastScanImageFromMediaStoreButDCIMTime by sharedPref.long()
    var isHaveScanImage by sharedPref.boolean()

    /**
     * 人脸聚类是否支持
     *
     * @return true为人脸聚类放开
     */
    val isFaceClusterSupported: Boolean
        get() = true
}
