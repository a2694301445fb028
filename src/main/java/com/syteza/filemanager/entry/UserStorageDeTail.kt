package com.syteza.filemanager.entry

/**
 * One slice of the storage usage bar: type is "unused", "other" or a file category, size is a
 * text such as "12M" or "3G", percent a text such as "25%" (MutiProgressBar strips the "%").
 */
class UserStorageDeTail {
    var type: String = ""
    var size: String = ""
    var percent: String = ""
}
