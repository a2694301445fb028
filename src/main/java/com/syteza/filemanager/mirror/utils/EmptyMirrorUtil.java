/*
 * Declares a final class with no members.
 */
package com.syteza.filemanager.mirror.utils;

public final class EmptyMirrorUtil {

}
