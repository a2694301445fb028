/*
 * Provides a search bar that switches between a collapsed state, where only the search button
 * shows, and an expanded state, where the edit frame and the cancel button show; updateIconState
 * applies either state. Every text edit goes through the TextWatcher to onQueryTextChanged, which
 * tells the query listener only when the text differs from the last text seen. Done, Search or
 * Enter reaches submitQuery, which sets a searching flag that blocks further submits until
 * resetSearching is called. Toolbar mode adds a cancel state, held in cancelable, that decides
 * whether the IME action submits, and it also controls an optional extra view. As a
 * CollapsibleActionView, it saves the IME options on expand and restores them on collapse.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.CollapsibleActionView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.SearchRuleActivity;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.HideApiUtils;
import com.syteza.filemanager.utils.SystemUiUtils;
import com.syteza.filemanager.utils.ToastUtils;

public class FmSearchView extends LinearLayout  implements CollapsibleActionView {
    private static final String TAG = "FmSearchView";
    private final View editFrame;
    private final ImageView searchButton;
    private final EditText queryEditText;
    private final ImageView clearButton;
    private final ImageView ruleButton;
    private final View dividerView;
    private final TextView cancelButton;
    private View extraView;
    /**
     * When this is false and toolbar mode is off, collapseSearch returns at once, so the view
     * stays expanded.
     */
    private boolean iconifiedByDefault = true;
    private boolean toolbarMode = false;
    /**
     * Only setCancelable changes this, and that method does nothing outside toolbar mode; while it
     * is true, the IME submit action is consumed without submitting.
     */
    private boolean cancelable = false;
    /**
     * Set by submitQuery and cleared only by resetSearching; while it is true, every further
     * submit is logged and dropped.
     */
    private boolean searching = false;
    private CharSequence queryHint;
    private SearchCloseListener closeListener;
    private SearchQueryListener queryListener;
    private OnClickListener searchClickListener;
    private SearchFocusListener focusListener;
    private boolean collapsed;
    private CharSequence currentText;
    /**
     * Holds the last text seen by onQueryTextChanged, so that a change to the same text raises no
     * second onQueryTextChange.
     */
    private CharSequence lastQuery;

    /**
     * Holds the IME options from before onActionViewExpanded added its flag; onActionViewCollapsed
     * puts them back.
     */
    private int savedImeOptions;
    /**
     * Guards against a second expand, which would save the already-flagged options over the saved
     * ones.
     */
    private boolean expanded;

    /**
     * One dispatcher shared by five child views, which it tells apart by reference.
     */
    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == searchButton) {
                onSearchClicked(true);
            } else if (view == cancelButton) {
                collapseSearch();
            } else if (view == clearButton) {
                onClearClicked();
            } else if (view == queryEditText) {
                // clicks on the text field need no handling here
            } else if (view == ruleButton) {
                SearchRuleActivity.Companion.start(getContext());
            }
        }

    };

    /**
     * setImeVisibility(true) posts this runnable and setImeVisibility(false) removes it; it waits
     * a further 100 ms before focusing the field and asking for the keyboard.
     */
    private final Runnable showImeRunnable = new Runnable() {

        @Override
        public void run() {
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                if (queryEditText != null) {
                    queryEditText.postDelayed(() -> focusAndShowIme(imm),100);
                } else {
                    HideApiUtils.showSoftInputUnchecked(imm, 0, null);
                }
            }
        }
        private void focusAndShowIme(InputMethodManager imm) {
            Log.d(TAG, "run: requestFocus");
            queryEditText.requestFocus();
            imm.showSoftInput(queryEditText, 0);
        }
    };

    public FmSearchView(Context context) {
        this(context, null);
    }

    public FmSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FmSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All other constructors end here; the layout is inflated into this view before any child
     * lookup, so the findViewById calls can resolve the children.
     */
    public FmSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fm_search_view_zui, this, true);
        editFrame = findViewById(zui.platform.R.id.search_edit_frame);
        searchButton = findViewById(zui.platform.R.id.search_button);
        queryEditText = findViewById(R.id.fm_search_edit_text);
        clearButton = findViewById(R.id.fm_edit_clear);
        cancelButton = findViewById(R.id.search_cancel);
        ruleButton = findViewById(R.id.search_rule);
        dividerView = findViewById(R.id.fm_edit_divider);

        ruleButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        queryEditText.setOnClickListener(clickListener);
        queryEditText.setOnEditorActionListener(this::onEditorAction);
        queryEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onQueryTextChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        queryEditText.setOnTouchListener(this::onEditTouch);
        queryEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusListener.onFocusChange(v, hasFocus);
            }
        });
        // The default is true, so a new view starts collapsed, with only the search button
        // visible.
        updateIconState(iconifiedByDefault);
        updateHint();
    }

    /**
     * The clear button and divider show only while there is text; INVISIBLE rather than GONE keeps
     * their space in the layout. In toolbar mode, empty text puts the view back in the cancel
     * state, and the extra view is then made visible again, even though setCancelable has just
     * hidden it.
     */
    private void updateClearVisibility() {
        boolean hasText = !TextUtils.isEmpty(queryEditText.getText());
        clearButton.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
        dividerView.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
        if (toolbarMode && !hasText) {
            setCancelable(true);
            if(extraView != null){
                extraView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateHint() {
        if (queryHint != null) {
            queryEditText.setHint(queryHint);
        } else {
            queryEditText.setHint("");
        }
    }

    private void updateIconState(boolean iconified) {
        // Read by onMeasure and resetSearching; while collapsed in toolbar mode the width is not
        // forced and the cancel state is not reset.
        collapsed = iconified;
        // Collapsing always leaves the cancel state; setCancelable ignores this outside toolbar
        // mode.
        if(iconified){
            setCancelable(false);
        }
        boolean hasText = !TextUtils.isEmpty(queryEditText.getText());
        // The three visibilities are complementary: collapsed shows only the search button, and
        // expanded shows the edit frame and the cancel button.
        searchButton.setVisibility(iconified ? View.VISIBLE : View.GONE);
        editFrame.setVisibility(!iconified ? VISIBLE : GONE);
        cancelButton.setVisibility(iconified ? GONE : VISIBLE);
        updateClearVisibility();
    }

    /**
     * Click handler that setExtraView installs on the extra view, so tapping it collapses the
     * search.
     */
    private void onCancelClick(View view) {
        collapseSearch();
    }

    /**
     * Done, Search, or a hardware Enter key-down all count as a submit and are consumed (true),
     * even when no submit happens. For example, in toolbar mode, typing "abc" calls
     * setCancelable(false), so Enter then submits. Right after the mode is enabled, cancelable is
     * true, and Enter does nothing.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if(actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                (keyEvent != null &&
                        keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
            if(toolbarMode && !cancelable){
                submitQuery();
            }
            return true;
        }
        return false;
    }

    /**
     * submitQuery hides the cursor, so the cursor is shown again on touch-down; returning false
     * lets the EditText handle the touch as usual.
     */
    private boolean onEditTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            queryEditText.setCursorVisible(true);
        }
        return false;
    }
    /**
     * Outside toolbar mode this is a no-op. Each call also resets the cancel button text to the
     * platform Cancel string, which replaces any text set through setCancelText.
     */
    private void setCancelable(boolean cancel){
        if(!toolbarMode) return;
        this.cancelable = cancel;
        if(extraView != null){
            extraView.setVisibility(cancel ? GONE : VISIBLE);
        }
        cancelButton.setText(android.R.string.cancel);
    }

    private void setImeVisibility(final boolean visibility) {
        if (visibility) {
            post(showImeRunnable);
        } else {
            // Removing the pending show first stops a queued showImeRunnable from reopening the
            // keyboard after it has been hidden.
            removeCallbacks(showImeRunnable);
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * A close listener that returns true from onClose stops the collapse, and the keyboard, focus
     * and state are then left unchanged.
     */
    private void collapseSearch() {
        if (!iconifiedByDefault && !toolbarMode) {
            return;
        }
        if (closeListener == null || !closeListener.onClose()) {
            setImeVisibility(false);
            clearFocus();
            updateIconState(true);
        }
    }

    /**
     * The search button passes true, which also focuses the field and shows the keyboard;
     * setIconified passes false, which only expands. In both cases the search-click listener then
     * receives this view.
     */
    private void onSearchClicked(boolean isKeyboard) {
        Log.d(TAG, "onSearchClicked: requestFocus");
        updateIconState(false);
        if(isKeyboard) {
            queryEditText.requestFocus();
            setImeVisibility(true);
        }
        if (searchClickListener != null) {
            searchClickListener.onClick(this);
        }
    }

    /**
     * For example, text of "  " trims to empty, so a toast is shown and nothing is submitted. Text
     * that passes the check is handed on untrimmed.
     */
    private void submitQuery() {
        if(searching){
            AppLogger.debug(TAG, "正在搜索中。。。");
            return;
        }
        if(TextUtils.isEmpty(queryEditText.getText().toString().trim())) {
            ToastUtils.showToastMessage(getContext(),getContext().getResources().getString(R.string.content_null));
            return;
        }
        // The keyboard and cursor are hidden before the listener is told, so a listener that
        // starts the search sees the field already at rest.
        SystemUiUtils.hideSoftKeyboard(getContext(),queryEditText);
        queryEditText.setCursorVisible(false);
        searching = true;
        notifyQuerySubmit(queryEditText.getText());
    }

    /**
     * Any edit leaves the cancel state. lastQuery is updated even when no listener is set, so the
     * duplicate check always compares with the previous text.
     */
    private void onQueryTextChanged(CharSequence s) {
        setCancelable(false);
        currentText = queryEditText.getText();
        LogUtil.d("onTextChanged("+s+")  text is "+currentText);
        updateClearVisibility();
        if (queryListener != null && !TextUtils.equals(s, lastQuery)) {
            queryListener.onQueryTextChange(s.toString());
        }
        lastQuery = s.toString();
    }

    private void notifyQuerySubmit(CharSequence query) {
        if (queryListener != null) {
            queryListener.onQueryTextSubmit(query.toString());
        }
    }

    /**
     * setText runs the TextWatcher at once, so listeners see the change before the cursor moves to
     * the end. With submit true and non-empty text, submitQuery still applies its own searching
     * and trimmed-empty checks, but this path does not check toolbar mode or the cancel state.
     */
    public void setQuery(CharSequence query, boolean submit) {
        queryEditText.setText(query);
        if (query != null) {
            queryEditText.setSelection(queryEditText.length());
            currentText = query;
        }

        if (submit && !TextUtils.isEmpty(query)) {
            submitQuery();
        }
    }

    /**
     * Callers must call this when a submitted search ends, or every later submit is dropped. In
     * toolbar mode, while the view is expanded, it also returns the view to the cancel state.
     */
    public void resetSearching(){
        searching = false;
        if(toolbarMode && !collapsed){
            setCancelable(true);
        }
    }
    public void showCursor(){
        queryEditText.setCursorVisible(true);
    }

    public CharSequence getQuery() {
        return queryEditText.getText();
    }

    /**
     * Passing null hides the previous extra view before dropping it; a new view is shown and its
     * clicks collapse the search.
     */
    public void setExtraView(View view){
        if(view == null && extraView != null){
            extraView.setVisibility(GONE);
        }
        extraView = view;
        if(extraView == null) return;
        extraView.setVisibility(VISIBLE);
        extraView.setOnClickListener(this::onCancelClick);
    }

    public void hideCursor(){
        queryEditText.setCursorVisible(false);
    }
    public boolean isIconifiedByDefault() {
        return iconifiedByDefault;
    }

    /**
     * True while the search field is expanded (not iconified).
     */
    public boolean isSearchActive() {
        return !collapsed;
    }

    /**
     * setQuery("", false) clears the text through the TextWatcher, so the query listener may get
     * an empty change. Resetting expanded lets the next expand save the IME options afresh.
     */
    @Override
    public void onActionViewCollapsed() {
        setQuery("", false);
        clearFocus();
        updateIconState(true);
        queryEditText.setImeOptions(savedImeOptions);
        expanded = false;
    }

    @Override
    public void onActionViewExpanded() {
        Log.d(TAG,"onActionViewExpanded: ");
        if (expanded) {
            return;
        }
        expanded = true;
        savedImeOptions = queryEditText.getImeOptions();
        // IME_FLAG_NO_FULLSCREEN keeps the keyboard from taking over the screen in its extracted
        // full-screen mode.
        queryEditText.setImeOptions(savedImeOptions | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        queryEditText.setText("");
        // setIconified(false) reaches onSearchClicked(false), so this expands the view without
        // requesting focus.
        setIconified(false);
    }


    /**
     * Except when the view is collapsed in toolbar mode, any width mode is turned into EXACTLY at
     * the given size. For example, AT_MOST 300 becomes EXACTLY 300, so the bar fills the space it
     * is offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (toolbarMode && collapsed) {
            // collapsed in toolbar mode: keep the given width spec
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Clearing the text goes through onQueryTextChanged, so the query listener gets an empty
     * change before focus and the keyboard come back.
     */
    public void onClearClicked() {
        Log.d(TAG, "onClearClicked: requestFocus");
        queryEditText.setText("");
        queryEditText.requestFocus();
        showCursor();
        setImeVisibility(true);
    }

    public void setCancelText(String value) {
        cancelButton.setText(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(searchButton != null)
            searchButton.setEnabled(enabled);
    }

    /**
     * Collapses the search field when iconify is requested and the view is iconified by
     * default; otherwise expands it.
     *
     * @param iconify a boolean value
     */
    public void setIconified(boolean iconify) {
        if (iconify && iconifiedByDefault) {
            collapseSearch();
        } else {
            onSearchClicked(false);
        }
    }

    /**
     * When the value is unchanged, this returns at once. Otherwise the value also becomes the
     * current state, so passing false expands the view immediately.
     */
    public void setIconifiedByDefault(boolean iconified) {
        if (iconifiedByDefault == iconified) return;
        iconifiedByDefault = iconified;
        updateIconState(iconified);
        updateHint();
    }


    /**
     * Sets a listener that is asked before the search field collapses; returning true
     * from onClose keeps it open.
     *
     * @param listener the listener object
     */
    public void setOnCloseListener(SearchCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnQueryTextListener(SearchQueryListener listener) {
        this.queryListener = listener;
    }

    public void setOnSearchClickListener(OnClickListener listener) {
        this.searchClickListener = listener;
    }

    /**
     * Sets the hint text to display in the query field when it is empty. Set this to null
     * for no hint (default).
     *
     * @param hint the hint text to display or null
     */
    public void setQueryHint(CharSequence hint) {
        queryHint = hint;
        updateHint();
    }

    public void setSearchEditSelected(boolean flag) {
        editFrame.setSelected(flag);
    }

    public void setmOnFocusListener(SearchFocusListener listener) {
        this.focusListener = listener;
    }
    /**
     * Does the same as onClearClicked but keeps the current text.
     */
    public void requestSearchFocus(){
        queryEditText.requestFocus();
        showCursor();
        setImeVisibility(true);
    }
    /**
     * There is no matching disable. The first child's width is set to MATCH_PARENT (-1), and the
     * cancel button copies this view's left, top and bottom padding, with no right padding.
     */
    public void enableToolbarMode(){
        toolbarMode = true;
        setCancelable(true);
        updateClearVisibility();
        if(getChildAt(0)!= null){
            LinearLayout.LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
            if(params == null){
                params = new LinearLayout.LayoutParams(-1,-1);
            }else {
                params.width = -1;
            }
            getChildAt(0).setLayoutParams(params);
        }
        cancelButton.setPadding(getPaddingLeft(),getPaddingTop(),0,getPaddingBottom());
    }
    public interface SearchQueryListener {

        boolean onQueryTextChange(String newText);


        boolean onQueryTextSubmit(String query);
    }
    public interface SearchCloseListener {

        boolean onClose();
    }
    public interface SearchFocusListener {
        void onFocusChange(View v, boolean hasFocus);
    }
}
