/*
 * Immutable value pairing a user and app with a directory, integer stat and timestamp.
 */
package app.backup.model

data class SyncStat(
    val userName: String?,
    val userId: String,
    val appName: String,
    val directory: String?,
    val stat: Int,
    val lastModified: Long,
    val _id: Int = -1
)
