package zui.widget;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.util.AttributeSet;

/**
 * TextView that can switch to a customized line feed for CJK text: when enabled, lines break with
 * the high-quality strategy and without hyphenation, so a line does not start with a closing
 * punctuation mark where the text allows moving it.
 */
public class TextView extends android.widget.TextView {
    private boolean mCustomizedLineFeed;
    private int mDefaultBreakStrategy;
    private int mDefaultHyphenationFrequency;

    public TextView(Context context) {
        this(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mDefaultBreakStrategy = getBreakStrategy();
        mDefaultHyphenationFrequency = getHyphenationFrequency();
    }

    public void enableCustomizedLineFeed(boolean enable) {
        if (mCustomizedLineFeed == enable) {
            return;
        }
        mCustomizedLineFeed = enable;
        if (enable) {
            setBreakStrategy(LineBreaker.BREAK_STRATEGY_HIGH_QUALITY);
            setHyphenationFrequency(android.text.Layout.HYPHENATION_FREQUENCY_NONE);
        } else {
            setBreakStrategy(mDefaultBreakStrategy);
            setHyphenationFrequency(mDefaultHyphenationFrequency);
        }
    }

    public boolean isCustomizedLineFeedEnabled() {
        return mCustomizedLineFeed;
    }
}
