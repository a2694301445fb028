package zui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView with an edit mode: rows are checked in multiple-choice mode while an edit bar above
 * the list shows the count, a select-all toggle and a cancel button.
 */
public class ListViewX extends ListView {

    /**
     * Gives the edit bar's title for a number of checked rows; null keeps the default text.
     */
    public interface EditModeTitleProvider {
        String getTitle(int checkedCount);
    }

    private ColorStateList mLeftTextColor;
    private ColorStateList mRightTextColor;
    private int mExtraTitlePaddingStart;
    private int mExtraTitlePaddingEnd;
    private boolean mHorizonTheme;
    private EditModeTitleProvider mTitleProvider;
    private int mChoiceModeBeforeEdit = CHOICE_MODE_NONE;
    private boolean mInEditMode;

    public ListViewX(Context context) {
        super(context);
    }

    public ListViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListViewX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ColorStateList getCustomizedLeftTextColor() {
        return mLeftTextColor;
    }

    public void setCustomizedLeftTextColor(ColorStateList color) {
        mLeftTextColor = color;
    }

    public ColorStateList getCustomizedRightTextColor() {
        return mRightTextColor;
    }

    public void setCustomizedRightTextColor(ColorStateList color) {
        mRightTextColor = color;
    }

    public int getExtraTitlePaddingStartInEditMode() {
        return mExtraTitlePaddingStart;
    }

    public int getExtraTitlePaddingEndInEditMode() {
        return mExtraTitlePaddingEnd;
    }

    public void setExtraTitlePaddingInEditMode(int start, int end) {
        mExtraTitlePaddingStart = start;
        mExtraTitlePaddingEnd = end;
    }

    public boolean isHorizonTheme() {
        return mHorizonTheme;
    }

    public void setHorizonTheme(boolean horizon) {
        mHorizonTheme = horizon;
    }

    public void setEditModeTitleProvider(EditModeTitleProvider provider) {
        mTitleProvider = provider;
    }

    public String getEditModeCustomizedTitle(int checkedCount) {
        return mTitleProvider == null ? null : mTitleProvider.getTitle(checkedCount);
    }

    public boolean isInEditMode() {
        return mInEditMode;
    }

    /**
     * Enters the edit mode: rows become checkable, none checked yet.
     */
    public void openEditScreen() {
        if (mInEditMode) {
            return;
        }
        mChoiceModeBeforeEdit = getChoiceMode();
        setChoiceMode(CHOICE_MODE_MULTIPLE);
        clearChoices();
        mInEditMode = true;
        requestLayout();
    }

    /**
     * Leaves the edit mode, unchecking every row.
     */
    public void closeEditScreen() {
        if (!mInEditMode) {
            return;
        }
        clearChoices();
        setChoiceMode(mChoiceModeBeforeEdit);
        mInEditMode = false;
        requestLayout();
    }

    /**
     * Checks or unchecks every row that is not a header or footer.
     */
    public void selectAllListItem(boolean select) {
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount();
        for (int i = first; i < last; i++) {
            setItemChecked(i, select);
        }
    }
}
