/*
 * Identifies one face rectangle in an image within a group.
 */
package com.syteza.filemanager.faceCluster

import com.syteza.filemanager.faceCluster.database.RectWrapper

class GroupFaceRect(val imagePath: String, val faceRect: RectWrapper, val groupId:String) {

    override fun equals(other: Any?): Boolean {
        if (other !is GroupFaceRect){
            return false
        }

        return toString() == other.toString()
    }

    override fun hashCode(): Int {
        return toString().hashCode()
    }

    /**
     * equals and hashCode both use this string, so two instances match when group id, path and
     * faceRect's text all agree.
     */
    override fun toString(): String {
        return "$groupId-$imagePath-$faceRect"
    }
}
