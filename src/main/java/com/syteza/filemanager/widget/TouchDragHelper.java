/*
 * Starts a drag when a mouse moves with its primary button held over a view, and lets a callback
 * decide whether the drag really begins. attach installs the touch listener, and onTouch tracks
 * the press position and a dragging flag across events. The long-click path hands over to the same
 * callback.
 */
package com.syteza.filemanager.widget;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;

public class TouchDragHelper {
	
	public interface TouchCallback {
		boolean onDrag(@NonNull View view, @NonNull TouchDragHelper helper);
	}
	
	private final TouchCallback callback;
	private final View view;
	private boolean dragging;
	private int downX;
	private int downY;
	
	private final View.OnLongClickListener longClickListener = this::onLongClick;
	private final View.OnTouchListener touchListener = this::onTouch;
	
	public TouchDragHelper(@NonNull View view, TouchCallback callback) {
		this.view = view;
		this.callback = callback;
	}
	
	public void attach() {
		// The callback is invoked once right away and its result is discarded. The touch listener
		// is installed only after that.
		callback.onDrag(view, this);
		view.setOnTouchListener(touchListener);
	}
	
	public boolean onLongClick(@NonNull View view) {
		return callback.onDrag(view, this);
	}
	
	public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
		input:
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
			// The raw action is compared without masking, so pointer and other actions fall
			// through to return false.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = x;
					downY = y;
					return false;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					dragging = false;
					return false;
				}
				case MotionEvent.ACTION_MOVE: {
					// already dragging
					if (dragging) {
						return false;
					} else if (MotionEventCompat.isFromSource(event, InputDevice.SOURCE_MOUSE) && (event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0) {
						// mouse moved with the primary button held
						if (downX == x && downY == y) {
							return false;
						}
						
						downX = x;
						downY = y;
						
						// Only this path returns true, and only when the callback accepts. Later
						// moves return false while dragging stays set until ACTION_UP or
						// ACTION_CANCEL.
						dragging = callback.onDrag(view, this);
						break input;
					}
					
					return false;
				}
			}
			
			return false;
		}
		
		return dragging;
	}
}
