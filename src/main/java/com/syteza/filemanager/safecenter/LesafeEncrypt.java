/*
 * Declares an empty class that has no fields or methods.
 */
package com.syteza.filemanager.safecenter;

public class LesafeEncrypt {
}
