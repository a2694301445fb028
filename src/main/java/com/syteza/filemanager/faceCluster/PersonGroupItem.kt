/*
 * Summarises one person group for display: id, optional alias, cover face, count and its
 * PersonItem list. equals and hashCode are spelled out by hand over these five constructor fields.
 */
package com.syteza.filemanager.faceCluster

import app.face.person.PersonItem

data class PersonGroupItem(
    val id: String,
    val alias: String?,
    val personCover: GroupFaceRect,
    val count: Int,
    val personItems: List<PersonItem>
) {
    /**
     * Declared outside the constructor, so isSelected is ignored by equals, hashCode and copy.
     */
    var isSelected = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonGroupItem) return false

        if (id != other.id) return false
        if (alias != other.alias) return false
        // Covers are compared through GroupFaceRect's string form, not by reference.
        if (personCover != other.personCover) return false
        if (count != other.count) return false
        // List equality is element by element and depends on order.
        if (personItems != other.personItems) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // A null alias contributes 0 to the hash.
        result = 31 * result + (alias?.hashCode() ?: 0)
        result = 31 * result + personCover.hashCode()
        result = 31 * result + count.hashCode()
        result = 31 * result + personItems.hashCode()
        return result
    }
}
