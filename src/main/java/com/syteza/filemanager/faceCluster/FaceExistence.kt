/*
 * Tags a PersonImageItem as existing or not; the sealed parent makes when-checks over it
 * exhaustive.
 */
package com.syteza.filemanager.faceCluster

sealed class FaceExistence(private val item: PersonImageItem) {
    data class Exist(val item: PersonImageItem):FaceExistence(item)
    data class NotExist(val item: PersonImageItem):FaceExistence(item)
}
