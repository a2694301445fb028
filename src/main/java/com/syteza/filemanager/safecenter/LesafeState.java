/*
 * Three fixed states, BLACK, WHITE and GRAY, with no data attached.
 */
package com.syteza.filemanager.safecenter;

public enum LesafeState {
    BLACK, WHITE, GRAY
}
