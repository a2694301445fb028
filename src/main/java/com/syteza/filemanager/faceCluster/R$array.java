/*
 * Holds the integer identifiers of array resources as static constants sharing the upper half
 * 0x7f03, and a caller resolves them to get the array contents.
 */
package com.syteza.filemanager.faceCluster;

public final class R$array {
    private R$array() {}

    public static final int alphabetic_index_bar_horizontal_values = 0x7f030001;
    public static final int alphabetic_index_bar_values = 0x7f030002;
    public static final int datePickerXMonth = 0x7f03000c;
    public static final int datePickerXWeek = 0x7f03000d;
    public static final int emails = 0x7f03000f;
}
