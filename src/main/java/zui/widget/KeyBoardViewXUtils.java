package zui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * The <code>KeyBoardViewXUtils</code> class is the tools of {@link KeyBoardViewX}.
 * <p>
 * Use this Class to bind view to{@link KeyBoardViewX}.
 * </p>
 */
public class KeyBoardViewXUtils {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = "KeyBoardViewXUtils";

	// ===========================================================
	// Fields
	// ===========================================================
	private KeyBoardViewX mKeyboardViewX;
	private EditText editText;
	private boolean mIsLetterNumber = true;

	// 回调事件
	private OnKeyDonePressListener mOnKeyDonePressListener;
	private Context mContext;

	// ===========================================================
	// Constructors
	// ===========================================================
	/**
	 * Instantiates a new KeyBoardViewXUtils.
	 * 
	 * @param keyboardView
	 *            The {@link KeyBoardViewX}
	 * @param editText
	 *            The EditText to Bind
	 * @param context
	 *            The Context to
	 */
	public KeyBoardViewXUtils(KeyBoardViewX keyboardView, EditText editText, Context context) {
		// Setting TYPE_NULL keeps the system soft keyboard from opening for this field, so text
		// reaches it only through the key handling below.
		editText.setInputType(InputType.TYPE_NULL);
		this.mKeyboardViewX = keyboardView;
		this.editText = editText;
		keyboardView.setOnKeyboardActionListener(listener);
		// The letter/number layout is shown first, which matches mIsLetterNumber starting as true;
		// change both together or the first mode-change key selects the same layout again.
		mKeyboardViewX.setKeyboard(mKeyboardViewX.mKeyboardLetterNumber);
		mKeyboardViewX.setEnabled(true);
		// Key previews are turned off for every keyboard this helper binds.
		mKeyboardViewX.setPreviewEnabled(false);
		this.mContext = context;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	/**
	 * Enable keyboardViewX vibrate.
	 * 
	 * @param enable
	 *            true to enable
	 */
	public void enableKeyboardViewXVibrate(boolean enable) {
		mKeyboardViewX.enableVibrate = enable;
	}

	/**
	 * To hide keyboardViewX.
	 */
	public void hideKeyboard() {
		int visibility = mKeyboardViewX.getVisibility();
		// Only switches to GONE when the view is currently VISIBLE or INVISIBLE, so a keyboard
		// that is already gone is left alone.
		if (visibility == View.VISIBLE || visibility == View.INVISIBLE) {
			mKeyboardViewX.setVisibility(View.GONE);
		}
	}

	/**
	 * Register theme message.
	 * 
	 * @param context
	 *            The Context
	 */
	public void registerThemeMessage(Context context) {
		IntentFilter filter = new IntentFilter("com.syteza.intent.action.THEME_CHANGED");
		// The receiver is registered on the given context, so unregisterThemeMessage must be
		// called with the same context; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		context.registerReceiver(mThemeChangeReceiver, filter);
	}

	/**
	 * Set OnKeyDonePress Listener.
	 * 
	 * @param listener
	 *            The OnKeyDonePressListener
	 */
	public void setOnKeyDonePressListener(OnKeyDonePressListener listener) {
		mOnKeyDonePressListener = listener;
	}

	/**
	 * Set own OnZuiKeyboardActionListener Listener.
	 * 
	 * @param listener
	 *            The OnZuiKeyboardActionListener
	 */
	public void setOnZuiKeyboardActionListener(OnZuiKeyboardActionListener listener) {
		mZuiKeyboardActionListener = listener;
	}

	/**
	 * To show keyboardViewX.
	 */
	public void showKeyboard() {
		int visibility = mKeyboardViewX.getVisibility();
		// Both GONE and INVISIBLE are turned into VISIBLE; a keyboard that is already visible is
		// left alone.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			mKeyboardViewX.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * UnRegister theme message receiver.
	 * 
	 * @param context
	 *            The Context
	 */
	public void unregisterThemeMessage(Context context) {
		context.unregisterReceiver(mThemeChangeReceiver);
	}

	// ===========================================================
	// Fields
	// ===========================================================
	private OnZuiKeyboardActionListener mZuiKeyboardActionListener;

	/**
	 * Forwards every keyboard event to the optional ZUI listener first. For key, press and
	 * release, a true return skips the default handling here. Text and swipe events are only
	 * forwarded, and their return values are ignored.
	 */
	private OnKeyboardActionListener listener = new OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			if (mZuiKeyboardActionListener != null
					&& mZuiKeyboardActionListener.onZuiKey(primaryCode, keyCodes)) {
				return;
			}
			// The text and cursor are read once for each key. The start position is used both for
			// inserting and for deleting the character before the cursor.
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			switch (primaryCode) {
			case Keyboard.KEYCODE_DONE:
				if (mOnKeyDonePressListener != null) {
					mOnKeyDonePressListener.onKeyDonePress();
				}
				break;
			case Keyboard.KEYCODE_MODE_CHANGE:
				// Toggles between the letter/number and symbol layouts. The flag and the layout
				// must change together to stay in step.
				if (mIsLetterNumber) {
					mIsLetterNumber = false;
					mKeyboardViewX.setKeyboard(mKeyboardViewX.mKeyboardSymbols);
				} else {
					mIsLetterNumber = true;
					mKeyboardViewX.setKeyboard(mKeyboardViewX.mKeyboardLetterNumber);
				}
				// The two layouts can differ in size, so a size pass is requested after each
				// switch.
				mKeyboardViewX.requestSizeChanged();
				break;
			case Keyboard.KEYCODE_SHIFT:
				mKeyboardViewX.handleShiftPress();
				break;
			case Keyboard.KEYCODE_DELETE:
				// Backspace removes the one character before the cursor. It does nothing on empty
				// text or when the cursor is at 0, so a delete is never made at index -1.
				if (editable != null && editable.length() > 0 && start > 0) {
					editable.delete(start - 1, start);
				}
				break;
			case Keyboard.KEYCODE_CANCEL:
				mKeyboardViewX.setVisibility(View.GONE);
				break;
			default:
				// Any other code is inserted at the cursor as a single UTF-16 char. A code above
				// 0xFFFF is cut to its low 16 bits, and there is no null check here as there is
				// for delete.
				editable.insert(start, Character.toString((char) primaryCode));
				break;
			}
		}

		@Override
		public void onPress(int primaryCode) {
			if (mZuiKeyboardActionListener != null
					&& mZuiKeyboardActionListener.onZuiPress(primaryCode)) {
				return;
			}
			// Runs only when the ZUI listener did not consume the press.
			mKeyboardViewX.onPressKeys(primaryCode);
		}

		@Override
		public void onRelease(int primaryCode) {
			if (mZuiKeyboardActionListener != null
					&& mZuiKeyboardActionListener.onZuiRelease(primaryCode)) {
				return;
			}
			// On release the caps-lock state is redrawn and the whole view is invalidated so the
			// key's pressed look is cleared.
			mKeyboardViewX.redrawCapsLock();
			mKeyboardViewX.invalidate();
		}

		@Override
		public void onText(CharSequence text) {
			if (mZuiKeyboardActionListener != null) {
				mZuiKeyboardActionListener.onZuiText(text);
			}
		}

		@Override
		public void swipeDown() {
			if (mZuiKeyboardActionListener != null) {
				mZuiKeyboardActionListener.zuiSwipeDown();
			}
		}

		@Override
		public void swipeLeft() {
			if (mZuiKeyboardActionListener != null) {
				mZuiKeyboardActionListener.zuiSwipeLeft();
			}
		}

		@Override
		public void swipeRight() {
			if (mZuiKeyboardActionListener != null) {
				mZuiKeyboardActionListener.zuiSwipeRight();
			}
		}

		@Override
		public void swipeUp() {
			if (mZuiKeyboardActionListener != null) {
				mZuiKeyboardActionListener.zuiSwipeUp();
			}
		}
	};

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	/**
	 * The Interface OnKeyDonePressListener.
	 * 
	 * Listen to the event while user press down the done key.
	 * 
	 */
	public interface OnKeyDonePressListener {

		/**
		 * On key done press.
		 */
		void onKeyDonePress();
	}

	/**
	 * The Interface OnZuiKeyboardActionListener.
	 * 
	 * Listen the actions from {@link OnKeyboardActionListener}. For key, press
	 * and release, returning true skips the default handling.
	 * 
	 */
	public interface OnZuiKeyboardActionListener {

		/**
		 * On zui key.
		 * 
		 * @param primaryCode
		 *            the primary code
		 * @param keyCodes
		 *            the key codes
		 * @return true to stop receive the event
		 * @see OnKeyboardActionListener
		 */
		boolean onZuiKey(int primaryCode, int[] keyCodes);

		/**
		 * On zui press.
		 * 
		 * @param primaryCode
		 *            the primary code
		 * @return true to stop receive the event
		 * @see OnKeyboardActionListener
		 */
		boolean onZuiPress(int primaryCode);

		/**
		 * On zui release.
		 * 
		 * @param primaryCode
		 *            the primary code
		 * @return true to stop receive the event
		 * @see OnKeyboardActionListener
		 */
		boolean onZuiRelease(int primaryCode);

		/**
		 * On zui text.
		 * 
		 * @param text
		 *            the text
		 * @return currently ignored
		 * @see OnKeyboardActionListener
		 */
		boolean onZuiText(CharSequence text);

		/**
		 * Zui swipe down.
		 * 
		 * @return currently ignored
		 * @see OnKeyboardActionListener
		 */
		boolean zuiSwipeDown();

		/**
		 * Zui swipe left.
		 * 
		 * @return currently ignored
		 * @see OnKeyboardActionListener
		 */
		boolean zuiSwipeLeft();

		/**
		 * Zui swipe right.
		 * 
		 * @return currently ignored
		 * @see OnKeyboardActionListener
		 */
		boolean zuiSwipeRight();

		/**
		 * Zui swipe up.
		 * 
		 * @return currently ignored
		 * @see OnKeyboardActionListener
		 */
		boolean zuiSwipeUp();
	}

	private BroadcastReceiver mThemeChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive:: theme changed");
		}
	};
}
