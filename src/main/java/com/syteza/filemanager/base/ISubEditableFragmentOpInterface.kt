package com.syteza.filemanager.base

// interface for activity to operate sub fragment
interface ISubEditableFragmentOpInterface {
    fun disSelectAll()

    fun batchSelection()

    fun clearAll()
}
