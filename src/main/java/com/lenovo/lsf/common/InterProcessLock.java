/*
 * Provides cross-process mutual exclusion keyed by a string, backed by an exclusive file lock on a
 * file in external storage named with the MD5 hex digest of the key. lock blocks until the lock is
 * granted, while tryLock returns at once. release unlocks the file, closes the stream and deletes
 * the file. An instance holds at most one lock, and calling lock or tryLock while it holds one
 * returns true without changing anything.
 */
package com.lenovo.lsf.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InterProcessLock {

	private static final String TAG = "InterProcessLock";
	private File file = null;
	private FileOutputStream fileOutput = null;
	/**
	 * Set while a lock is held and cleared by release; a non-null value is the held-state flag
	 * checked by every method.
	 */
	private FileLock lock = null;

	/**
	 * Hashes key.getBytes in the default charset. Returns null only when MD5 is unavailable.
	 */
	private static File getLockFile(String key) {
		MessageDigest sha1 = null;
		try {
			sha1 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getLocalizedMessage());
			return null;
		}
		byte[] data = key.getBytes();
		sha1.update(data);
		byte[] digest = sha1.digest();
		return new File(Environment.getExternalStorageDirectory(),
				HexString.toString(digest) + ".lock");
	}

	public boolean lock(String key) {
		if (this.lock != null) {
			return true;
		}
		this.file = getLockFile(key);
		// When no lock file can be named or opened, the method reports true without holding any
		// lock, and release then does nothing.
		if (this.file == null) {
			return true;
		}

		try {
			this.fileOutput = new FileOutputStream(this.file);
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getLocalizedMessage());
			return true;
		}

		try {
			// Blocks until no other process holds the file. An OverlappingFileLockException means
			// this process already locks the file through another channel; the stream is closed
			// and false is returned.
			this.lock = this.fileOutput.getChannel().lock();
		} catch (IOException | OverlappingFileLockException e) {
			try {
				this.fileOutput.close();
			} catch (IOException e1) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			this.fileOutput = null;
			return false;
		}
		return true;
	}

	public void release() {
		if (this.lock != null) {
			try {
				this.lock.release();
			} catch (IOException e) {
			}

			try {
				this.fileOutput.close();
			} catch (IOException e) {
			}

			this.lock = null;
			this.fileOutput = null;

			// The file is deleted only after unlocking, so the next locker creates a fresh file.
			this.file.delete();
			this.file = null;
		}
	}

	public boolean tryLock(String key) {
		if (this.lock != null) {
			return true;
		}
		this.file = getLockFile(key);
		if (this.file == null) {
			return true;
		}

		try {
			this.fileOutput = new FileOutputStream(this.file);
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getLocalizedMessage());
			return true;
		}

		try {
			// tryLock returns null when another process holds the lock. The finally block then
			// closes the stream, so a failed attempt keeps no open descriptor.
			this.lock = this.fileOutput.getChannel().tryLock();
			if (this.lock != null) {
				return true;
			}
		} catch (IOException | OverlappingFileLockException e) {
			Log.e(TAG, e.getLocalizedMessage());
		} finally {
			if (this.lock == null) {
				try {
					this.fileOutput.close();
				} catch (IOException e) {
				}
				this.fileOutput = null;
			}
		}
		return false;
	}
}
