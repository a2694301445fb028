/*
 * Extends the platform Switch with styleable options for thumb alignment and thumb padding, and
 * with a haptic pulse when the checked state changes. init reads the attributes and writes them by
 * reflection into private fields of the superclass. It then may swap the thumb drawable, and only
 * after that creates the VibrationHelper. setChecked vibrates only for a real change made while
 * pressed or while forced by setForceVibration. The two-argument setChecked vibrates on request
 * instead.
 */
package zui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.Field;

import zui.platform.R;
import zui.util.CommonUtils;
import zui.util.VibrationHelper;

public class Switch extends android.widget.Switch {
   private static final String TAG = "switch";
   private static final boolean DEBUG = false;

   private boolean mLeftAligned;
   private boolean mRightAligned;
   private boolean mForceVib;
   private int mThumbPaddingLeft;
   private int mThumbPaddingRight;
   private VibrationHelper mVibHelper;

   public Switch(Context context) {
      super(context);
      init(context, null, 0, 0);
   }

   /**
    * This and the three-argument form fall back to the Widget_Zui_CompoundButton_Switch style,
    * unlike the one-argument constructor, which passes 0.
    */
   public Switch(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs, 0, R.style.Widget_Zui_CompoundButton_Switch);
   }

   public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init(context, attrs, defStyleAttr, R.style.Widget_Zui_CompoundButton_Switch);
   }

   public Switch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      init(context, attrs, defStyleAttr, defStyleRes);
   }

   /**
    * Unset attributes fall back to false for both alignments and 0 pixels for both paddings, and
    * those defaults are never written to the superclass.
    */
   private void init(Context context, AttributeSet attrs, int defStyleAttr, int defRes) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyleAttr, defRes);
      //get attributs
      mLeftAligned = a.getBoolean(R.styleable.Switch_LeftAligned, false);
      mRightAligned = a.getBoolean(R.styleable.Switch_rightAligned, false);
      mThumbPaddingLeft = a.getDimensionPixelSize(R.styleable.Switch_ThumbPaddingLeft, 0);
      mThumbPaddingRight = a.getDimensionPixelSize(R.styleable.Switch_ThumbPaddingRight, 0);
      a.recycle();

      //update attributs to system
      updateAttributsToSwitch();

      // When CommonUtils reports this product style, the thumb drawable set by the style is
      // replaced.
      if (CommonUtils.isLegionStyleProduct()) {
         setThumbDrawable(context.getDrawable(R.drawable.switch_thumb_zui_anim_legion));
      }
      mVibHelper = new VibrationHelper(context);
   }

   /**
    * Field names are looked up on the direct superclass of the runtime class. One try block covers
    * all four writes in the order left align, right align, left padding, right padding. The first
    * missing or inaccessible field is therefore logged, and the writes after it are skipped.
    */
   private void updateAttributsToSwitch(){
      Field field = null;
      Class<?> c = this.getClass().getSuperclass();
      try{
         if(mLeftAligned){
            field = c.getDeclaredField("mThumbAlignTrackLeft");
            if(field != null){
               field.setAccessible(true);
               field.set(this, true);
            }
         }
         if(mRightAligned){
            field = c.getDeclaredField("mThumbAlignTrackRight");
            if(field != null){
               field.setAccessible(true);
               field.set(this, true);
            }
         }
         if(mThumbPaddingLeft != 0){
            field = c.getDeclaredField("mThumbPaddingLeft");
            if(field != null){
               field.setAccessible(true);
               field.set(this, mThumbPaddingLeft);
            }
         }
         if(mThumbPaddingRight != 0){
            field = c.getDeclaredField("mThumbPaddingRight");
            if(field != null){
               field.setAccessible(true);
               field.set(this, mThumbPaddingRight);
            }
         }
      }catch(IllegalAccessException e){
         Log.e(TAG, "getInternalVariant:get exception:" + e.getMessage());
      }catch(NoSuchFieldException e){
         Log.e(TAG, "getInternalVariant:get exception:" + e.getMessage());
      }
   }

   /**
    * Set the checked state of this view.
    *
    * @param checked True if this view is to be checked, false otherwise.
    */
   @Override
   public void setChecked(boolean checked) {
      // Read before the change so a real toggle can be told apart from a call that leaves the
      // state as it was.
      boolean l = isChecked();
      super.setChecked(checked);
      // mVibHelper stays null until init has run, and a view that is not attached never vibrates.
      if (mVibHelper != null && isAttachedToWindow()) {
         // Example: the switch is unchecked and the user's press leads to setChecked(true), so it
         // vibrates; a programmatic setChecked(true) with force off only logs.
         if (checked != l && (isPressed() || mForceVib)) {
            mVibHelper.startVibrationOrFail(2, 40, 40, 15, 15, 100, 100, -1, true);
         } else {
            Log.d(TAG, "not vibrated! isPressed()=" + isPressed());
         }
      }
   }

   /**
    * Force vibration or not.
    *
    * @param v True if this view need always perform vibration, false otherwise.
    */
   public void setForceVibration(boolean v) {
      mForceVib = v;
   }

   /**
    * Set the checked state of this view, optionally vibrating afterwards.
    *
    * @param checked True if this view is to be checked, false otherwise.
    * @param animate True to perform a vibration, false otherwise.
    */
   public void setChecked(boolean checked, boolean animate) {
      // Calls the superclass directly, so the overriding setChecked, with its pressed and force
      // checks, is bypassed.
      super.setChecked(checked);
      // With animate true the pulse fires even when checked equals the current state.
      if (animate) {
         if (mVibHelper != null && isAttachedToWindow()) {
            mVibHelper.startVibrationOrFail(2, 40, 40, 15, 15, 100, 100, -1, true);
         }
      }
   }
}
