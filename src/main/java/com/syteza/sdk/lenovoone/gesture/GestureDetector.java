/*
 * Plugs a touch gesture recognizer into a view's event flow: callers feed MotionEvents and receive
 * a trigger callback.
 */
package com.syteza.sdk.lenovoone.gesture;

import android.view.MotionEvent;

public interface GestureDetector {
    interface OnTriggerListener {
        void onTrigger();
    }

    void setOnTriggerListener(OnTriggerListener listener);

    boolean handleMotion(MotionEvent event);

    static GestureDetector fingerSlideUp() {
        return new ThreeFingerSlideUpDetector();
    }
}
