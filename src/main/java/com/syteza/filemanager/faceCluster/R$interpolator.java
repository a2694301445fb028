/*
 * Holds the integer identifiers of interpolator resources as static constants that share the upper
 * half 0x7f0c. Callers use them to name easing curves for animations by field rather than by
 * number, and each must be loaded through its identifier to get the curve.
 */
package com.syteza.filemanager.faceCluster;

public final class R$interpolator {
    /**
     * The private constructor prevents instances of this class, whose members are all static.
     */
    private R$interpolator() {}

    /**
     * The accelerate entries cover quad, quart and quint. The decelerate entries start at
     * 0x7f0c0009 and add cubic, so the two families do not mirror each other exactly.
     */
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
     * The m3_sys_motion_easing entries cover emphasized and standard curves, each with plain,
     * accelerate and decelerate forms, plus linear. They hold consecutive values from 0x7f0c000e
     * to 0x7f0c0014.
     */
    public static final int m3_sys_motion_easing_emphasized = 0x7f0c000e;
    public static final int m3_sys_motion_easing_emphasized_accelerate = 0x7f0c000f;
    public static final int m3_sys_motion_easing_emphasized_decelerate = 0x7f0c0010;
    public static final int m3_sys_motion_easing_linear = 0x7f0c0011;
    public static final int m3_sys_motion_easing_standard = 0x7f0c0012;
    public static final int m3_sys_motion_easing_standard_accelerate = 0x7f0c0013;
    public static final int m3_sys_motion_easing_standard_decelerate = 0x7f0c0014;
    /**
     * The values jump from 0x7f0c0014 to 0x7f0c0017, so the mtrl entries must be referred to by
     * name and not by counting from the m3 block.
     */
    public static final int mtrl_fast_out_linear_in = 0x7f0c0017;
    public static final int mtrl_fast_out_slow_in = 0x7f0c0018;
    public static final int mtrl_linear = 0x7f0c0019;
    public static final int mtrl_linear_out_slow_in = 0x7f0c001a;
}
