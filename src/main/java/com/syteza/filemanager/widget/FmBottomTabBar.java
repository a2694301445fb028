/*
 * A horizontal bottom tab bar that lays out its item children in equal-width cells under an
 * optional top divider, sends each touch to the item under the finger, and tracks one focused item
 * id. A hierarchy listener wires each added item to the shared selection listener and keeps
 * itemBounds at one Rect per child. onLayout fills those Rects with each visible child's cell, and
 * touch dispatch searches them to find the target item. Selection changes, whether from
 * setSelection or from an item's own callback, end in setFocusedId, which stores the id and
 * notifies the OnSelectionChangeListener. While the bar changes an item's focus itself,
 * suppressFocusChange is set so the item's callbacks are ignored.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.lenovo.leos.cloud.lcp.R;

import java.util.ArrayList;
import java.util.List;

public class FmBottomTabBar extends LinearLayout {
   private ChildHierarchyListener childHierarchyListener;
   private FmBottomBarItem.ItemSelectedListener itemSelectedListener;
   /**
    * Id of the focused item, or -1 when no item is focused.
    */
   private int focusedId;
   /**
    * Set while the bar itself changes an item's focus, so ItemSelectionListener ignores any
    * callback that change causes instead of re-entering the selection logic.
    */
   private boolean suppressFocusChange;
   /**
    * One Rect per child, in getChildAt order. After layout each visible child's Rect holds its
    * whole cell; a gone child's Rect is emptied so touches never hit it.
    */
   protected List<Rect> itemBounds;
   /**
    * Index of the child that last received a forwarded touch, or -1 before any touch.
    */
   private int touchedIndex;
   protected final Rect visibleRect;
   private int tabPadding;
   private boolean animationEnabled;
   protected int dividerHeight;
   private Drawable topDivider;
   protected int leftInset;
   protected int rightInset;
   protected final Rect cellRect;
   protected final Rect gravityRect;
   protected OnSelectionChangeListener selectionListener;
   private int minHeight;
   private int disabledTextColor;
   /**
    * Horizontal margin, added to tabPadding, that a move must stay inside to count as inside the
    * bar.
    */
   private int touchPadding;
   private ColorStateList textColor;

   public FmBottomTabBar(Context context) {
      this(context, (AttributeSet)null);
   }

   public FmBottomTabBar(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public FmBottomTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.focusedId = -1;
      this.suppressFocusChange = false;
      this.itemBounds = new ArrayList();
      this.touchedIndex = -1;
      this.visibleRect = new Rect();
      this.tabPadding = 0;
      this.animationEnabled = true;
      this.dividerHeight = 0;
      this.cellRect = new Rect();
      this.gravityRect = new Rect();
      TypedArray attributes = context.obtainStyledAttributes(attrs, com.syteza.filemanager.R.styleable.BottomTabBar, defStyleAttr, 0);
      this.setBackgroundColor(attributes.getColor(0, this.getResources().getColor(2131100436)));
      Drawable divider = attributes.getDrawable(3);
      this.topDivider = divider;
      // Going through setTopDivider is what sets dividerHeight from the drawable's intrinsic
      // height; assigning the field alone would leave the divider zero pixels tall.
      if (divider != null) {
         this.setTopDivider(divider);
      }

      this.textColor = attributes.getColorStateList(1);
      // Falls back to the library's text color list when the style gives none.
      if (this.textColor == null) {
         this.textColor = this.getResources().getColorStateList(R.color.bottom_tabbar_text_color);
      }

      this.minHeight = this.getResources().getDimensionPixelSize(2131165386);
      this.touchPadding = this.getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_horizontal_touchPadding);
      this.tabPadding = attributes.getDimensionPixelSize(2, 0);
      // Recycled only after the last attribute read, because the TypedArray must not be used
      // afterwards.
      attributes.recycle();
      this.disabledTextColor = this.getResources().getColor(R.color.bottom_tabbar_item_text_disabled);
      // Must run in the constructor, before any child is added. Otherwise early children would
      // miss the hierarchy listener and itemBounds would hold fewer Rects than there are children.
      this.init();
   }

   private void init() {
      this.setOrientation(0);
      this.childHierarchyListener = new ChildHierarchyListener();
      this.itemSelectedListener = new ItemSelectionListener();
      // Calls super because this class's own setOnHierarchyChangeListener only stores a delegate.
      super.setOnHierarchyChangeListener(this.childHierarchyListener);
   }

   public int getSelectedItemId() {
      return this.focusedId;
   }

   private void setItemFocused(int id, boolean focused) {
      View view = this.findViewById(id);
      if (view != null && view instanceof FmBottomBarItem) {
         ((FmBottomBarItem)view).setFocused(focused);
      }

   }

   public void setAnimationEnabled(boolean isEnabled) {
      this.animationEnabled = isEnabled;
   }

   private void startVisibilityAnimation(boolean isVisible) {
      // With animation disabled, visibility still changes, just without a transition.
      if (this.animationEnabled) {
         this.clearAnimation();
         Animation animation;
         if (isVisible) {
            animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_up_in);
         } else {
            animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_down_out);
         }

         animation.setDuration(200L);
         this.startAnimation(animation);
      }

   }

   protected void onFinishInflate() {
      super.onFinishInflate();
      // Inflated items get their colors here. If a child was already focused when added, its id is
      // re-focused under suppression and the listener is told again.
      this.applyItemColors();
      if (this.focusedId != -1) {
         this.suppressFocusChange = true;
         this.setItemFocused(this.focusedId, true);
         this.suppressFocusChange = false;
         this.setFocusedId(this.focusedId);
      }

   }

   protected void onDraw(Canvas canvas) {
      this.drawDivider(canvas);
   }

   private void drawDivider(Canvas canvas) {
      if (this.topDivider != null) {
         // The divider spans the bar's full width at the top, dividerHeight pixels tall.
         this.topDivider.setBounds(this.getLeft(), 0, this.getRight(), this.dividerHeight);
         this.topDivider.draw(canvas);
      }

   }

   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int childCount = this.getChildCount();
      this.leftInset = 0;
      this.rightInset = 0;
      int height = 0;
      int width = 0;
      int childState = 0;

      // Gone children are skipped. Width and height take the largest child plus margins, not a
      // sum.
      for(int index = 0; index < childCount; ++index) {
         View child = this.getChildAt(index);
         if (child.getVisibility() != 8) {
            this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
            width = Math.max(width, child.getMeasuredWidth() + params.leftMargin + params.rightMargin);
            height = Math.max(height, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
            height += this.dividerHeight;
            childState = LinearLayout.combineMeasuredStates(childState, child.getMeasuredState());
         }
      }

      width += this.leftInset + this.rightInset;
      height = Math.max(height, this.getSuggestedMinimumHeight());
      // A positive minHeight replaces the computed height outright, even when children are taller.
      if (this.minHeight > 0) {
         height = this.minHeight;
      }

      width = Math.max(width, this.getSuggestedMinimumWidth());
      // The height state is shifted by 16, the position View uses for the measured-height state
      // bits.
      this.setMeasuredDimension(View.resolveSizeAndState(width, widthMeasureSpec, childState), View.resolveSizeAndState(height, heightMeasureSpec, childState << 16));
   }

   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      int childCount = this.getChildCount();
      int paddingLeft = this.getPaddingLeft();
      int width = right - left;
      int contentRight = width - this.getPaddingRight();
      // The usable span runs from start to end, inside the padding, insets and tabPadding on both
      // sides.
      int start = paddingLeft + this.leftInset;
      start += this.tabPadding;
      int end = contentRight - (this.rightInset + this.tabPadding);
      int visibleCount = 0;

      int index;
      for(index = 0; index < childCount; ++index) {
         View child = this.getChildAt(index);
         if (child.getVisibility() != 8) {
            ++visibleCount;
         }
      }

      // Visible items share the available width equally.
      int cellWidth = 0;
      if (visibleCount > 0) {
         // Example: width 1080, no padding or insets, tabPadding 40 and 4 visible items give start
         // 40, end 1040 and cellWidth 250. The cells are then 40–290, 290–540 and so on. Leftover
         // pixels from the integer division stay unused at the right.
         cellWidth = (end - start) / visibleCount;
      }

      int fullCellWidth = 0;
      if (visibleCount > 0) {
         fullCellWidth = (width - 2 * this.tabPadding) / visibleCount;
      }

      int cellTop = this.getPaddingTop();
      cellTop += this.dividerHeight;
      int cellBottom = bottom - top;
      cellBottom = cellBottom - this.getPaddingBottom();
      cellBottom += this.dividerHeight;

      for(index = 0; index < childCount; ++index) {
         View child = this.getChildAt(index);
         // Relies on itemBounds holding at least one Rect per child, which ChildHierarchyListener
         // maintains.
         Rect bounds = (Rect)this.itemBounds.get(index);
         bounds.set(0, 0, 0, 0);
         if (child.getVisibility() != 8) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            this.cellRect.left = start + params.leftMargin;
            this.cellRect.right = start + cellWidth - params.rightMargin;
            this.cellRect.top = cellTop + params.topMargin;
            this.cellRect.bottom = cellBottom - params.bottomMargin;
            // Gravity 17 is CENTER, so each child sits at its measured size in the middle of its
            // margin-adjusted cell.
            Gravity.apply(17, measuredWidth, measuredHeight, this.cellRect, this.gravityRect);
            child.layout(this.gravityRect.left, this.gravityRect.top, this.gravityRect.right, this.gravityRect.bottom);
            // The whole cell is stored, not the child's own rectangle, so an item's touch area is
            // its full cell.
            bounds.set(this.cellRect.left, this.cellRect.top, this.cellRect.right, this.cellRect.bottom);
            start += cellWidth;
         }
      }

   }

   public boolean dispatchTouchEvent(MotionEvent e) {
      // Touches judged outside reset the last touched item and are consumed, so no child sees
      // them.
      if (this.isTouchOutside(e)) {
         this.resetTouchedItem();
         return true;
      } else {
         int index = this.findTabIndex(e.getX(), e.getY());
         View child = null;
         if (index != -1) {
            child = this.getChildAt(index);
         }

         if (child instanceof FmBottomBarItem) {
            // When the finger moves onto another item, the previous item is reset first so two
            // items never show a pressed state at once.
            if (index != this.touchedIndex) {
               this.resetTouchedItem();
            }

            ((FmBottomBarItem)child).handleTouch(child, e, (Rect)this.itemBounds.get(index));
            this.touchedIndex = index;
            return true;
         } else {
            // Touches that hit no item cell go through normal ViewGroup dispatch.
            return super.dispatchTouchEvent(e);
         }
      }
   }

   private int findTabIndex(float x, float y) {
      // Linear search in child order that returns the first cell containing the point. Fractional
      // coordinates are truncated toward zero.
      for(int index = 0; index < this.itemBounds.size(); ++index) {
         if (((Rect)this.itemBounds.get(index)).contains((int)x, (int)y)) {
            return index;
         }
      }

      return -1;
   }

   protected boolean isTouchOutside(MotionEvent e) {
      int action = e.getAction();
      switch(action) {
      case 2:
         // A move counts as outside when it leaves the visible area or the horizontal touch margins.
         this.getLocalVisibleRect(this.visibleRect);
         int x = (int)e.getX();
         int y = (int)e.getY();
         // Example: with a visible rect of 0–1080, touchPadding 20 and tabPadding 40, a move with
         // x below 60 or above 1020 counts as outside.
         if (!this.visibleRect.contains(x, y) || x < this.visibleRect.left + this.touchPadding + this.tabPadding || x > this.visibleRect.right - this.touchPadding - this.tabPadding) {
            return true;
         }

         return false;
      // Cancel and outside actions always end the touch.
      case 3:
      case 4:
         return true;
      default:
         return false;
      }
   }

   private void resetTouchedItem() {
      if (this.touchedIndex != -1) {
         View child = this.getChildAt(this.touchedIndex);
         if (child != null && child instanceof FmBottomBarItem) {
            ((FmBottomBarItem)child).resetTouch();
         }
      }

   }

   public void setVisibility(int visibility) {
      // Only a real change animates. The animation starts before the new visibility is applied, so
      // hiding still plays its push-down animation.
      if (this.getVisibility() != visibility) {
         if (visibility == 0) {
            this.startVisibilityAnimation(true);
         } else {
            this.startVisibilityAnimation(false);
         }

         super.setVisibility(visibility);
      }

   }

   public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
      // Outside listeners are chained behind the internal one, so item wiring and itemBounds
      // bookkeeping keep working.
      this.childHierarchyListener.delegateListener = listener;
   }

   protected void setChildOnSelectedChangeListener(FmBottomBarItem.ItemSelectedListener listener) {
      this.itemSelectedListener = listener;
   }

   public void setOnSelectoinChangeListener(OnSelectionChangeListener listener) {
      this.selectionListener = listener;
   }

   public void setSelection(int id) {
      // -1 is always processed, so clearing the selection notifies the listener every time.
      // Selecting the already focused id does nothing.
      if (id == -1 || id != this.focusedId) {
         if (this.focusedId != -1) {
            this.setItemFocused(this.focusedId, false);
         }

         if (id != -1) {
            this.setItemFocused(id, true);
         }

         // The listener hears the new id even if no child has that id, because setItemFocused
         // skips missing views without error.
         this.setFocusedId(id);
      }

   }

   public void setTopDivider(Drawable divider) {
      this.topDivider = divider;
      if (divider != null) {
         this.dividerHeight = divider.getIntrinsicHeight();
      } else {
         this.dividerHeight = 0;
      }

   }

   private void setFocusedId(int id) {
      // The id is stored before the listener is called, so getSelectedItemId inside the callback
      // returns the new id.
      this.focusedId = id;
      if (this.selectionListener != null) {
         this.selectionListener.onSelectionChanged(this, id);
      }

   }

   public FmBottomBarItem findItemById(int id) {
      for(int index = 0; index < this.getChildCount(); ++index) {
         View child = this.getChildAt(index);
         if (child instanceof FmBottomBarItem && child.getId() == id) {
            return (FmBottomBarItem)child;
         }
      }

      return null;
   }

   public void removeItemById(int id) {
      // Only the first matching item is removed. The removal then reaches ChildHierarchyListener,
      // which detaches the item and drops one itemBounds entry.
      for(int index = 0; index < this.getChildCount(); ++index) {
         View child = this.getChildAt(index);
         if (child instanceof FmBottomBarItem && child.getId() == id) {
            this.removeViewAt(index);
            break;
         }
      }

   }

   private void applyItemColors() {
      for(int index = 0; index < this.getChildCount(); ++index) {
         View child = this.getChildAt(index);
         if (child instanceof FmBottomBarItem) {
            FmBottomBarItem item = (FmBottomBarItem)child;
            item.setTextColor(this.textColor);
            item.setTextDisabledColor(this.disabledTextColor);
         }
      }

   }

   private class ItemSelectionListener implements FmBottomBarItem.ItemSelectedListener {
      private ItemSelectionListener() {
      }

      public void onItemSelected(FmBottomBarItem item, boolean selected) {
         // First clears the previous item's focus under suppression, so that item's own callback
         // is ignored.
         if (!FmBottomTabBar.this.suppressFocusChange) {
            FmBottomTabBar.this.suppressFocusChange = true;
            if (FmBottomTabBar.this.focusedId != -1) {
               FmBottomTabBar.this.setItemFocused(FmBottomTabBar.this.focusedId, false);
            }

            FmBottomTabBar.this.suppressFocusChange = false;
            int id = item.getId();
            // A deselect report leaves focusedId unchanged; only a select moves it to this item.
            if (selected) {
               FmBottomTabBar.this.setFocusedId(id);
            }
         }

      }
   }

   private class ChildHierarchyListener implements OnHierarchyChangeListener {
      private OnHierarchyChangeListener delegateListener;

      private ChildHierarchyListener() {
      }

      public void onChildViewAdded(View parent, View child) {
         if (parent == FmBottomTabBar.this && child instanceof FmBottomBarItem) {
            int id = child.getId();
            // Items without an id get a generated one, so findViewById, setSelection and focusedId
            // can refer to them.
            if (id == -1) {
               id = View.generateViewId();
               child.setId(id);
            }

            FmBottomBarItem item = (FmBottomBarItem)child;
            item.setOnSelectedListener(FmBottomTabBar.this.itemSelectedListener);
            // An item that arrives already focused becomes the selection without going through
            // setSelection.
            if (child.isFocused()) {
               FmBottomTabBar.this.setFocusedId(id);
            }
         }

         if (this.delegateListener != null) {
            this.delegateListener.onChildViewAdded(parent, child);
         }

         // Every child, item or not, gets a Rect, so itemBounds indexes line up with getChildAt.
         Rect bounds = new Rect();
         FmBottomTabBar.this.itemBounds.add(bounds);
      }

      public void onChildViewRemoved(View parent, View child) {
         if (parent == FmBottomTabBar.this && child instanceof FmBottomBarItem) {
            FmBottomBarItem item = (FmBottomBarItem)child;
            item.setOnSelectedListener((FmBottomBarItem.ItemSelectedListener)null);
         }

         if (this.delegateListener != null) {
            this.delegateListener.onChildViewRemoved(parent, child);
         }

         // The last entry is dropped whatever the removed child's position. Only the count
         // matters, because onLayout rewrites every Rect.
         if (FmBottomTabBar.this.itemBounds.size() > 0) {
            FmBottomTabBar.this.itemBounds.remove(FmBottomTabBar.this.itemBounds.size() - 1);
         }

      }
   }

   public interface OnSelectionChangeListener {
      void onSelectionChanged(FmBottomTabBar tabBar, int id);
   }
}
