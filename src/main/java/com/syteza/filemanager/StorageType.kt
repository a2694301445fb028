package com.syteza.filemanager

/**
 * The storage a card of the recent-files screen stands for; ALL shows the files of every storage
 * together.
 */
enum class StorageType {
    ALL,
    EMMC,
    TFCARD,
    OTG,
    CLOUD_DISK,
    REMOTE_DEVICE
}
