/*
 * Checked exception for storage operations, with an optional message.
 */
package com.syteza.filemanager.absstorage;

public class StorageException extends Exception {

	private static final long serialVersionUID = -6293860740649033725L;

	public StorageException() {
		super();
	}

	public StorageException(String message) {
		super(message);
	}
}
