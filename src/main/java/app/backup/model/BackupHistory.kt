/*
 * Immutable value carrying one backup record's data string, size, times and account identity; _id
 * defaults to -1.
 */
package app.backup.model

data class BackupHistory(
    val _data: String,
    val displayName: String?,
    val size: Long,
    val backupTime: Long,
    val lastModified: Long,
    val accountUserId: String,
    val dirty: Boolean = false,
    val accountName: String? = null,
    val _id: Long = -1L
)
