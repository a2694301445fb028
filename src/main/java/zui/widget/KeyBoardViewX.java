/*
 * Draws a soft keyboard on top of the platform KeyboardView. The base class paints the stock keys,
 * then onDraw rebuilds a list of per-key overrides for the done, shift, delete and mode-change
 * keys and paints each with its own rounded background, label and icon. The currently pressed key
 * is painted last, so it sits on top. Construction picks landscape or portrait layouts and
 * resources once, reads the theme font and the system sound and haptic settings, and shows the
 * letter-and-number keyboard. handleShiftPress rewrites letter labels and codes in place,
 * onPressKeys records a pressed-key overlay that onTouchEvent clears on finger up, and most
 * methods need a keyboard already set.
 */
package zui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zui.platform.R;
import zui.themes.ThemeManager;

public class KeyBoardViewX extends KeyboardView {
    /**
     * Marks "no value" for the drawing helpers; they also reuse it for radius, font size and
     * padding, where any value not above zero falls back to the view's defaults.
     */
    public static final int INVALID_COLOR = -1;
    private static final String TAG = "KeyBoardViewX";

    private Context mContext;

    /**
     * Shared by every drawing helper; each sets the color it needs before painting, while the
     * typeface, size and anti-aliasing set by drawKeyLabel stay on the paint for later calls.
     */
    private Paint mPaint;
    /**
     * Last canvas handed to onDraw, kept only so getCanvas can return it.
     */
    private Canvas mCanvas;
    /**
     * Label typeface; drawKeyLabel replaces it whenever a non-null font is passed, and that change
     * persists for later keys.
     */
    private Typeface mFont;
    private AudioManager mAudioManager;
    /**
     * Raw values of the system settings read at construction; only 1 turns the effect on, and
     * later changes to the setting are not seen.
     */
    private int mSoundEffectsEnabled;
    private int mHapticFeedbackEnabled;

    /**
     * Icon padding from the orientation-specific dimensions; drawKeyIcon may overwrite these, but
     * icon placement is computed from the key and icon sizes alone.
     */
    private int mPicPaddingLeft;
    private int mPicPaddingTop;
    private int mKeyPressBgColor;
    private int mDarkKeyPressBgColor;
    private int mKeyDarkBgColor;
    private int mKeyTextNormalColor;
    private int mKeyTextPressColor;
    private int mConfirmKeyTextColorNormal;
    private int mConfirmKeyTextColorPress;
    private int mKeyTextSize;

    private int mConfirmKeyBackgroundColor;
    private int mCapsLockUpperBgColor;

    private float mKeyRadiusCorner;

    /**
     * Pressed-key overlay set through onPressKeys or setTouchKey, painted last by reDrawCustomKey
     * and cleared on ACTION_UP.
     */
    private ZuiCustomKey mTouchKey;

    /**
     * Layouts built in initParams for the current orientation; identity with mKeyboardLetterNumber
     * decides whether redrawCapsLock adds a shift overlay.
     */
    public Keyboard mKeyboardLetterNumber;
    public Keyboard mKeyboardSymbols;

    /**
     * Override list rebuilt from the current keyboard on every onDraw, so entries added elsewhere
     * last only until the next draw.
     */
    public ArrayList<ZuiCustomKey> mReDrawKeys;

    private boolean mIsUpper = false; // caps on/off
    public boolean enableVibrate = false;
    /**
     * Last sizes seen by onSizeChanged, replayed by requestSizeChanged; zero means no size has
     * arrived yet.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private int oldW = 0;
    private int oldH = 0;

    public KeyBoardViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public KeyBoardViewX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    public KeyBoardViewX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams(context);
    }

    /**
     * Fills a rounded rectangle over the key and returns it so the label can be centred on it. A
     * non-positive radius, such as INVALID_COLOR, keeps mKeyRadiusCorner, and an INVALID_COLOR
     * background falls back to the confirm-key background color.
     */
    private RectF drawKeyBg(Canvas canvas, Keyboard.Key key, int bg_color, float radius) {
        if (bg_color != KeyBoardViewX.INVALID_COLOR) {
            mPaint.setColor(bg_color);
        } else {
            mPaint.setColor(mConfirmKeyBackgroundColor);
        }

        float real_radius = mKeyRadiusCorner;
        if (radius > 0) {
            real_radius = radius;
        }
        // Key coordinates are relative to the keyboard, so the view padding is added, and the
        // rectangle grows 1 pixel on each side; a key at x 10, width 50, with left padding 4 spans
        // 13 to 65.
        RectF rect = new RectF(key.x + getPaddingLeft() - 1, key.y + getPaddingTop() - 1,
                key.x + key.width + getPaddingLeft() + 1, key.y + key.height + getPaddingTop() + 1);

        canvas.drawRoundRect(rect, real_radius, real_radius, mPaint);

        return rect;
    }

    /**
     * Draws the label horizontally centred in the given rectangle; a key without a label draws
     * nothing.
     */
    private void drawKeyLabel(Canvas canvas, Keyboard.Key key, RectF boardgound, Typeface font, float fontsize, int textcolor) {
        if (key.label == null) return;

        mPaint.setTextAlign(Paint.Align.CENTER);

        // setup color, typeface, font size, anti alias
        if (textcolor != KeyBoardViewX.INVALID_COLOR) {
            mPaint.setColor(textcolor);
        } else {
            mPaint.setColor(mKeyTextNormalColor);
        }

        if (font != null) {
            mFont = font;
        }
        mPaint.setTypeface(mFont);
        mPaint.setAntiAlias(true);

        if (fontsize > 0) {
            mPaint.setTextSize(fontsize);
        } else {
            mPaint.setTextSize(mKeyTextSize);
        }

        //draw text
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Centres the text box vertically: with a rectangle from 0 to 100 and font metrics top -30
        // and bottom 8, the baseline is (100 + 0 - 8 + 30) / 2 = 61.
        int baseline = (int) ((boardgound.bottom + boardgound.top - fontMetrics.bottom - fontMetrics.top) / 2);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(key.label.toString(), boardgound.centerX(), baseline, mPaint);
    }

    /**
     * Centres the icon at its intrinsic size inside the key, offset by the view padding; an icon
     * wider than the key gets a negative offset and overhangs both sides equally.
     */
    private void drawKeyIcon(Canvas canvas, Keyboard.Key key, int paddingLeft, int paddingTop, Drawable keyIcon) {
        if (keyIcon == null) return;

        // Keys whose primary code is 32, the space character, get no icon.
        if (key.codes[0] == 32) return;

        if (paddingLeft > 0) {
            mPicPaddingLeft = paddingLeft;
        }
        if (paddingTop > 0) {
            mPicPaddingTop = paddingTop;
        }

        // Example: a key 60 wide with a 24-wide icon gives (60 - 24) / 2 = 18 pixels on each side;
        // integer division drops any odd pixel.
        int widthDiff = (key.width - keyIcon.getIntrinsicWidth()) / 2;
        int heightDiff = (key.height - keyIcon.getIntrinsicHeight()) / 2;

        keyIcon.setBounds(key.x + this.getPaddingLeft() + widthDiff,
                key.y + this.getPaddingTop() + heightDiff,
                key.x + this.getPaddingLeft() + widthDiff + keyIcon.getIntrinsicWidth(),
                key.y + this.getPaddingTop() + heightDiff + keyIcon.getIntrinsicHeight());
        keyIcon.draw(canvas);
    }

    /**
     * Paints the pressed key with its overlay colors when set, and with the press background and
     * press text colors otherwise; the overlay icon wins over the key's own icon.
     */
    private void drawTouchKey(Canvas canvas) {
        if (mTouchKey != null) {
            RectF boardground = null;
            if (mTouchKey.customKeyBgColor != KeyBoardViewX.INVALID_COLOR) {
                boardground = drawKeyBg(canvas, mTouchKey.key, mTouchKey.customKeyBgColor, KeyBoardViewX.INVALID_COLOR);
            } else {
                boardground = drawKeyBg(canvas, mTouchKey.key, mKeyPressBgColor, KeyBoardViewX.INVALID_COLOR);
            }

            if (mTouchKey.key.label != null) {
                if (mTouchKey.customKeyTextColor != KeyBoardViewX.INVALID_COLOR) {
                    drawKeyLabel(canvas, mTouchKey.key, boardground, null, KeyBoardViewX.INVALID_COLOR, mTouchKey.customKeyTextColor);
                } else {
                    drawKeyLabel(canvas, mTouchKey.key, boardground, null, KeyBoardViewX.INVALID_COLOR, mKeyTextPressColor);
                }
            }

            if (mTouchKey.icon != null) {
                drawKeyIcon(canvas, mTouchKey.key, KeyBoardViewX.INVALID_COLOR, KeyBoardViewX.INVALID_COLOR, mTouchKey.icon);
            } else if (mTouchKey.key.icon != null) {
                drawKeyIcon(canvas, mTouchKey.key, KeyBoardViewX.INVALID_COLOR, KeyBoardViewX.INVALID_COLOR, mTouchKey.key.icon);
            }
        }
    }

    /**
     * Walks the wrapper chain through getBaseContext until an Activity is found; reaching a
     * context that is not a ContextWrapper ends the walk with null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The hosting Activity is looked up through any context wrappers. With no Activity, the view
     * is treated as not in multi-window mode.
     */
    private void initParams(Context context) {
        mContext = context;
        mPaint = new Paint();

        //get color & font & font size
        mKeyPressBgColor = getResources().getColor(R.color.keyboardviewx_key_press_bg_color);
        mDarkKeyPressBgColor = getResources().getColor(R.color.keyboardviewx_key_press_bg_dark_color);
        mCapsLockUpperBgColor = getResources().getColor(R.color.keyboardviewx_capslock_press_bg_color);
        mKeyDarkBgColor = getResources().getColor(R.color.keyboardviewx_key_bg_dark_color);
        mKeyTextNormalColor = getResources().getColor(R.color.keyboardviewx_text_normal_color);
        mKeyTextPressColor = getResources().getColor(R.color.keyboardviewx_text_press_color);
        mConfirmKeyTextColorNormal = getResources().getColor(R.color.keyboardviewx_confirm_key_text_normal_color);
        mConfirmKeyTextColorPress = getResources().getColor(R.color.keyboardviewx_confirm_key_text_press_color);

        // Sans serif is the fallback when the theme names no font file or the file fails to load.
        mFont = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        Typeface tempFont = getThemeFont();
        if (tempFont != null) mFont = tempFont;

        mConfirmKeyBackgroundColor = getResources().getColor(R.color.keyboardviewx_key_confirm_normal_bg_color);

        // Plays the click on ACTION_DOWN when the sound effects setting reads 1 here.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mSoundEffectsEnabled = android.provider.Settings.System.getInt(mContext.getContentResolver(),
                android.provider.Settings.System.SOUND_EFFECTS_ENABLED, 0);
        mHapticFeedbackEnabled = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);

        getThemeFont();
        Activity activity = findActivity(context);
        // Only a landscape screen outside multi-window mode gets the landscape dimensions and
        // layouts; landscape inside multi-window falls through to portrait.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !(activity != null && activity.isInMultiWindowMode())) {
            Log.d(TAG, "robin initParams:: landscape");
            mKeyTextSize = getResources().getDimensionPixelSize(R.dimen.keyboardviewx_key_text_size_land);
            mPicPaddingLeft = (int) getResources().getDimension(R.dimen.keyboardviewx_key_icon_padding_left_land);
            mPicPaddingTop = (int) getResources().getDimension(R.dimen.keyboardviewx_key_icon_padding_top_land);
            mKeyRadiusCorner = getResources().getDimension(R.dimen.keyboardviewx_rectangle_radius_corner_land);

            mKeyboardLetterNumber = new Keyboard(mContext, R.xml.keyboardviewx_key_letter_number_land);
            mKeyboardSymbols = new Keyboard(mContext, R.xml.keyboardviewx_key_symbols_land);
        } else {
            Log.d(TAG, "robin initParams:: port");
            mKeyTextSize = getResources().getDimensionPixelSize(R.dimen.keyboardviewx_key_text_size_port);
            mPicPaddingLeft = (int) getResources().getDimension(R.dimen.keyboardviewx_key_icon_padding_left_port);
            mPicPaddingTop = (int) getResources().getDimension(R.dimen.keyboardviewx_key_icon_padding_top_port);
            mKeyRadiusCorner = getResources().getDimension(R.dimen.keyboardviewx_rectangle_radius_corner_port);

            mKeyboardLetterNumber = new Keyboard(mContext, R.xml.keyboardviewx_key_letter_number_port);
            mKeyboardSymbols = new Keyboard(mContext, R.xml.keyboardviewx_key_symbols_port);
        }
        // The letter-and-number layout is the first one shown.
        setKeyboard(mKeyboardLetterNumber);
    }

    /**
     * Returns true when the lowercased label occurs anywhere in the alphabet string, so single
     * letters match, and so does a run of consecutive letters such as "abc"; an empty label also
     * returns true because indexOf of an empty string is 0.
     */
    private boolean isLetter(String str) {
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        if (wordstr.indexOf(str.toLowerCase()) > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the override list from the current keyboard's keys, matching only on the first code
     * of each key.
     */
    private void updateRedrawKeys() {
        if (mReDrawKeys == null) {
            mReDrawKeys = new ArrayList<ZuiCustomKey>();
        } else {
            mReDrawKeys.clear();
        }

        // With no keyboard the list stays empty and reDrawCustomKey draws nothing.
        if (getKeyboard() == null) return;

        List<Keyboard.Key> keys = getKeyboard().getKeys();

        for (int i = 0; i < keys.size(); i++) {
            Keyboard.Key key = keys.get(i);
            if (key.codes[0] == Keyboard.KEYCODE_DONE) {
                ZuiCustomKey customKey = new ZuiCustomKey();
                customKey.key = key;
                customKey.customKeyBgColor = mConfirmKeyBackgroundColor;
                customKey.customKeyTextColor = mConfirmKeyTextColorNormal;
                mReDrawKeys.add(customKey);
            }

            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                ZuiCustomKey customKey = new ZuiCustomKey();
                customKey.key = key;

                // While caps is on, the shift key uses the press background and the pressed
                // caps-lock icon.
                if (mIsUpper) {
                    customKey.customKeyBgColor = mKeyPressBgColor;
                    customKey.icon = getResources().getDrawable(R.drawable.keyboardviewx_capslock_press);
                } else {
                    customKey.customKeyBgColor = getKeyDarkBgColor();
                    customKey.icon = getResources().getDrawable(R.drawable.keyboardviewx_btn_keyboard_capslock);
                }

                mReDrawKeys.add(customKey);
            }

            if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                ZuiCustomKey customKey = new ZuiCustomKey();
                customKey.key = key;
                customKey.customKeyBgColor = getKeyDarkBgColor();
                customKey.icon = getResources().getDrawable(R.drawable.keyboardviewx_btn_keyboard_delete);

                mReDrawKeys.add(customKey);
            }

            if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
                ZuiCustomKey customKey = new ZuiCustomKey();
                customKey.key = key;

                customKey.customKeyTextColor = mKeyTextNormalColor;
                customKey.customKeyBgColor = getKeyDarkBgColor();

                mReDrawKeys.add(customKey);
            }
        }
    }

    public Canvas getCanvas() {
        return mCanvas;
    }

    public int getKeyDarkBgColor() {
        return mKeyDarkBgColor;
    }

    /**
     * Toggles caps mode and rewrites every letter key of the current keyboard in place, changing
     * label case and code together. The code change relies on the gap of 32 between ASCII cases,
     * so 'a' (97) becomes 'A' (65) and back. It needs a keyboard to be set.
     */
    public void handleShiftPress() {
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        if (mIsUpper) {
            mIsUpper = false;
            for (Keyboard.Key key : keys) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    redrawCapsLock();
                }
            }
        } else {
            mIsUpper = true;
            for (Keyboard.Key key : keys) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    redrawCapsLock();
                }
            }
        }

        // Switches to the letter-and-number layout even if the symbols layout was showing, and
        // setting it makes the base view redraw its keys with the changed labels.
        setKeyboard(mKeyboardLetterNumber);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Stock keys are drawn first and the overrides after, so override backgrounds cover the
        // base drawing of those keys.
        super.onDraw(canvas);
        mCanvas = canvas;

        updateRedrawKeys();

        reDrawCustomKey(mCanvas);
    }

    /**
     * Finds the first key whose primary code equals keyCode and stores a pressed overlay for it;
     * with no match the current touch key is left unchanged. The view is not invalidated here, so
     * the overlay appears on the next draw.
     */
    public void onPressKeys(int keyCode) {
        List<Keyboard.Key> keys = getKeyboard().getKeys();

        for (int i = 0; i < keys.size(); i++) {
            Keyboard.Key key = keys.get(i);

            if (key.codes[0] == keyCode) {
                ZuiCustomKey zck = new ZuiCustomKey();
                zck.key = key;

                // The done key gets a press background read from resources on each call and the
                // confirm press text color; for codes other than the four special ones the overlay
                // colors stay 0.
                if (keyCode == Keyboard.KEYCODE_DONE) {
                    zck.customKeyBgColor = mContext.getResources().getColor(R.color.keyboardviewx_key_confirm_press_bg_color);
                    zck.customKeyTextColor = mConfirmKeyTextColorPress;
                }


                if (keyCode == Keyboard.KEYCODE_DELETE) {
                    zck.customKeyBgColor = mDarkKeyPressBgColor;
                    zck.icon = mContext.getDrawable(R.drawable.keyboardviewx_delete_press);
                } else if (keyCode == Keyboard.KEYCODE_SHIFT) {
                    zck.customKeyBgColor = mDarkKeyPressBgColor;
                    zck.icon = mContext.getDrawable(R.drawable.keyboardviewx_capslock_press);

                    redrawCapsLock();
                } else if (keyCode == Keyboard.KEYCODE_MODE_CHANGE) {
                    zck.customKeyBgColor = mDarkKeyPressBgColor;
                    zck.customKeyTextColor = mKeyTextNormalColor;
                }

                setTouchKey(zck);
                break;
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the sizes so requestSizeChanged can replay them later.
        super.onSizeChanged(w, h, oldw, oldh);
        lastWidth = w;
        lastHeight = h;
        oldW = oldw;
        oldH = oldh;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // The base class handles key detection first, and its result is returned unchanged.
        // getAction is not masked, so secondary-pointer actions fall to the default branch.
        boolean ret = super.onTouchEvent(me);

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mSoundEffectsEnabled == 1) {
                    mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                }
                // Haptic feedback needs both the system setting and the public enableVibrate flag,
                // which is off by default.
                if (mHapticFeedbackEnabled == 1 && enableVibrate) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only the touch key reference is cleared; the pressed look disappears on the next
                // draw.
                mTouchKey = null;
                break;

            default:
                break;
        }

        return ret;
    }

    /**
     * Draws the overrides from last to first, skipping any whose code matches the touch key, so
     * drawTouchKey can paint the pressed version over everything at the end.
     */
    public void reDrawCustomKey(Canvas canvas) {
        if (mReDrawKeys == null) return;
        if (mReDrawKeys.size() <= 0) return;

        for (int i = mReDrawKeys.size() - 1; i >= 0; i--) {
            ZuiCustomKey customKey = mReDrawKeys.get(i);
            if (mTouchKey != null && customKey.key.codes[0] == mTouchKey.key.codes[0]) continue;

            // skip a shift key that no longer belongs to the current keyboard
            if (customKey.key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                List<Keyboard.Key> keys = getKeyboard().getKeys();
                // A shift entry whose key object is not among the current keyboard's keys is
                // skipped.
                if (!keys.contains(customKey.key)) continue;
            }

            RectF boardground = null;
            if (customKey.customKeyBgColor != KeyBoardViewX.INVALID_COLOR) {
                boardground = drawKeyBg(canvas, customKey.key, customKey.customKeyBgColor, KeyBoardViewX.INVALID_COLOR);
            } else {
                boardground = drawKeyBg(canvas, customKey.key, KeyBoardViewX.INVALID_COLOR, KeyBoardViewX.INVALID_COLOR);
            }

            if (customKey.key.label != null) {
                if (customKey.customKeyTextColor != KeyBoardViewX.INVALID_COLOR) {
                    drawKeyLabel(canvas, customKey.key, boardground, null, KeyBoardViewX.INVALID_COLOR, customKey.customKeyTextColor);
                } else {
                    drawKeyLabel(canvas, customKey.key, boardground, null, KeyBoardViewX.INVALID_COLOR, KeyBoardViewX.INVALID_COLOR);
                }
            }

            if (customKey.icon != null) {
                drawKeyIcon(canvas, customKey.key, KeyBoardViewX.INVALID_COLOR, KeyBoardViewX.INVALID_COLOR, customKey.icon);
            } else if (customKey.key.icon != null) {
                drawKeyIcon(canvas, customKey.key, KeyBoardViewX.INVALID_COLOR, KeyBoardViewX.INVALID_COLOR, customKey.key.icon);
            }
        }

        drawTouchKey(canvas);
    }

    /**
     * Replaces any shift entries in the override list with one for the first shift key of the
     * letter-and-number keyboard, showing the caps state by icon and background, then invalidates
     * so it is drawn. On any other keyboard the shift entries are only removed. It needs a
     * keyboard to be set.
     */
    public void redrawCapsLock() {
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        if (mReDrawKeys == null) return;
        Iterator<ZuiCustomKey> iter = mReDrawKeys.iterator();
        while (iter.hasNext()) {
            ZuiCustomKey zck = iter.next();
            if (zck.key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                iter.remove();
            }
        }

        // Compares the current keyboard with the stored letter-and-number layout.
        if (!getKeyboard().equals(mKeyboardLetterNumber)) return;

        ZuiCustomKey zck = new ZuiCustomKey();
        for (Keyboard.Key key : keys) {
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                zck.key = key;
                int bgcolor = getKeyDarkBgColor();
                zck.icon = mContext.getDrawable(R.drawable.keyboardviewx_capslock_normal);
                if (mIsUpper) {
                    bgcolor = mCapsLockUpperBgColor;
                    zck.icon = mContext.getDrawable(R.drawable.keyboardviewx_capslock_press);
                }
                zck.customKeyBgColor = bgcolor;

                mReDrawKeys.add(zck);
                break;
            }
        }

        this.invalidate();
    }

    /**
     * Re-runs onSizeChanged with the last recorded sizes so the base class redoes its
     * size-dependent work; before any size has arrived it does nothing.
     */
    public void requestSizeChanged() {
        if (lastWidth != 0 && lastHeight != 0) {
            onSizeChanged(lastWidth, lastHeight, oldW, oldH);
        }
    }

    /**
     * Replaces the overlay; null removes it, and the change shows on the next draw.
     */
    public void setTouchKey(ZuiCustomKey key) {
        mTouchKey = key;
    }

    /**
     * Builds a font path from the theme manager's system font name. A null, empty or "system" name
     * gives no path and a null result. A file that fails to load is caught and also gives null, so
     * callers keep their fallback.
     */
    private Typeface getThemeFont() {
        String mFontPackage = ThemeManager.getInstance(mContext).getSystemFont();
        String mFontPath = "";
        if (mFontPackage == null || mFontPackage.length() <= 0 || mFontPackage.equals("system")) {
            mFontPath = "";
        } else {
            mFontPath = "/data/system/theme/fonts/" + mFontPackage + ".ttf";
        }

        Typeface typeface = null;
        try {
            if (mFontPath.length() > 0) {
                typeface = Typeface.createFromFile(mFontPath);
            }
        } catch (Exception e) {
            typeface = null;
        }

        return typeface;
    }

    /**
     * Per-key drawing override: a key plus optional background, text color and icon. Color fields
     * left unset stay 0, which the drawing helpers treat as a real color; only INVALID_COLOR
     * selects the view's defaults.
     */
    static class ZuiCustomKey {
        public Keyboard.Key key;
        public int customKeyBgColor;
        public int customKeyTextColor;
        public Drawable icon;
        public Typeface font;

        public ZuiCustomKey() {
        }
    }
}
