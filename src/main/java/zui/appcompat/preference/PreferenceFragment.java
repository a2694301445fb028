/*
 * A preference fragment that adds an elastic over-pull effect to its list and shows the standard
 * dialogs for edit-text, list and multi-select preferences. A touch listener on the RecyclerView
 * reads vertical moves without consuming them; when the list is at its top or bottom edge, canPull
 * turns each move into a clamped pull distance and scaleHeight shifts the list by a third of it.
 * On finger up or cancel, an ObjectAnimator drives the distance back to zero through the
 * HEADER_HEIGHT property, and its end listener clears the pulling mode. The pull distance, last
 * position and mode fields are shared by the touch path and the animation path.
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
import android.view.animation.DecelerateInterpolator;

import androidx.preference.EditTextPreferenceDialogFragment;
import androidx.preference.ListPreferenceDialogFragment;
import androidx.preference.MultiSelectListPreferenceDialogFragment;
import androidx.preference.PreferenceDialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import zui.platform.R;

public class PreferenceFragment extends androidx.preference.PreferenceFragment {

    private static final String TAG = "PreferenceFragment";
    private static final String DIALOG_FRAGMENT_TAG =
            "androidx.preference.PreferenceFragment.DIALOG";
    private static final boolean DEBUG_TOUCH = true;

    private RecyclerView mRecyclerView;
    private int mPointerId = -1;
    private boolean mPullAnimEnabled = true;
    private final int MAX_ITEM_HEIGHT_RATIO = 40;
    private final int ITEM_PULL_DISTANCE_EACH_MOVE = 12;
    private final int INFINITE_PULL_DISTANCE_DECREMENT = 50;
    private final int MIN_FLING_VELOCITY = 5000;

    private int mPullStartX;
    private int mPullStartY;
    private int mPullDistance;
    private int mLastPosition;
    private int mLastY;
    /**
     * -1 none, 0 pulling down at the top, 1 pulling up at the bottom, 2 pulling up when the list
     * is at both top and bottom.
     */
    private int mPullingMode = -1;
    /**
     * When true, the list is shifted only in mode 2.
     */
    private boolean mEnableStretch = false;

    /**
     * Clears the pulling mode once the spring-back animation ends, so the next gesture picks a
     * fresh mode.
     */
    private Animator.AnimatorListener mListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }
        @Override
        public void onAnimationCancel(Animator animator) {
        }
        @Override
        public void onAnimationRepeat(Animator animator) {
        }
        @Override
        public void onAnimationEnd(Animator animator) {
            resetPullingMode();
        }
    };

    //-----------------------------simple animation---------------------//
    private ObjectAnimator mHeaderAnim;
    /**
     * Animated property for the spring-back. Each animator frame becomes a diff against the
     * previous value, and scaleHeight is called with touchScale false so canPull's edge checks and
     * clamping are skipped.
     */
    private static Property<PreferenceFragment, Integer> HEADER_HEIGHT = new IntProperty<PreferenceFragment>("HeaderHeight") {
        @Override
        public Integer get(PreferenceFragment object) {
            return object.mLastPosition;
        }

        @Override
        public void setValue(PreferenceFragment object, int value) {
            // createHeaderAnim seeds mLastPosition with the start value, so the first frame gives
            // a diff of 0.
            int scaleDiff =  value - object.mLastPosition;
            object.mLastPosition = value;
            object.mPullDistance = value;
            object.scaleHeight(scaleDiff,false);
        }
    };

    private boolean isPullAnimationAllowed() {
        return mPullAnimEnabled;
    }

    /**
     * Updates mPullDistance from one move of diff pixels and reports whether the list should move.
     * A positive diff is a finger moving down.
     */
    private boolean canPull(int diff) {
        setPullingMode(diff);

        boolean isUp = mPullingMode == 0;
        boolean isDown = mPullingMode == 1;
        boolean scrollBoth = mPullingMode == 2;

        // setPullingMode runs first, so a mode chosen by this same move is already in effect here.
        if (mPullingMode == -1 || diff == 0) {
            return false;
        }

        if (isUp && mPullDistance >= ITEM_PULL_MAX_DISTANCE && diff > 0) {
            return false;
        }

        if (isDown && mPullDistance <= -ITEM_PULL_MAX_DISTANCE && diff < 0) {
            return false;
        }

        // Resistance grows with the pull: at 150 px, 150/40/50+1 = 1, so moves count in full; at
        // 2000 px the factor is 2 and a 12 px move adds 6.
        int factor = Math.abs(mPullDistance) / MAX_ITEM_HEIGHT_RATIO / INFINITE_PULL_DISTANCE_DECREMENT + 1;
        if (isUp) {
            // In mode 0 the distance stays between 0 and the max; moving back up (negative diff)
            // reduces it at full rate.
            if (mPullDistance >= 0) {
                if (diff > 0) {
                    mPullDistance += (diff / factor);
                } else {
                    mPullDistance += diff;
                }
                if (mPullDistance > ITEM_PULL_MAX_DISTANCE) {
                    mPullDistance = ITEM_PULL_MAX_DISTANCE;
                } else if (mPullDistance < 0) {
                    mPullDistance = 0;
                }
            }
        }

        // Modes 1 and 2 keep the distance between minus the max and 0; pulling further up is
        // damped by factor, moving back down is not.
        if (isDown || scrollBoth) {
            if (diff < 0) {
                mPullDistance += (diff / factor);
            } else {
                mPullDistance += (diff);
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
     * Builds a fresh animator from the current distance to 0 each time; the duration comes from
     * resources in onViewCreated.
     */
    private void createHeaderAnim(){
        mLastPosition = mPullDistance;
        ObjectAnimator anim = ObjectAnimator.ofInt(this,HEADER_HEIGHT,mPullDistance,0);
        anim.setDuration(HEADER_BACK_ANIM_DURATION);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addListener(mListener);
        mHeaderAnim = anim;
    }

    private void startHeaderAnim(){
        if (mHeaderAnim != null){
            mHeaderAnim.start();
        }
    }

    /**
     * True when the last adapter item is attached and its bottom is inside the bottom padding. The
     * first child's adapter position plus the child count equals the item count only when the last
     * item is laid out.
     */
    private boolean isBottom() {
        View visibleLastChild = mRecyclerView.getChildAt(0);
        View lastChild = mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1);

        return (lastChild != null && mRecyclerView.getChildAdapterPosition(
                visibleLastChild) + mRecyclerView.getChildCount() == mRecyclerView.getAdapter()
                .getItemCount())
                && lastChild.getBottom() <= mRecyclerView.getHeight() - mRecyclerView.getPaddingBottom();
    }

    /**
     * True when adapter item 0 is the first child and its top is not above the top padding.
     */
    private boolean isTop() {
        View firstChild = mRecyclerView.getChildAt(0);
        return firstChild != null && mRecyclerView.getChildAdapterPosition(firstChild) == 0
                && firstChild.getTop() >= mRecyclerView.getPaddingTop();
    }

    /**
     * A mode is chosen only while the distance is 0, so a mode, once set, stays in force until it
     * is reset. If the whole list fits, a downward move picks mode 0 and an upward move picks mode
     * 2.
     */
    private void setPullingMode(int diff) {
        if ((diff > 0 && isTop() && mPullDistance == 0)) {
            mPullingMode = 0;
        }

        if (diff < 0 && isBottom() && mPullDistance == 0 && !isTop()) {
            mPullingMode = 1;
        }

        if (diff < 0 && mPullDistance == 0 && isBottom() && isTop()) {
            mPullingMode = 2;
        }
    }

    private void resetPullingMode() {
        mPullingMode = -1;
    }

    /**
     * Touch moves go through canPull; animation frames always apply.
     */
    private void scaleHeight(int diff, boolean touchScale){
        boolean needScale = false;
        if (touchScale == true){
            needScale = canPull(diff);
        }else{
            needScale = true;
        }
        if (!needScale) return;

        if (mEnableStretch == true && mPullingMode != 2) {
            return;
        }
        // The list moves a third of the pull: a 150 px pull shifts it by 50 px.
        int translationY = mPullDistance / 3;
        mRecyclerView.setTranslationY(translationY);
        // Back at rest, the mode is cleared so the next move can choose again.
        if (mPullDistance == 0) {
            resetPullingMode();
        }
    }

    private void startFinishAnimate() {
        if (mPullDistance != 0) {
            createHeaderAnim();
            startHeaderAnim();
        }
    }

    /**
     * Watches the gesture from the intercept callback and returns false, so the RecyclerView keeps
     * scrolling and its children keep getting touches.
     */
    private final RecyclerView.OnItemTouchListener mOnItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            int action = event.getAction();
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    mPullStartX = X;
                    mPullStartY = Y;
                    mLastY = Y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Here moveX holds the raw Y and moveY the raw X, so scaleY is the vertical
                    // move since the last event.
                    int moveY = (int) event.getRawX();
                    int moveX = (int) event.getRawY();
                    int scaleY = moveX - mLastY;
                    mLastY = moveX;
                    if (isPullAnimationAllowed()) {
                        int totalY = moveX - mPullStartY;
                        int totalX = moveY - mPullStartX;
                        // Only moves that are more vertical than horizontal since the down event
                        // pull the list.
                        if (Math.abs(totalY) > Math.abs(totalX)) {
                            scaleHeight(scaleY,true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (isPullAnimationAllowed()) {
                        // Springs back from wherever the pull stopped; nothing runs when the
                        // distance is already 0.
                        startFinishAnimate();
                    }
                    mPointerId = -1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isPullAnimationAllowed()) {
                        startFinishAnimate();
                    }
                    // Unlike cancel, finger up also clears the start and last coordinates.
                    mLastY = 0;
                    mPullStartX = 0;
                    mPullStartY = 0;
                    mPointerId = -1;
                    break;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallow) {

        }
    };

    public PreferenceFragment(){

    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    /**
     * The callback fragment is asked first, then the activity; either can handle the dialog and
     * stop the default handling.
     */
    @Override
    public void onDisplayPreferenceDialog(androidx.preference.Preference preference) {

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

        final PreferenceDialogFragment f;
        // The dialog is chosen by androidx type, so subclasses of these types match too; any other
        // type throws.
        if (preference instanceof androidx.preference.EditTextPreference) {
            f = EditTextPreferenceDialogFragment.newInstance(preference.getKey());
        } else if (preference instanceof androidx.preference.ListPreference) {
            f = ListPreferenceDialogFragment
                    .newInstance(preference.getKey());
        } else if (preference instanceof androidx.preference.MultiSelectListPreference) {
            f = MultiSelectListPreferenceDialogFragment
                    .newInstance(preference.getKey());
        } else{
            throw new IllegalArgumentException("Tried to display dialog for unknown "
                    + "preference type. Did you forget to override onDisplayPreferenceDialog()?");
        }
        // The target fragment lets the dialog reach its preference through this fragment.
        f.setTargetFragment(this, 0);
        f.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
    }

    /**
     * Defaults, replaced from resources in onViewCreated before any touch can use them.
     */
    private int ITEM_PULL_MAX_DISTANCE = 150;
    private int HEADER_BACK_ANIM_DURATION = 300;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Resources res = getActivity().getResources();
        ITEM_PULL_MAX_DISTANCE = res.getDimensionPixelSize(R.dimen.listview_x_pull_max_distance);
        HEADER_BACK_ANIM_DURATION = res.getInteger(R.integer.config_list_header_anim_time);
        mRecyclerView = getListView();
        // The listener is added on each view creation, to the list view of that creation.
        if (mRecyclerView != null)
            mRecyclerView.addOnItemTouchListener(mOnItemTouchListener);
    }

    public void setPullAnimEnabled(boolean enabled) {
        mPullAnimEnabled = enabled;
    }
}
