/*
 * Holds the IDs of interpolator resources, with type byte 0x0c, which animations load by ID to
 * shape their timing curve; the class has no state and cannot be instantiated.
 */
package com.syteza.filemanager.mirror;

public final class R$interpolator {
    public static final int accelerate_quad = 0x7f0c0000;

    public static final int accelerate_quart = 0x7f0c0001;

    public static final int accelerate_quint = 0x7f0c0002;

    public static final int btn_checkbox_checked_mtrl_animation_interpolator_0 = 0x7f0c0003;

    public static final int btn_checkbox_checked_mtrl_animation_interpolator_1 = 0x7f0c0004;

    public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_0 = 0x7f0c0005;

    public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_1 = 0x7f0c0006;

    public static final int btn_radio_to_off_mtrl_animation_interpolator_0 = 0x7f0c0007;

    public static final int btn_radio_to_on_mtrl_animation_interpolator_0 = 0x7f0c0008;

    public static final int decelerate_cubic = 0x7f0c0009;

    public static final int decelerate_quad = 0x7f0c000a;

    public static final int decelerate_quart = 0x7f0c000b;

    public static final int decelerate_quint = 0x7f0c000c;

    public static final int fast_out_slow_in = 0x7f0c000d;

    /**
     * Entry indices jump from 0x000d to 0x0017 before the mtrl_ entries, so these IDs must be used
     * by name and never computed from a neighbour.
     */
    public static final int mtrl_fast_out_linear_in = 0x7f0c0017;

    public static final int mtrl_fast_out_slow_in = 0x7f0c0018;

    public static final int mtrl_linear = 0x7f0c0019;

    public static final int mtrl_linear_out_slow_in = 0x7f0c001a;

    private R$interpolator() {
    }

}
