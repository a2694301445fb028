package com.syteza.filemanager;

/**
 * Kind of device or storage that a location belongs to.
 */
public enum DeviceType {
    /**
     * Phone
     */
    LOCAL,


    /**
     * Cloud
     */
    CLOUD,

    /**
     * Lan Devices
     */
    REMOTE,

    /**
     * Private Folder
     */
    PRIVATE_LOCAL

}
