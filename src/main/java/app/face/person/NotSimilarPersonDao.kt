/*
 * Room data access for the not_similar_person table, which keeps, for each group id, the ids of
 * groups marked as a different person. The one-statement queries read, insert, rewrite or delete a
 * single row. The two transaction methods build on them: addNotSimilar writes a pair in both
 * directions, and moveNotSimilar re-keys a row and then rewrites every id it lists so that their
 * back-references point at the new id. Changed lists are read, copied to a mutable list, edited
 * and written back whole.
 */
package app.face.person

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.syteza.filemanager.faceCluster.database.StringListWrapper

@Dao
interface NotSimilarPersonDao {
    /**
     * With IGNORE, inserting an id that already has a row leaves that row unchanged and returns -1
     * instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(notSimilarPersonItem: NotSimilarPerson): Long

    /**
     * Returns null when the id has no row, and the transaction methods use that to choose between
     * insert and update.
     */
    @Query("SELECT * FROM not_similar_person WHERE groupIdForExternal = :groupIdForExternal")
    fun query(
        groupIdForExternal: String
    ): NotSimilarPerson?

    @Query("DELETE FROM not_similar_person WHERE groupIdForExternal = :groupIdFromExternal")
    fun delete(
        groupIdFromExternal: String
    )

    /**
     * Replaces the whole stored list; if no row has the id, nothing changes.
     */
    @Query("UPDATE not_similar_person SET notSimilarGroupIds = :notSimilarGroupIds WHERE groupIdForExternal = :groupIdFromExternal")
    fun updateNotSimilarIds(
        groupIdFromExternal: String, notSimilarGroupIds: StringListWrapper
    )

    @Query("DELETE FROM not_similar_person")
    fun deleteAll()

    // Marks both groups as not similar to each other, creating rows where missing
    @Transaction
    fun addNotSimilar(
        groupIdFromExternal: String, notSimilarGroupIdFromExternal: String
    ) {
        // Each side is handled on its own: a missing row is created with a one-element list, and
        // an existing row gets the other id appended. The id is appended without checking the
        // list, so a repeated call for the same pair lists it twice.
        val groupItemFrom = query(groupIdFromExternal)
        if (groupItemFrom == null) {
            insert(
                NotSimilarPerson(
                    groupIdForExternal = groupIdFromExternal,
                    notSimilarGroupIds = StringListWrapper(listOf(notSimilarGroupIdFromExternal))
                )
            )

            // Reverse direction, e.g. addNotSimilar("A", "B") with no rows leaves A → [B] and B →
            // [A].
            val groupItemNotSimilar = query(notSimilarGroupIdFromExternal)
            if (groupItemNotSimilar == null) {
                insert(
                    NotSimilarPerson(
                        groupIdForExternal = notSimilarGroupIdFromExternal,
                        notSimilarGroupIds = StringListWrapper(listOf(groupIdFromExternal))
                    )
                )
            } else {
                val notSimilarGroupIds = groupItemNotSimilar.notSimilarGroupIds.list.toMutableList()
                notSimilarGroupIds.add(groupIdFromExternal)
                updateNotSimilarIds(
                    notSimilarGroupIdFromExternal,
                    StringListWrapper(
                        notSimilarGroupIds
                    )
                )
            }
        } else {
            // Example: A → [C] before the call becomes A → [C, B].
            val notSimilarGroupIdsFrom = groupItemFrom.notSimilarGroupIds.list.toMutableList()
            notSimilarGroupIdsFrom.add(notSimilarGroupIdFromExternal)
            updateNotSimilarIds(groupIdFromExternal, StringListWrapper(notSimilarGroupIdsFrom))

            val groupNotSimilarItem = query(notSimilarGroupIdFromExternal)
            if (groupNotSimilarItem == null) {
                insert(
                    NotSimilarPerson(
                        groupIdForExternal = notSimilarGroupIdFromExternal,
                        notSimilarGroupIds = StringListWrapper(listOf(groupIdFromExternal))
                    )
                )

            } else {
                val notSimilarGroupIds = groupNotSimilarItem.notSimilarGroupIds.list.toMutableList()
                notSimilarGroupIds.add(groupIdFromExternal)

                updateNotSimilarIds(
                    notSimilarGroupIdFromExternal,
                    StringListWrapper(notSimilarGroupIds)
                )
            }
        }
    }

    // Moves the row of the old group id to the new one and updates the references in the linked groups
    @Transaction
    fun moveNotSimilar(
        oldGroupIdFromExternal: String, newGroupIdToExternal: String
    ) {
        // With no row for the old id there is nothing to move, and no other row is touched.
        val groupItemFrom = query(oldGroupIdFromExternal)
        if (groupItemFrom == null) {
            return
        }

        // Inserted before the old row is deleted so the list is never lost; if a row already
        // exists for the new id, the copied list is appended to that row's list.
        val groupItemTo = query(newGroupIdToExternal)
        if (groupItemTo == null) {
            insert(
                NotSimilarPerson(
                    groupIdForExternal = newGroupIdToExternal,
                    notSimilarGroupIds = groupItemFrom.notSimilarGroupIds
                )
            )
        } else {
            // Plain list concatenation, so ids present in both lists appear twice.
            updateNotSimilarIds(
                newGroupIdToExternal,
                StringListWrapper(groupItemTo.notSimilarGroupIds.list + groupItemFrom.notSimilarGroupIds.list)
            )
        }

        // The local groupItemFrom still holds the old list after this delete, and the loop below
        // relies on it.
        delete(oldGroupIdFromExternal)

        // Each listed group's back-reference is switched. For example, moving A to D where A → [B]
        // and B → [A, C] leaves D → [B] and B → [C, D]. Listed ids without a row are skipped.
        groupItemFrom.notSimilarGroupIds.list.forEach {
            val notSimilarItem: NotSimilarPerson? = query(it)
            if (notSimilarItem == null) return@forEach
            val notSimilarGroupIds = notSimilarItem.notSimilarGroupIds.list.toMutableList()
            // remove drops only the first occurrence of the old id, and the new id is added at the
            // end even if it is already present.
            notSimilarGroupIds.remove(oldGroupIdFromExternal)
            notSimilarGroupIds.add(newGroupIdToExternal)

            updateNotSimilarIds(
                it,
                StringListWrapper(notSimilarGroupIds)
            )
        }
    }
}
