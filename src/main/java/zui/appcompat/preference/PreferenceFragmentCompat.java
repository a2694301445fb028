/*
 * Adds an elastic over-scroll effect to an androidx preference list and shows the standard
 * androidx dialogs for text, list and multi-select preferences. After the view is created, an item
 * touch listener on the list watches raw touch positions without ever claiming the gesture. Mostly
 * vertical moves that begin with the list resting at its top or bottom edge grow mPullDistance,
 * and scaleHeight shifts the whole list by a third of it. On lift or cancel an ObjectAnimator
 * drives the distance back to zero through the HEADER_HEIGHT property, which feeds scaleHeight
 * again until the list is back in place and the pulling mode is cleared.
 */
package zui.appcompat.preference;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.IntProperty;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.preference.EditTextPreferenceDialogFragmentCompat;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.MultiSelectListPreferenceDialogFragmentCompat;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import zui.platform.R;

public class PreferenceFragmentCompat extends androidx.preference.PreferenceFragmentCompat {

    private static final boolean DEBUG_TOUCH = true;// NOPMD

    private static final String TAG = "PreferenceFragment";

    private RecyclerView mRecyclerView;
    private int mLastY;

    private int mPullStartY;
    private int mPullStartX;
    /**
     * Signed pull amount in pixels: positive while pulling down from the top, negative while
     * pulling up from the bottom, and kept within plus or minus ITEM_PULL_MAX_DISTANCE.
     */
    private int mPullDistance;
    private int mPointerId = -1; // -1 no pointerId
    private boolean mPullAnimEnabled = true;

    /**
     * Together with INFINITE_PULL_DISTANCE_DECREMENT this divides the pull distance to give the
     * damping ratio in canPull; the ratio only exceeds 1 once the absolute distance reaches 40 *
     * 50 = 2000 pixels.
     */
    private final int MAX_ITEM_HEIGHT_RATIO = 40;
    private final int ITEM_PULL_DISTANCE_EACH_MOVE = 12;
    private final int INFINITE_PULL_DISTANCE_DECREMENT = 50;
    private final int MIN_FLING_VELOCITY = 5000;

    /**
     * Defaults only: onViewCreated replaces both values with the platform dimension and integer
     * resources.
     */
    private int ITEM_PULL_MAX_DISTANCE = 150;
    private int HEADER_BACK_ANIM_DURATION = 300;

    /**
     * Values of mPullingMode, where -1 means no pull is in progress. DUAL_TOP_BOTTOM covers a list
     * that fits on screen, so it is at the top and the bottom at once; it pulls upward with a
     * negative distance, as PULL_FROM_BOTTOM does.
     */
    private static final int PULL_FROM_TOP = 0;
    private static final int PULL_FROM_BOTTOM = 1;
    private static final int DUAL_TOP_BOTTOM = 2;

    private int mPullingMode = -1;
    private boolean mEnableStretch = false;

    private ObjectAnimator mHeaderAnim;
    private int mLastPosition;

    private static final String DIALOG_FRAGMENT_TAG =
            "androidx.preference.PreferenceFragment.DIALOG";

    private final RecyclerView.OnItemTouchListener mOnItemTouchListener = new RecyclerView
            .OnItemTouchListener() {

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

        // Always returns false, so the list keeps its own scrolling and item clicks; the listener
        // only observes the touch stream to drive the pull effect.
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            final int touchX = (int) e.getRawX();
            final int touchY = (int) e.getRawY();
            final int touchAction = e.getAction();

            switch (touchAction) {
                case MotionEvent.ACTION_DOWN:
                    mPullStartX = touchX;
                    mPullStartY = touchY;
                    mLastY = touchY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int moveX = (int) e.getRawX();
                    final int moveY = (int) e.getRawY();
                    final int gap = moveY - mLastY;
                    mLastY = moveY;

                    if (isPullAnimationAllowed()) {
                        final int yOffset = moveY - mPullStartY;
                        final int xOffset = moveX - mPullStartX;
                        // Only moves that are more vertical than horizontal since touch-down pull
                        // the list. Example: start (100, 400), now (130, 420) gives 20, which is
                        // not greater than 30, so there is no pull.
                        if (Math.abs(yOffset) > Math.abs(xOffset)) {
                            scaleHeight(gap, true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isPullAnimationAllowed()) {
                        startFinishAnimate();
                    }
                    mLastY = 0;
                    mPullStartX = 0;
                    mPullStartY = 0;
                    mPointerId = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (isPullAnimationAllowed()) {
                        startFinishAnimate();
                    }
                    mPointerId = -1;
                    break;
            }

            return false;
        }
    };

    public void setPullAnimEnabled(boolean enable) {
        mPullAnimEnabled = enable;
    }

    private Animator.AnimatorListener mListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            resetPullingMode();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Resources r = getActivity().getResources();

        ITEM_PULL_MAX_DISTANCE = r.getDimensionPixelSize(R.dimen.listview_x_pull_max_distance);

        HEADER_BACK_ANIM_DURATION = r.getInteger(R.integer.config_list_header_anim_time);

        mRecyclerView = getListView();
        if (mRecyclerView != null) {
            mRecyclerView.addOnItemTouchListener(mOnItemTouchListener);
        }
    }

    private boolean isPullAnimationAllowed() {
        return mPullAnimEnabled;
    }

    /**
     * From the touch path checkCondition is true, so canPull first updates the distance and may
     * veto the move. The animator passes false because it has already written the distance itself,
     * so gap is not used then.
     */
    private void scaleHeight(int gap, boolean checkCondition) {
        if (checkCondition) {
            if (!canPull(gap)) {
                return;
            }
        }

        if (mEnableStretch && mPullingMode != DUAL_TOP_BOTTOM) {
            return;
        }
        // Integer division by three damps the visual shift: a distance of 150 moves the list 50
        // pixels, and distances from -2 to 2 move it 0.
        final int translateY = mPullDistance / 3;
        mRecyclerView.setTranslationY(translateY);
        if (mPullDistance == 0) {
            resetPullingMode();
        }
    }

    // Return whether we can do pull. Also sets mPullingMode.
    private boolean canPull(int gap) {
        setPullingMode(gap);

        final boolean pullFromTop = mPullingMode == PULL_FROM_TOP;
        final boolean pullFromBottom = mPullingMode == PULL_FROM_BOTTOM;
        final boolean pullDualTB = mPullingMode == DUAL_TOP_BOTTOM;

        if (mPullingMode == -1 || gap == 0) {
            return false;
        }

        if (pullFromTop && mPullDistance >= ITEM_PULL_MAX_DISTANCE && gap > 0) {
            return false;
        }
        if (pullFromBottom && mPullDistance <= -ITEM_PULL_MAX_DISTANCE && gap < 0) {
            return false;
        }

        // Damping ratio in integer arithmetic. Example: a distance of 150 gives 150 / 40 = 3, then
        // 3 / 50 = 0, plus 1 = 1, so gap is added unscaled.
        int ratio = (Math.abs(mPullDistance) / MAX_ITEM_HEIGHT_RATIO
                        / INFINITE_PULL_DISTANCE_DECREMENT) + 1;

        // Moves away from the edge are divided by the ratio, while moves back count in full; the
        // result is then clamped to [0, max]. Example with max 150: distance 140 and gap 20 give
        // 160, which is clamped to 150.
        if (pullFromTop && mPullDistance >= 0) {
            if (gap > 0) {
                mPullDistance += (gap / ratio);
            } else {
                mPullDistance += gap;
            }
            if (mPullDistance > ITEM_PULL_MAX_DISTANCE) {
                mPullDistance = ITEM_PULL_MAX_DISTANCE;
            } else if (mPullDistance < 0) {
                mPullDistance = 0;
            }
        }
        // Mirror of the top case for upward pulls. The distance stays in [-max, 0], and a downward
        // move past zero is clamped to 0 rather than flipping into a top pull.
        if (pullFromBottom || pullDualTB) {
            if (gap < 0) {
                mPullDistance += (gap / ratio);
            } else {
                mPullDistance += gap;
            }
            if (mPullDistance < -ITEM_PULL_MAX_DISTANCE) {
                mPullDistance = -ITEM_PULL_MAX_DISTANCE;
            } else if (mPullDistance > 0) {
                mPullDistance = 0;
            }
        }
        return true;
    }

    /**
     * At most one check can match. Each one needs zero distance, so a mode is only chosen as a
     * pull starts, and a call where none match keeps the previous mode.
     */
    private void setPullingMode(int gap) {
        if (gap > 0 && isTop() && mPullDistance == 0) {
            mPullingMode = PULL_FROM_TOP;
        }
        if (gap < 0 && isBottom() && mPullDistance == 0 && !isTop()) {
            mPullingMode = PULL_FROM_BOTTOM;
        }
        if (gap < 0 && mPullDistance == 0 && isBottom() && isTop()) {
            mPullingMode = DUAL_TOP_BOTTOM;
        }
    }

    private void resetPullingMode() {
        mPullingMode = -1;
    }

    // Return whether first visible item is at the top of the list.
    private boolean isTop() {
        final View v = mRecyclerView.getChildAt(0);
        return v != null && mRecyclerView.getChildAdapterPosition(v) == 0
                    && v.getTop() >= mRecyclerView.getPaddingTop();
    }

    // Return whether last visible item is at the bottom of the list.
    private boolean isBottom() {
        final View firstView = mRecyclerView.getChildAt(0);
        final ViewGroup lastView = mRecyclerView;
        final View v = lastView.getChildAt(lastView.getChildCount() - 1);
        // Needs the visible children to end at the adapter's last item, with that last child fully
        // above the bottom padding. Example: first visible position 3, 7 children and 10 items
        // gives 3 + 7 = 10. An empty list is never at the bottom.
        return v != null && mRecyclerView.getChildAdapterPosition(firstView)
                    + mRecyclerView.getChildCount() == mRecyclerView.getAdapter().getItemCount()
                    && v.getBottom() <= (mRecyclerView.getHeight()
                    - mRecyclerView.getPaddingBottom());
    }

    /**
     * Animation property for the spring-back. Each value set becomes the new pull distance and
     * goes through scaleHeight with the checks skipped, so the list slides back by value / 3 as
     * the animator heads to 0.
     */
    private static Property<PreferenceFragmentCompat, Integer> HEADER_HEIGHT
            = new IntProperty<PreferenceFragmentCompat>("HeaderHeight") {
        @Override
        public void setValue(PreferenceFragmentCompat header, int value) {
            final int delta = value - header.mLastPosition;
            header.mLastPosition = value;
            header.mPullDistance = value;
            header.scaleHeight(delta, false);
        }

        @Override
        public Integer get(PreferenceFragmentCompat header) {
            return header.mLastPosition;
        }
    };

    private void startFinishAnimate() {
        if (mPullDistance != 0) {
            createHeaderAnim();
            startHeaderAnim();
        }
    }

    private void createHeaderAnim() {
        final int to = 0;
        final int from = mPullDistance;
        mLastPosition = mPullDistance;

        ObjectAnimator scaleHeight =
                ObjectAnimator.ofInt(this, HEADER_HEIGHT, from, to);
        scaleHeight.setDuration(HEADER_BACK_ANIM_DURATION);
        scaleHeight.setInterpolator(new DecelerateInterpolator());
        scaleHeight.addListener(mListener);

        mHeaderAnim = scaleHeight;
    }

    private void startHeaderAnim() {
        if (mHeaderAnim != null) {
            mHeaderAnim.start();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // no-op
    }

    @Override
    public void onDisplayPreferenceDialog(androidx.preference.Preference preference) {

        // let the callback fragment or the activity handle the dialog first
        boolean handled = false;
        if (getCallbackFragment() instanceof OnPreferenceDisplayDialogCallback) {
            handled = ((OnPreferenceDisplayDialogCallback) getCallbackFragment())
                    .onPreferenceDisplayDialog(this, preference);
        }
        if (!handled && getActivity() instanceof OnPreferenceDisplayDialogCallback) {
            handled = ((OnPreferenceDisplayDialogCallback) getActivity())
                    .onPreferenceDisplayDialog(this, preference);
        }

        if (handled) {
            return;
        }

        // check if dialog is already showing
        if (getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
            return;
        }

        // Only these three androidx dialog preference types are built here. Any other type throws,
        // unless the callback fragment or the activity has already claimed it.
        final PreferenceDialogFragmentCompat f;
        if (preference instanceof androidx.preference.EditTextPreference) {
            f = EditTextPreferenceDialogFragmentCompat.
                    newInstance(preference.getKey());
        } else if (preference instanceof androidx.preference.ListPreference) {
            f = ListPreferenceDialogFragmentCompat.
                    newInstance(preference.getKey());
        } else if (preference instanceof androidx.preference.MultiSelectListPreference) {
            f = MultiSelectListPreferenceDialogFragmentCompat.
                    newInstance(preference.getKey());
        } else {
            throw new IllegalArgumentException("Tried to display dialog for unknown "
                    + "preference type. Did you forget to override onDisplayPreferenceDialog()?");
        }
        // The androidx dialog fragments find their preference again by key through the target
        // fragment, so this must be set before showing.
        f.setTargetFragment(this, 0);
        f.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
    }

}
