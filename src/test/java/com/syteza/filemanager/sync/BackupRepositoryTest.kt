package com.syteza.filemanager.sync

import android.os.HandlerThread
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.backup.model.BackupHistory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** D3: the backup switches and history that the sync screens keep, through the manifest's SyncContentProvider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BackupRepositoryTest {
    private val repository = BackupRepository.getInstance(RuntimeEnvironment.getApplication())

    @Test
    fun switchesAndHistoryPerAccount() = runBlocking {
        // the provider starts on its first use and, signed out, marks every account deleted on its own thread: the switches come after that
        assertNull(repository.getLastBackupTime("u1"))
        Thread.getAllStackTraces().keys.filterIsInstance<HandlerThread>().filter { it.name.startsWith("AsyncTaskScheduler") }
            .forEach { shadowOf(it.looper).idle() }
        assertTrue(repository.enableSync("com.example.notes", true, "u1"))
        assertTrue(repository.isSyncEnabled("com.example.notes", "u1"))
        assertFalse(repository.isSyncEnabled("com.example.notes", "u2"))
        // a second switch for the same app and account replaces the first
        assertTrue(repository.enableSync("com.example.notes", false, "u1"))
        assertFalse(repository.isSyncEnabled("com.example.notes", "u1"))
        assertEquals(0, repository.getSyncStat("com.example.notes", "u1")!!.stat)

        repository.insertRecords(arrayOf(
            BackupHistory("/sdcard/a.txt", "a.txt", 3, 10, 1000, "u1", accountName = "one"),
            BackupHistory("/sdcard/b.txt", "b.txt", 4, 11, 2000, "u1", accountName = "one"),
        ))
        assertEquals(11L, repository.getLastBackupTime("u1"))
        assertNull(repository.getLastBackupTime("u2"))
    }
}
