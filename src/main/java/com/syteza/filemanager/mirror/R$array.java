/*
 * Holds the IDs of array resources, with type byte 0x03, used to load arrays by ID; the class has
 * no behaviour beyond these constants.
 */
package com.syteza.filemanager.mirror;

public final class R$array {
    public static final int alphabetic_index_bar_horizontal_values = 0x7f030001;

    public static final int alphabetic_index_bar_values = 0x7f030002;

    public static final int datePickerXMonth = 0x7f03000c;

    public static final int datePickerXWeek = 0x7f03000d;

    public static final int emails = 0x7f03000f;

    private R$array() {
    }

}
