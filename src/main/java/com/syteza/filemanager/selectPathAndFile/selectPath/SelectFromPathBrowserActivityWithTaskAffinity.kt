/*
 * Reuses every behaviour of SelectFromPathBrowserActivity under its own class name.
 */
package com.syteza.filemanager.selectPathAndFile.selectPath

class SelectFromPathBrowserActivityWithTaskAffinity : SelectFromPathBrowserActivity()
