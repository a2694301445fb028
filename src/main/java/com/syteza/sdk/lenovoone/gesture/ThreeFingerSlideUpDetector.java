/*
 * Recognizes a three-finger upward swipe from a stream of MotionEvents and calls the registered
 * listener once per successful gesture. handleMotion dispatches each event by action: finger downs
 * create Finger records in mMovingFingers, lifts move them to mUpFingers, and moves update
 * positions only after activation. The status goes from detecting to active when three fingers
 * land within 50 ms, or to cancel on a bad start. The final ACTION_UP judges travel distance and
 * last-move timing, then always resets the status and both lists, so each touch sequence is judged
 * on its own.
 */
package com.syteza.sdk.lenovoone.gesture;

import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class ThreeFingerSlideUpDetector implements GestureDetector {
    private static final int STATUS_DETECTING = 0;
    private static final int STATUS_ACTIVE = 1;
    private static final int STATUS_CANCEL = 2;

    private OnTriggerListener mOnTriggerListener = null;
    /**
     * Fingers currently on screen, in the order they went down; a finger leaves this list when it
     * lifts.
     */
    private List<Finger> mMovingFingers = new ArrayList<>();
    /**
     * Fingers lifted during the current touch sequence, judged together on the final ACTION_UP.
     */
    private List<Finger> mUpFingers = new ArrayList<>();
    private int mStatus = STATUS_DETECTING;

    private boolean isActive() {
        return mStatus == STATUS_ACTIVE;
    }

    private boolean isCancel() {
        return mStatus == STATUS_CANCEL;
    }

    private boolean isDetect() {
        return mStatus == STATUS_DETECTING;
    }

    @Override
    public boolean handleMotion(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves before activation are ignored, but a finger's start point is still its
                // down position, so only the last position seen while active matters for travel.
                if (isActive()) {
                    trackFingerMove(event);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                trackFingerDown(event);
                break;
            // Only additional fingers trigger the timing check, since the first finger
            // (ACTION_DOWN) alone can never meet it.
            case MotionEvent.ACTION_POINTER_DOWN:
                trackFingerDown(event);
                checkDownTime();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                trackFingerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                trackFingerUp(event);
                checkAllFingerUpTime();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A canceled sequence clears all finger records and the status at once.
                reset("touch canceled");
                break;
            default:
                break;
        }

        // True tells the caller the event belongs to an active gesture, from the third qualifying
        // finger until the last lift; the reset on ACTION_UP makes that final event return false.
        return isActive();
    }

    /**
     * Finds the lifting pointer by id among the moving fingers and moves its record to mUpFingers,
     * freezing its last position and move time.
     */
    private void trackFingerUp(MotionEvent event) {
        Finger finger = null;

        for (Finger f: mMovingFingers) {
            if (f.getId() == event.getPointerId(event.getActionIndex())) {
                finger = f;
                break;
            }
        }

        mMovingFingers.remove(finger);
        mUpFingers.add(finger);
    }

    private void trackFingerMove(MotionEvent event) {
        for (Finger finger : mMovingFingers) {
            finger.move(event);
        }
    }

    private void trackFingerDown(MotionEvent event) {
        Finger finger = new Finger(event);
        mMovingFingers.add(finger);
    }

    /**
     * With exactly three fingers down, their down times must span under 50 ms: downs at 1000, 1020
     * and 1045 ms span 45 and activate, while 1000, 1010 and 1060 span 60 and cancel. A fourth
     * finger cancels, even after activation; fewer than three leaves the status unchanged.
     */
    private void checkDownTime() {
        int moveFingerCount = mMovingFingers.size();

        if (moveFingerCount == 3) {
            List<Long> downTimeList = mMovingFingers.stream()
                    .map(finger -> finger.downTime).collect(Collectors.toList());
            long maxDownTime = Collections.max(downTimeList);
            long minDownTime = Collections.min(downTimeList);

            if ((maxDownTime - minDownTime) < 50) {
                setActive();
                Log.i("LenovoOneSDK-Manager", "active");
            } else {
                setCancel("down interval is too long");
            }
        } else if (moveFingerCount > 3) {
            setCancel("too many fingers(" + moveFingerCount + ")");
        }
    }

    /**
     * Runs on the last finger's ACTION_UP. An active gesture fires only if exactly three fingers
     * lifted, each travelled upward more than 400 px, and their last moves fall within 50 ms;
     * every branch ends in reset.
     */
    private void checkAllFingerUpTime() {
        if (isActive()) {
            if (mUpFingers.size() == 3) {
                Finger invalidFinger = null;

                for (Finger finger : mUpFingers) {
                    if (! finger.isDistanceOK()) {
                        invalidFinger = finger;
                        break;
                    }
                }

                if (invalidFinger != null) {
                    reset("finger move distance too short");
                    return;
                }

                // Last moves at 2000, 2010 and 2040 ms span 40 ms and trigger; a finger that
                // stopped moving 60 ms before the others fails.
                List<Long> moveTimeList = mUpFingers.stream()
                        .map(finger -> finger.moveTime).collect(Collectors.toList());
                long maxMoveTime = Collections.max(moveTimeList);
                long minMoveTime = Collections.min(moveTimeList);

                if ((maxMoveTime - minMoveTime) < 50) {
                    if (mOnTriggerListener != null) {
                        mOnTriggerListener.onTrigger();
                    }
                    reset("trigger successful");
                } else {
                    reset("up interval too long");
                }
            } else {
                reset("not expect fingers count(" + mUpFingers.size() + ")");
            }
        } else if (isCancel()) {
            reset("already cancel");
        } else {
            reset("never match condition up(" + mUpFingers.size() + ")");
        }
    }

    private void setActive() {
        mStatus = STATUS_ACTIVE;
    }

    /**
     * Cancel only flips the status; the finger lists stay, so later lifts still find their records
     * until the final ACTION_UP clears them.
     */
    private void setCancel(String reason) {
        Log.i("LenovoOneSDK-Manager", "3 finger slide up canceled reason: " + reason);
        mStatus = STATUS_CANCEL;
    }

    private void reset(String reason) {
        Log.i("LenovoOneSDK-Manager", "3 finger slide up reset reason: " + reason);
        mStatus = STATUS_DETECTING;
        mMovingFingers.clear();
        mUpFingers.clear();
    }

    @Override
    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    /**
     * Per-pointer record keyed by the stable pointer id, because pointer indexes shift as other
     * fingers lift.
     */
    private class Finger {
        private static final int DISTANCE_THRESHOLD = 400;
        private int mId;
        private float mXDown;
        private float mYDown;
        private float mXMove;
        private float mYMove;
        private long downTime;
        private long moveTime;

        /**
         * Reads the pointer that caused this down event; move fields start at the down point, so a
         * finger never moved while active has zero travel and fails the distance check.
         */
        Finger(MotionEvent event) {
            mId = event.getPointerId(event.getActionIndex());
            mXDown = event.getX(event.findPointerIndex(mId));
            mYDown = event.getY(event.findPointerIndex(mId));
            downTime = event.getEventTime();
            mXMove = mXDown;
            mYMove= mYDown;
            moveTime = event.getEventTime();
        }

        int getId() {
            return mId;
        }

        /**
         * findPointerIndex maps the stored id to this event's current index.
         */
        void move(MotionEvent event) {
            mXMove = event.getX(event.findPointerIndex(mId));
            mYMove = event.getY(event.findPointerIndex(mId));
            moveTime = event.getEventTime();
        }

        /**
         * Screen y grows downward, so down y minus last y is positive for upward travel: down at
         * 1500 and last at 1000 gives 500, which passes; horizontal movement is ignored.
         */
        boolean isDistanceOK() {
            float moveDistance = mYDown - mYMove;
            Log.d("LenovoOneSDK-Manager", "id: " + mId + " - distance: " + moveDistance);
            return moveDistance > DISTANCE_THRESHOLD;
        }
    }
}
