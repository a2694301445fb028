/*
 * Provides a preference row with an inline EditText and, in password mode, an icon that toggles
 * whether the text is masked. mText and mHintText cache the editor contents: onBindView copies
 * them into the row's editor, the focus listener copies typed text back when the editor loses
 * focus, and the setters update the cache and call notifyChanged to rebind. onKey moves a
 * highlight among none, editor and icon for D-pad navigation and activates the highlighted item
 * through onClick.
 */
package zui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import zui.platform.R;
import zui.util.PreferenceBase;
import zui.util.ReflectClass;

public class InLineEditTextPreference extends android.preference.Preference implements View.OnClickListener {
	private static final String TAG = "EditTextInLinePreference";


	private static final int FOCUS_DEFAULT = 0;
	private static final int FOCUS_EDITOR = 1;
	private static final int FOCUS_ICON = 2;

	private int mLayoutId;
	private Context mContext;
	private Drawable mPwdIcon;
	private Drawable mVisiblePwdIcon;
	private boolean mPwdMode;
	private CharSequence mText;
	private CharSequence mHintText;
	private boolean mTextShown = false;
	private ImageView mIcon;
	private EditText mEditor;
	private int mFocusItem = FOCUS_DEFAULT;
	private Drawable mFocusBg;
	private PreferenceBase mBase;
	private Drawable mBgDrawable;
	private View mRootView;

	private TextWatcher mTextWatcher;

	public InLineEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		// The layout falls back to preference_inline_edittext_zui and password mode to false when
		// those attributes are absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InLineEditTextPreference, defStyleAttr, defStyleRes);
		mLayoutId = a.getResourceId(R.styleable.InLineEditTextPreference_android_layout, R.layout.preference_inline_edittext_zui);

		mPwdIcon = context.getResources().getDrawable(R.drawable.ic_tether_password_zui);
		mText = a.getText(R.styleable.InLineEditTextPreference_android_text);
		mHintText = a.getText(R.styleable.InLineEditTextPreference_android_hint);
		mVisiblePwdIcon = context.getResources().getDrawable(R.drawable.ic_tether_password_visible_zui);

		mPwdMode = a.getBoolean(R.styleable.InLineEditTextPreference_android_password, false);
		a.recycle();
		mFocusBg = context.getDrawable(R.drawable.button_focus_not_press_background_zui);
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, defStyleAttr, defStyleRes);
	}

	public InLineEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public InLineEditTextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.inLineEditTextPreferenceStyle);
	}

	public InLineEditTextPreference(Context context) {
		this(context, null);
	}

	/**
	 * Only ACTION_UP is ignored, so repeated down events from a held key keep moving the
	 * highlight. mFocusItem is clamped to FOCUS_DEFAULT..FOCUS_ICON: from FOCUS_DEFAULT (0), LEFT
	 * stays 0; from FOCUS_EDITOR (1), RIGHT gives 2, and a further RIGHT stays 2.
	 */
	public void onKey(KeyEvent keyevent) {
		if (keyevent.getAction() == KeyEvent.ACTION_UP)
			return;

		int keyCode = keyevent.getKeyCode();
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				mFocusItem--;
				if (mFocusItem < FOCUS_DEFAULT)
					mFocusItem = FOCUS_DEFAULT;
				changeFocus(mFocusItem);
				break;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				mFocusItem++;
				if (mFocusItem > FOCUS_ICON)
					mFocusItem = FOCUS_ICON;
				changeFocus(mFocusItem);
				break;
			}
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				mFocusItem = FOCUS_DEFAULT;
				changeFocus(mFocusItem);
				break;
			}
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_DPAD_CENTER: {
				// With FOCUS_DEFAULT highlighted, the confirming keys do nothing.
				switch (mFocusItem) {
					case FOCUS_ICON: {
						onClick(mIcon);
						break;
					}
					case FOCUS_EDITOR: {
						mEditor.requestFocus();
						onClick(mEditor);
						break;
					}
				}
				break;
			}
		}
	}

	private void changeFocus(int item) {
		switch (item) {
			case FOCUS_ICON: {
				setItemFocus(mIcon, true);
				setItemFocus(mEditor, false);
				break;
			}
			case FOCUS_EDITOR: {
				setItemFocus(mEditor, true);
				setItemFocus(mIcon, false);
				break;
			}
			case FOCUS_DEFAULT:
			default: {
				setItemFocus(mEditor, false);
				setItemFocus(mIcon, false);
				break;
			}
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// A positive layout id inflates the custom layout and wires up the editor; otherwise the
		// platform layout is used and no editor listeners are set here.
		if (mLayoutId > 0) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(mLayoutId, parent, false);
			mEditor = (EditText) view.findViewById(R.id.editor);
			if (mEditor != null) {
				mEditor.setOnFocusChangeListener(mFocusListener);
				// A watcher given before any view existed is attached now, because setTextWatcher
				// had no editor to reach then.
				if (mTextWatcher != null) {
					mEditor.addTextChangedListener(mTextWatcher);
				}
				mEditor.setOnClickListener(this);
			}
			mRootView = view;
			mBase.adjustPaddings(mRootView);
			return view;
		} else {
			mRootView = super.onCreateView(parent);
			mBase.adjustPaddings(mRootView);
			return mRootView;
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		if (mLayoutId < 0)
			return;

		mEditor = (EditText) view.findViewById(R.id.editor);

		if (mEditor != null) {
			mEditor.setHint(mHintText);
			mEditor.setText(mText);
			// The text stays masked only while password mode is on and the user has not revealed
			// it; every other case uses HideReturnsTransformationMethod, which shows the
			// characters.
			if (mPwdMode && !mTextShown)
				mEditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
			else
				mEditor.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		

		mIcon = (ImageView) view.findViewById(android.R.id.icon);
		// The toggle icon is visible only in password mode, and its image follows mTextShown.
		if (mIcon != null && mPwdMode) {
			mIcon.setImageDrawable(mTextShown ? mVisiblePwdIcon : mPwdIcon);
			mIcon.setOnClickListener(this);
			mIcon.setVisibility(View.VISIBLE);
		} else if (mIcon != null) {
			mIcon.setVisibility(View.GONE);
		}

		if (mBgDrawable != null && view != null)
			view.setBackground(mBgDrawable);
	}

	/**
	 * Needs mEditor and mIcon to be bound. The selection end is read before the transformation
	 * changes and restored afterwards; a negative value, meaning no selection, is not restored.
	 */
	private void onPasswordModeChange() {
		int selection = mEditor.getSelectionEnd();
		if (mTextShown) {
			mIcon.setImageDrawable(mVisiblePwdIcon);
			mEditor.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			mIcon.setImageDrawable(mPwdIcon);
			mEditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		mEditor.postInvalidate();
		if (selection >= 0)
			mEditor.setSelection(selection);
	}

	private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Saving on focus loss keeps typed text across rebinds, because onBindView writes
			// mText back into the editor.
			if (!hasFocus)
				mText = mEditor.getText().toString();
		}
	};

	public void enablePasswordMode(boolean on) {
		mPwdMode = on;
		// Switching modes always re-masks the text.
		mTextShown = false;
		if (mEditor != null)
			onPasswordModeChange();
	}

	public boolean isPasswordMode() {
		return mPwdMode;
	}

	public CharSequence getEditorText() {
		if (mEditor != null) {
			return mEditor.getText().toString();
		}
		return null;
	}

	public EditText getEditorView() {
		return mEditor;
	}

	public CharSequence getEditorHintText() {
		if (mEditor != null) {
			mHintText = mEditor.getHint();
		}
		return mHintText;
	}

	public void setEditorText(CharSequence text) {
		// Updates only when the value differs: null to null, or "abc" to an equal "abc", does
		// nothing, while null to "abc" or "abc" to null stores the value and calls notifyChanged.
		if (text == null && mText != null || text != null && !text.equals(mText)) {
			mText = text;
			if (mEditor != null)
				mEditor.setText(mText);
			notifyChanged();
		}
	}

	public void setEditorHint(CharSequence text) {
		if (text == null && mHintText != null || text != null && !text.equals(mHintText)) {
			// The editor is not touched here; the new hint reaches it when notifyChanged triggers
			// a rebind through onBindView.
			mHintText = text;
			notifyChanged();
		}
	}

	public void setEditorHint(int resid) {
		setEditorHint(mContext.getString(resid));
	}

	public void setEditorText(int resid) {
		setEditorText(mContext.getString(resid));
	}

	@Override
	public void onClick(View v) {
		// Icon clicks flip mTextShown and reapply masking; editor clicks make a reflective focusIn
		// call and then ask the input method to show the keyboard for mEditor.
		if (v == mIcon) {
			mTextShown = !mTextShown;
			onPasswordModeChange();
		} else if (v == mEditor) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				ReflectInputManager instance = new ReflectInputManager();
				instance.setRealObject(instance);
				instance.focusIn(mEditor);
				imm.showSoftInput(mEditor, 0, null);
			}

		}
	}

	private void setItemFocus(View v, boolean isFocused) {
		if (v == null)
			return;
		if (isFocused)
			mFocusBg.setState(new int[]{android.R.attr.state_window_focused, android.R.attr.state_focused, android.R.attr.state_enabled, android.R.attr.state_accelerated});
		else
			mFocusBg.setState(new int[]{android.R.attr.state_window_focused});
		v.setBackground(mFocusBg.getCurrent());
		v.invalidate();
	}

	public void setTextWatcher(TextWatcher watcher) {
		// Setting the same watcher again is ignored; a different one is added alongside any
		// watcher already on the editor.
		if (mTextWatcher == watcher)
			return;
		mTextWatcher = watcher;
		if (mEditor != null) {
			mEditor.addTextChangedListener(watcher);
		}
	}

	public void setActivated(boolean isActive) {
		boolean isCardStyle = false;
		if (getParent() instanceof PreferenceCategory)
			isCardStyle = ((PreferenceCategory) getParent()).isCardStyle();
		mBase.setActivated(mRootView, isActive, isCardStyle);
	}

	public void setBackGround(Drawable d) {
		mBgDrawable = d;
		if (mRootView != null && mBgDrawable != null)
			mRootView.setBackground(mBgDrawable);
	}

	private PreferenceBase.PreferenceCallback callback = new PreferenceBase.PreferenceCallback() {
		@Override
		public void refreshSelf() {
			notifyChanged();
		}
	};


	/**
	 * Wraps InputMethodManager through ReflectClass so that its focusIn(View) method can be called
	 * by name. setRealObject and focusIn both act on the static mInstance rather than on the
	 * object they are called on.
	 */
	private static class ReflectInputManager extends ReflectClass {
		private static ReflectInputManager mInstance = new ReflectInputManager();

		public ReflectInputManager() {
			super("android.view.inputmethod.InputMethodManager");
		}

		public void focusIn(View v) {
			if (mRealObject != null) {
				mInstance.invokeInstanceMethod("focusIn", new Class<?>[]{View.class}, null, v);
			}
		}

		@Override
		public void setRealObject(Object o) {
			mInstance.mRealObject = o;
		}
	}
}
