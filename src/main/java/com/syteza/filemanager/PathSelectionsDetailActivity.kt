/*
 * Declares a detail screen that reuses StorageDetailActivity unchanged.
 */
package com.syteza.filemanager

class PathSelectionsDetailActivity: StorageDetailActivity()
