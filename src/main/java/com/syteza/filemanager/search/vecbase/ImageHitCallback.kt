/*
 * Adapts a FaissDelegate vector-distance callback to FaissBizAdapter.onImageHit, holding the
 * search parameters and shared result containers fixed at construction.
 */
package com.syteza.filemanager.search.vecbase

import kotlin.jvm.internal.Ref

/**
 * 搜索回调适配器：将结果转交给 FaissBizAdapter.onImageHit
 */
class ImageHitCallback(
    val sampleSize: Int,
    val scoreRef: Ref.FloatRef,
    val topK: Int,
    val cache: HashMap<Any?, Any>,
    val buffer: StringBuffer,
    val paths: ArrayList<Any>,
    val ids: ArrayList<Any>,
    val extras: ArrayList<Any>
) : FaissDelegate.VectorDistanceCallback {  // 实现接口
    /**
     * Each hit forwards every stored field unchanged, followed by that hit's score list and score.
     */
    override fun apply(vecScore: List<*>?, score: Float) {
        FaissBizAdapter.onImageHit(
            sampleSize, scoreRef, topK, cache, buffer, paths, ids, extras, vecScore, score
        )
    }
}
