/*
 * Detail view of one person: id, alias, cover face, count and its PersonImageItem list, with
 * hand-written equals and hashCode over those five fields.
 */
package com.syteza.filemanager.faceCluster

data class PersonImageDetail(
    val id: String,
    val alias: String?,
    val personCover: GroupFaceRect,
    val count: Int,
    val imageItems: List<PersonImageItem>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonImageDetail) return false

        if (id != other.id) return false
        if (alias != other.alias) return false
        if (personCover != other.personCover) return false
        if (count != other.count) return false
        // PersonImageItem equality includes isChecked, so checking one image makes two otherwise
        // equal details unequal.
        if (imageItems != other.imageItems) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // A null alias hashes as 0.
        result = 31 * result + (alias?.hashCode() ?: 0)
        result = 31 * result + personCover.hashCode()
        result = 31 * result + count.hashCode()
        result = 31 * result + imageItems.hashCode()
        return result
    }
}
