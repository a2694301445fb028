/*
 * Room entity storing, for each group id, the list of group ids marked as not the same person.
 */
package app.face.person

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syteza.filemanager.faceCluster.database.StringListWrapper

@Entity(tableName = "not_similar_person")
class NotSimilarPerson(
    @PrimaryKey
    val groupIdForExternal: String,

    var notSimilarGroupIds: StringListWrapper
)
