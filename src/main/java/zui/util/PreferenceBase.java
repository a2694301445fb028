/*
 * Holds logic that a preference view delegates to. init reads an activated background and start
 * and end paddings from styled attributes; adjustPaddings applies the paddings and setActivated
 * swaps backgrounds. onBindViewHolder and onCreateView each register a one-shot pre-draw listener
 * that counts title and summary lines. When that count differs from the last one seen, the
 * listener asks the owner to refresh through PreferenceCallback.
 */
package zui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import zui.platform.R;

public class PreferenceBase {
    /**
     * Background shown while activated and not pressed; while null, setActivated does nothing.
     */
    private Drawable mActivivatedBg;
    /**
     * The view's own background, captured on the first setActivated call and restored on
     * deactivation. Later calls keep this first drawable.
     */
    private Drawable mBg;
    private PreferenceCallback mCallback;
    /**
     * Last line count measured by a listener. It starts at 0, so a first measurement of 0 lines
     * triggers no refresh.
     */
    private int mLineCount;
    private boolean mNeedRefresh;
    /**
     * -1 means unset. adjustPaddings treats any value of 0 or less as "keep the view's own
     * padding".
     */
    private int mPaddingStart = -1;
    private int mPaddingEnd = -1;

    public interface PreferenceCallback {
        void refreshSelf();
    }

    public PreferenceBase(PreferenceCallback callback) {
        this.mCallback = callback;
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleRes is not passed on; 0 is used instead, so only attrs, the theme and
        // defStyleAttr supply values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Theme_Zui, defStyleAttr, 0);
        this.mActivivatedBg = a.getDrawable(R.styleable.Theme_Zui_preferenceActivatedBackground);
        // Start and end win. The left and right attributes are read only when the start or end
        // attribute is absent and the -1 default comes back.
        this.mPaddingStart = a.getDimensionPixelSize(R.styleable.Theme_Zui_android_paddingStart, -1);
        if (this.mPaddingStart < 0) {
            this.mPaddingStart = a.getDimensionPixelSize(R.styleable.Theme_Zui_android_paddingLeft, -1);
        }
        this.mPaddingEnd = a.getDimensionPixelSize(R.styleable.Theme_Zui_android_paddingEnd, -1);
        if (this.mPaddingEnd < 0) {
            this.mPaddingEnd = a.getDimensionPixelSize(R.styleable.Theme_Zui_android_paddingRight, -1);
        }
        a.recycle();
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        final View view = holder.itemView;
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Removing itself first makes the listener fire once. isAlive is checked because
                // the view's current observer may differ from the one captured, and removing from
                // a dead observer throws IllegalStateException.
                if (view.getViewTreeObserver().isAlive()) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                int lineCount = 0;
                TextView title = (TextView) view.findViewById(16908310);
                if (title != null) {
                    lineCount = 0 + title.getLineCount();
                }
                TextView summary = (TextView) view.findViewById(16908304);
                // Summary lines count only when the summary's top is at or below the title's
                // bottom, that is, stacked under it. Example: a 2-line title with a 1-line summary
                // below gives 3; a summary level with the title gives 2.
                if (summary != null && (title == null || title.getBottom() <= summary.getTop())) {
                    lineCount += summary.getLineCount();
                }
                // A refresh fires only on change: a pass measuring 3 after 0 calls refreshSelf,
                // and a later pass measuring 3 again does not.
                if (PreferenceBase.this.mLineCount != lineCount) {
                    PreferenceBase.this.mLineCount = lineCount;
                    PreferenceBase.this.mNeedRefresh = true;
                }
                if (PreferenceBase.this.mNeedRefresh) {
                    PreferenceBase.this.mNeedRefresh = false;
                    if (PreferenceBase.this.mCallback != null) {
                        PreferenceBase.this.mCallback.refreshSelf();
                    }
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * Runs the same counting as onBindViewHolder, for callers that hand over the created View
     * directly. Both paths share mLineCount.
     */
    public void onCreateView(View view) {
        final View view2 = view;
        final ViewTreeObserver vto = view2.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (view2.getViewTreeObserver().isAlive()) {
                    view2.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                int lineCount = 0;
                TextView title = (TextView) view2.findViewById(16908310);
                if (title != null) {
                    lineCount = 0 + title.getLineCount();
                }
                TextView summary = (TextView) view2.findViewById(16908304);
                if (summary != null && (title == null || title.getBottom() <= summary.getTop())) {
                    lineCount += summary.getLineCount();
                }
                if (PreferenceBase.this.mLineCount != lineCount) {
                    PreferenceBase.this.mLineCount = lineCount;
                    PreferenceBase.this.mNeedRefresh = true;
                }
                if (PreferenceBase.this.mNeedRefresh) {
                    PreferenceBase.this.mNeedRefresh = false;
                    if (PreferenceBase.this.mCallback != null) {
                        PreferenceBase.this.mCallback.refreshSelf();
                    }
                }
                return true;
            }
        });
    }

    public void onBindView(View view) {
    }

    public void adjustPaddings(View view) {
        // Does nothing unless one side was set to a positive value. A side that is 0 or -1 keeps
        // the view's current padding, so start 24 with end -1 sets start to 24 and leaves end
        // unchanged. Top and bottom are always kept.
        if (view != null && (this.mPaddingStart > 0 || this.mPaddingEnd > 0)) {
            int start = this.mPaddingStart;
            if (this.mPaddingStart <= 0) {
                start = view.getPaddingStart();
            }
            int end = this.mPaddingEnd;
            if (this.mPaddingEnd <= 0) {
                end = view.getPaddingEnd();
            }
            view.setPadding(start, view.getPaddingTop(), end, view.getPaddingBottom());
        }
    }

    public void setActivated(View view, boolean activated, boolean isDown) {
        if (view != null && this.mActivivatedBg != null) {
            if (this.mBg == null) {
                this.mBg = view.getBackground();
            }
            if (activated) {
                if (isDown) {
                    // The saved background is put into the state given by this array, and the
                    // drawable it reports for that state becomes the view's background.
                    this.mBg.setState(new int[]{16842919});
                    view.setBackground(this.mBg.getCurrent());
                } else {
                    view.setBackground(this.mActivivatedBg);
                }
            } else {
                view.setBackground(this.mBg);
            }
        }
    }

    /**
     * Overrides the values read in init; they take effect only when adjustPaddings is called
     * afterwards.
     */
    public void setPreferencePadding(int start, int end) {
        this.mPaddingStart = start;
        this.mPaddingEnd = end;
    }
}
