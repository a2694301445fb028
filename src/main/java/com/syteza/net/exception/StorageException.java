package com.syteza.net.exception;

/**
 * A download target that cannot be written.
 */
public class StorageException extends Exception {

    private static final long serialVersionUID = 9096170434400633839L;

    public StorageException(String message) {
        super(message);
    }

    public static StorageException NOT_AVAILABLE() {
        return new StorageException("SDCard isn't available, please check SD card and permission: WRITE_EXTERNAL_STORAGE, and you must pay attention to Android6.0 RunTime Permissions!");
    }

    public static StorageException PATH_UNAVAILABLE() {
        return new StorageException("the file path of the download task is not available!");
    }

    public static StorageException DIRTY_DATA() {
        return new StorageException("the downloaded file is incomplete!");
    }

    public static StorageException FILENAME_MISS() {
        return new StorageException("the file name of the download task is missing!");
    }
}
