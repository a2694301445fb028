/*
 * Declares an empty, final holder class that has no members.
 */
package com.syteza.filemanager.controller;

public final class ResourceConstants {
}
