/*
 * Builds the body of a file-manager message dialog on top of AlertParamsHolder. When
 * populateContent runs, it picks one of four content kinds from contentMode: a plain text list of
 * paired items, an editable field with help text and an error line, a warning message with
 * optional items, icon and check box, or a permission view of grouped rows with a linked
 * description. Builder collects the parameters and applyTo copies them in through the setters;
 * most setters only cache values until the views exist, and after that they also update the live
 * views. Items come either from a PairedItemListAdapter or from parallel title and message arrays,
 * and the adapter takes precedence. Layout-change listeners cap the scroll area or window height
 * from measured title, button and check box heights, while registerObserver and release attach and
 * detach an AdapterObserver that rebuilds item views when the adapter's data changes.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syteza.filemanager.utils.R;

import java.util.List;

import zui.widget.PairedItemListAdapter;

public class MessageDialog2 extends AlertParamsHolder {
    /**
     * Content kinds chosen by setContentMode; populateContent switches on them, and any other
     * value produces no content view.
     */
    public static final int CONTENT_MESSAGE = 0;
    public static final int CONTENT_LIST = 1;
    public static final int CONTENT_EDIT = 2;
    public static final int CONTENT_PERMISSION = 3;

    /**
     * Row layout modes read by addItems: 1 selects the title-highlighting row layout, 2 the
     * message-highlighting one, and any other value adds no rows.
     */
    public static final int ITEMS_HIGHLIGHT_MESSAGE = 2;
    public static final int ITEMS_HIGHLIGHT_TITLE = 1;

    // Id of the list content view, used to find and replace it when the adapter changes
    private static final int ID_LIST = 4097;

    /**
     * Clears the editor error line. updateMessageView posts this 2000 ms after showing a message,
     * and setMessage(null) then hides the line and restores the normal edit background; release
     * removes any pending post.
     */
    private final Runnable HIDE_MESSAGE = new Runnable() {
        @Override
        public void run() {
            setMessage(null);
        }
    };

    /**
     * Icon panel views, filled by addIconView; the setIcon methods update them live only once
     * iconView exists.
     */
    private ImageView iconView;
    private TextView iconTitleView;
    private TextView iconMessageView;
    private CharSequence iconTitle;
    private CharSequence iconMessage;
    private Drawable iconDrawable;
    private int iconResId;

    /**
     * Editor views found in createEditorView by android ids; they stay null in other content
     * modes, so the setters check them before use.
     */
    private EditText editTextView;
    private TextWatcher editTextWatcher;
    private CharSequence editText;
    private TextView editorMessageView;
    /**
     * Editor error text, separate from the base messageText shown by the warning layout; a
     * non-empty value switches the edit field to its error background.
     */
    private CharSequence message;
    private CharSequence editHint;
    private TextView helpTextView;
    private CharSequence helpText;
    private View emptyView;
    /**
     * Parallel arrays in which itemMessages[i] pairs with items[i]; addItems and createListView
     * index itemMessages by the positions of items.
     */
    private CharSequence[] items;
    private CharSequence[] itemMessages;
    private List<Group> groups;
    public Description description;
    private PairedItemListAdapter listAdapter;
    private int itemsMode;
    private AdapterObserver adapterObserver;

    private boolean centerLayout;
    /**
     * Heights measured by the layout listeners; buttonPanelHeight keeps its earlier value when
     * updateWindowHeight finds no button panel.
     */
    private int availableHeight;
    private int buttonPanelHeight;
    private int checkBoxHeight;
    private int titleHeight;
    private int contentHeight;

    private CharSequence checkBoxText;
    private final int checkBoxMinHeight;
    private CheckBox checkBox;
    /**
     * Checked state applied when the check box is shown; setCheckBox changes it only together with
     * non-empty text.
     */
    private boolean checkBoxChecked;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Cleared by createMessageView when a check box is the only content.
     */
    private boolean editorFocusEnabled = true;
    /**
     * Set through setHorizontal; both layout listeners read it to pick the horizontal height caps.
     */
    private boolean horizontal;
    private int contentMode;
    private int detailedLayoutRes;
    private int editorLayoutRes;
    private int warningLayoutRes;
    private int permissionLayoutRes;
    private int highlightTitleLayoutRes;
    private int highlightMessageLayoutRes;
    private int groupItemLayoutRes;
    private int iconViewLayoutRes;
    private int dialogWidth;
    private int checkBoxDefaultHeight;
    /**
     * setCenterLayout(true) overwrites alertMaxHeight with centerMaxHeight.
     */
    private int alertMaxHeight;
    private int alertMaxHeightHorizontal;
    private int centerMaxHeight;
    private int centerMaxHeightHorizontal;
    private int dialogWidthAlt;
    private int dividerHeight;
    private int extraSpace;
    private View permissionView;
    private ScrollView scrollView;
    /**
     * Separator placed between each item title and its message in createListView.
     */
    private final String itemSeparator;

    /**
     * Edit field backgrounds swapped by updateEditBackground; the error one is used while an
     * editor message is shown.
     */
    private Drawable editBackground;
    private Drawable editErrorBackground;

    /**
     * Parameter bag for the dialog; the caller fills the public fields, and applyTo copies them
     * into a dialog after the base parameters.
     */
    public static class Builder extends AlertParamsHolder.AlertParams {
        public PairedItemListAdapter listAdapter;
        public Description description;
        public boolean centerLayout;
        public int iconResId;
        public Drawable iconDrawable;
        public CharSequence iconTitle;
        public CharSequence iconMessage;
        public CharSequence editText;
        public CharSequence editHintText;
        public CharSequence helpText;
        public CharSequence message;
        public TextWatcher editTextWatcher;
        public CharSequence[] items;
        public CharSequence[] itemMessages;
        public List<Group> groups;
        public int itemsMode;
        public CharSequence checkBoxText;
        public boolean checkBoxChecked;
        public CompoundButton.OnCheckedChangeListener checkedChangeListener;
        public int contentMode;

        public Builder(Context context) {
            super(context);
            // Starts with an empty Description so applyTo can read description.text without a null
            // check.
            description = new Description();
        }

        /**
         * Runs before the dialog's views exist, so each setter here only caches its value for the
         * view builders. An adapter wins over the item arrays. The description is passed only when
         * its text is non-empty; otherwise the dialog's description is left untouched.
         */
        public void applyTo(MessageDialog2 dialog) {
            super.apply(dialog);
            dialog.setContentMode(contentMode);
            if (listAdapter != null) {
                dialog.setListAdapter(listAdapter, itemsMode);
            } else {
                dialog.setItems(items, itemMessages, itemsMode);
            }
            dialog.setGroups(groups);
            if (!TextUtils.isEmpty(description.text)) {
                dialog.setDescription(description);
            }
            dialog.setEditText(editText);
            dialog.setEditHint(editHintText);
            dialog.setHelpText(helpText);
            dialog.setMessage(message);
            // Also sets the base messageText that createMessageView shows, so one builder message
            // serves both the editor error line and the warning layout text.
            dialog.messageText = message;
            dialog.setEditTextWatcher(editTextWatcher);
            dialog.setCheckBox(checkBoxText, checkBoxChecked);
            dialog.setOnCheckedChangeListener(checkedChangeListener);
            dialog.setCenterLayout(centerLayout);
            // A resource icon takes precedence. A drawable is used only when no resource id is
            // given, and its message line only when iconMessage is non-null.
            if (iconResId != 0) {
                dialog.setIconResource(iconResId);
            } else if (iconDrawable != null) {
                if (iconMessage != null) {
                    dialog.setIconDrawableWithText(iconDrawable, iconTitle, iconMessage);
                } else {
                    dialog.setIconDrawable(iconDrawable, iconTitle);
                }
            }
        }
    }

    /**
     * Description text plus the substrings to style as links; createPermissionView replaces text
     * with a Spannable that holds the link spans.
     */
    public static class Description {
        public CharSequence text;
        public CharSequence[] links;
    }

    /**
     * A titled section of the permission view; addGroupItem turns each Item into one row.
     */
    public static class Group {
        public class Item {
            public CharSequence title;
            public CharSequence message;
            public Drawable icon;
        }

        public CharSequence title;
        public List<Item> items;
    }

    /**
     * Rebuilds the item views after the adapter reports a change; it is active only between
     * registerObserver and release.
     */
    private class AdapterObserver extends DataSetObserver {
        @Override
        public void onInvalidated() {
        }

        @Override
        public void onChanged() {
            // Without an adapter, or before the window exists, there is nothing to rebuild.
            if (listAdapter == null || window == null) {
                return;
            }
            ViewGroup contentPanel = (ViewGroup) window.findViewById(R.id.filemanager_contentPanel);
            if (contentPanel == null) {
                return;
            }
            // In list mode the old ID_LIST view is removed and a freshly built one is added, so
            // the joined text reflects the adapter's new rows.
            if (contentMode == CONTENT_LIST) {
                View oldList = contentPanel.findViewById(ID_LIST);
                if (oldList != null) {
                    contentPanel.removeView(oldList);
                }
                contentPanel.addView(createListView(contentPanel));
                contentPanel.setVisibility(View.VISIBLE);
            } else if (contentMode == CONTENT_MESSAGE) {
                // In message mode the rows live in the content panel nested inside the scroll
                // view; that panel is emptied and refilled row by row.
                contentPanel = (ViewGroup) contentPanel.findViewById(R.id.filemanager_scrollView).findViewById(R.id.filemanager_contentPanel);
                if (contentPanel != null) {
                    contentPanel.removeAllViews();
                    addItems(contentPanel);
                }
            }
        }
    }

    /**
     * Reads layout ids and pixel dimensions once; the heights feed the layout listeners and the
     * getMaxHeight overrides.
     */
    public MessageDialog2(Context context, DialogInterface dialogInterface, Window window) {
        super(context, dialogInterface, window);
        itemSeparator = context.getResources().getString(R.string.message_dialog_paired_message_separator);
        TypedArray ta = context.obtainStyledAttributes(null, R.styleable.FileManagerMessageDialogTheme, R.attr.fileManagerMessageDialogTheme, 0);
        layoutRes = R.layout.file_manager_message_dialog;
        detailedLayoutRes = R.layout.file_manager_message_dialog_detailed_information;
        editorLayoutRes = R.layout.file_manager_message_dialog_editor;
        warningLayoutRes = R.layout.file_manager_message_dialog_warning;
        permissionLayoutRes = R.layout.file_manager_message_dialog_permission;
        highlightTitleLayoutRes = R.layout.file_manager_message_dialog_warning_item_highlight_title;
        highlightMessageLayoutRes = R.layout.file_manager_message_dialog_warning_item_highlight_message;
        groupItemLayoutRes = R.layout.file_manager_message_dialog_group_item;
        iconViewLayoutRes = R.layout.file_manager_message_dialog_warning_icon_view;
        dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.filemanager_action_dialog_width_zui);
        checkBoxDefaultHeight = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_check_box_height_zui);
        alertMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.filemanager_alert_dialog_max_height_zui);
        alertMaxHeightHorizontal = context.getResources().getDimensionPixelSize(R.dimen.filemanager_alert_dialog_max_height_zui_horizontal);
        centerMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.filemanager_center_dialog_max_height_zui);
        centerMaxHeightHorizontal = context.getResources().getDimensionPixelSize(R.dimen.center_dialog_max_height_zui_horizontal);
        dialogWidthAlt = context.getResources().getDimensionPixelSize(R.dimen.filemanager_action_dialog_width_zui);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_bar_divider_height);
        extraSpace = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_extra_space);
        checkBoxMinHeight = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_check_box_default_height_zui);
        editBackground = context.getResources().getDrawable(R.drawable.edit_text_zui);
        editErrorBackground = context.getResources().getDrawable(R.drawable.edit_text_error_bg_zui);
        buttonDividerLayoutRes = R.layout.file_manager_message_dialog_vertical_button_divider;
        ta.recycle();
    }

    /**
     * Uses the error background when editError is true and the normal one otherwise; it does
     * nothing before the editor is inflated.
     */
    private void updateEditBackground(boolean editError) {
        if (editTextView != null) {
            if (editError) {
                editTextView.setBackground(editErrorBackground);
            } else {
                editTextView.setBackground(editBackground);
            }
        }
    }

    /**
     * Needs both editorMessageView and editTextView. An empty message hides the line and restores
     * the normal background; a non-empty one shows it with the error background and schedules
     * HIDE_MESSAGE to clear it after 2000 ms.
     */
    private void updateMessageView() {
        editorMessageView.setText(message);
        if (message == null || message.length() <= 0) {
            editorMessageView.setVisibility(View.GONE);
            updateEditBackground(false);
            return;
        }
        editorMessageView.setVisibility(View.VISIBLE);
        updateEditBackground(true);
        editTextView.postDelayed(HIDE_MESSAGE, 2000);
    }

    private void updateLayoutFlags(boolean keyboard, boolean icon) {
    }

    /**
     * Inflates the editor layout without attaching it and fills it from the cached text, hint,
     * watcher and help text, so setters called earlier take effect here. Returns null when
     * editorLayoutRes is not positive.
     */
    private View createEditorView(ViewGroup group) {
        View contentView = null;
        if (editorLayoutRes > 0) {
            // Clears FLAG_ALT_FOCUSABLE_IM so the window's input-method behaviour follows its
            // focusable setting, which the edit field needs to use the soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            contentView = inflater.inflate(editorLayoutRes, group, false);
            editTextView = (EditText) contentView.findViewById(android.R.id.edit);
            helpTextView = (TextView) contentView.findViewById(android.R.id.hint);
            editorMessageView = (TextView) contentView.findViewById(android.R.id.message);
            emptyView = contentView.findViewById(android.R.id.empty);

            if (editText != null) {
                editTextView.setText(editText);
            }
            if (editHint != null) {
                editTextView.setHint(editHint);
            }
            if (editTextWatcher != null) {
                editTextView.addTextChangedListener(editTextWatcher);
            }

            if (helpText != null && helpText.length() > 0) {
                helpTextView.setText(helpText);
                helpTextView.setVisibility(View.VISIBLE);
            } else {
                helpTextView.setVisibility(View.GONE);
            }

            // The cached error message is applied last, after editTextView is set, because
            // updateMessageView posts on that view.
            updateMessageView();
        }
        return contentView;
    }

    /**
     * Inserts the icon panel at index 0 so it sits above any other children of parent. Without an
     * icon, the title takes over the icon view's padding and the icon is hidden; an empty title or
     * message line is hidden.
     */
    private void addIconView(ViewGroup parent) {
        View iconPanel = inflater.inflate(iconViewLayoutRes, parent, false);
        iconView = iconPanel.findViewById(R.id.filemanager_icon);
        iconTitleView = iconPanel.findViewById(R.id.filemanager_message);
        iconMessageView = iconPanel.findViewById(R.id.iconHint);
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        } else if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        } else {
            iconTitleView.setPadding(iconView.getPaddingLeft(), iconView.getPaddingTop(), iconView.getPaddingRight(), iconView.getPaddingBottom());
            iconView.setVisibility(View.GONE);
        }
        if (iconTitle != null && iconTitle.length() > 0) {
            iconTitleView.setText(iconTitle);
            iconTitleView.setVisibility(View.VISIBLE);
        } else {
            iconTitleView.setVisibility(View.GONE);
        }
        if (iconMessage != null && iconMessage.length() > 0) {
            iconMessageView.setText(iconMessage);
            iconMessageView.setVisibility(View.VISIBLE);
        } else {
            iconMessageView.setVisibility(View.GONE);
        }
        parent.addView(iconPanel, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the permission layout: one inflated group view per Group with its rows, then the
     * description text with its link spans.
     */
    private View createPermissionView(ViewGroup group) {
        View contentView = null;
        if (permissionLayoutRes > 0) {
            // A wide layout selects the _horizontal padding dimensions for dividers, rows and the
            // description.
            boolean isMultiWindow = isWideLayout();
            contentView = inflater.inflate(permissionLayoutRes, group, false);
            permissionView = contentView;
            LinearLayout parentPanel = contentView.findViewById(R.id.filemanager_contentPanel);
            TextView message = contentView.findViewById(R.id.filemanager_message);
            if (parentPanel != null && groups != null && groups.size() > 0) {
                LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                View groupView;
                for (int i = 0; i < groups.size(); i++) {
                    Group group0 = groups.get(i);
                    // Only the last row of the last group is flagged as last, so that row alone
                    // gets zero bottom padding.
                    boolean lastGroup = i == groups.size() - 1;
                    groupView = (LinearLayout) inflater.inflate(R.layout.file_manager_message_dialog_group, parentPanel, false);
                    if (groupView == null) continue;
                    TextView groupTitleView;
                    if (!TextUtils.isEmpty(group0.title)) {
                        groupTitleView = groupView.findViewById(R.id.groupTitle);
                        if (groupTitleView != null) {
                            groupTitleView.setText(group0.title);
                        }
                    }
                    if (group0.items != null && group0.items.size() > 0) {
                        LinearLayout itemsPanel = (LinearLayout) groupView.findViewById(R.id.filemanager_parentPanel);
                        if (itemsPanel != null) {
                            for (int j = 0; j < group0.items.size(); j++) {
                                addGroupItem(itemsPanel, linearLP, group0.items.get(j), isMultiWindow,
                                                lastGroup && j == group0.items.size() - 1);
                            }
                        }
                    }
                    View divider = groupView.findViewById(R.id.filemanager_divider);
                    if (divider != null) {
                        // Dividers separate groups, so the last group's divider is hidden and each
                        // other divider gets a bottom margin equal to the row padding.
                        if (lastGroup) {
                            divider.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) divider.getLayoutParams();
                            lp.bottomMargin = context.getResources()
                                    .getDimensionPixelSize(isMultiWindow
                                            ? R.dimen.message_dialog_paired_item_vertical_padding_horizontal
                                            : R.dimen.message_dialog_paired_item_vertical_padding);
                            divider.setLayoutParams(lp);
                            divider.setVisibility(View.VISIBLE);
                        }
                    }
                    parentPanel.addView(groupView, linearLP);
                }
            }
            if (message != null) {
                int paddingVertical = context.getResources()
                        .getDimensionPixelSize(isMultiWindow
                                ? R.dimen.message_dialog_permission_description_vertical_padding_horizontal
                                : R.dimen.message_dialog_permission_description_vertical_padding);
                // Each link is styled at its first occurrence in the text, and a link that is not
                // found gives start -1 and is skipped. Example: text "Allow access, see terms"
                // with link "terms" gives start 18 and end 23.
                if (description != null && description.links != null && description.links.length > 0) {
                    String text = String.valueOf(description.text);
                    SpannableString str = new SpannableString(text);
                    int color = context.getColor(R.color.message_dialog_description_clickable_text_color);
                    for (CharSequence clickable : description.links) {
                        int start = text.indexOf(String.valueOf(clickable));
                        int end = start + clickable.length();
                        if (start > -1 && start < str.length() && end <= str.length() && start < end) {
                            str.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            str.setSpan(new LinkSpan(description.text, clickable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            str.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // The spanned text replaces description.text, which the message view then
                    // shows.
                    description.text = str;
                }
                if (description != null) {
                    message.setText(description.text);
                    // LinkMovementMethod routes taps to the LinkSpan, and the transparent
                    // highlight colour removes the tint on press.
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                    message.setHighlightColor(Color.TRANSPARENT);
                    message.setPadding(message.getPaddingLeft(), paddingVertical, message.getPaddingRight(), paddingVertical);
                    message.setVisibility(View.VISIBLE);
                } else {
                    message.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((ScrollView) contentView.findViewById(R.id.filemanager_scrollView)).getLayoutParams();
                    lp.bottomMargin = paddingVertical;
                }
            }
        }
        return contentView;
    }

    /**
     * Builds the warning layout from the base messageText if present, otherwise from items or an
     * icon panel, plus an optional check box. Returns null when there is no text, no items, no
     * icon and no check box, and populateContent then hides the panel.
     */
    private View createMessageView(ViewGroup group) {
        View contentView = null;
        if (warningLayoutRes > 0) {
            boolean showMessageText = false;
            boolean showItemsList = false;
            boolean showIcon = false;
            contentView = inflater.inflate(warningLayoutRes, group, false);
            scrollView = (ScrollView) contentView.findViewById(R.id.filemanager_scrollView);
            TextView message = (TextView) contentView.findViewById(R.id.filemanager_message);
            messageView = message;
            if (messageText != null && messageText.length() > 0) {
                showMessageText = true;
                message.setText(messageText);
                applyMessage(message, messageText, messageLines);
                message.setVisibility(View.VISIBLE);
                applyMessageLayout(message);
            } else {
                message.setVisibility(View.GONE);
                // Without text, the message view is removed from the content panel and the rows or
                // the icon panel are added there instead.
                group = (ViewGroup) contentView.findViewById(R.id.filemanager_contentPanel);
                group.removeView(messageView);
                // Array items need both arrays non-empty, because addItems then reads itemMessages
                // at every index of items.
                if ((items != null && items.length > 0 && itemMessages != null && itemMessages.length > 0) ||
                        listAdapter != null) {
                    showItemsList = true;
                    addItems(group);
                } else if (iconDrawable != null || iconResId != 0) {
                    showItemsList = true;
                    showIcon = true;
                    addIconView(group);
                    updateLayoutFlags(false, false);
                }
            }

            // The check box view must exist in the layout; it is shown with the cached text, state
            // and listener only when the text is non-empty.
            checkBox = (CheckBox) contentView.findViewById(android.R.id.checkbox);
            if (checkBoxText != null && checkBoxText.length() > 0) {
                checkBox.setText(checkBoxText);
                checkBox.setChecked(checkBoxChecked);
                if (checkedChangeListener != null) {
                    checkBox.setOnCheckedChangeListener(checkedChangeListener);
                }
                checkBox.setVisibility(View.VISIBLE);
                if (showMessageText || showItemsList) {
                    updateLayoutFlags(true, false);
                } else {
                    editorFocusEnabled = false;
                    updateLayoutFlags(false, false);
                }
            } else {
                checkBox.setVisibility(View.GONE);
                if (!showIcon) {
                    updateLayoutFlags(true, true);
                }
            }

            // Without a check box the view is only shown when it has some content
            if ((checkBoxText == null || checkBoxText.length() == 0) && !showMessageText && !showItemsList) {
                contentView = null;
            }

            // With a check box below the scroll view, each layout pass recomputes how tall the
            // scroll area may be, so that the check box, title and buttons fit within the height
            // cap.
            if (contentView != null && scrollView != null && checkBoxText != null && checkBoxText.length() > 0) {
                ViewGroup buttonPanel = (ViewGroup) window.findViewById(R.id.filemanager_buttonPanel);
                ViewGroup.LayoutParams svLayoutParams = scrollView.getLayoutParams();
                contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (titleView != null) {
                            titleHeight = titleView.getMeasuredHeight();
                        } else {
                            titleHeight = 0;
                        }
                        if (buttonPanel != null) {
                            buttonPanelHeight = buttonPanel.getMeasuredHeight() + dividerHeight;
                        } else {
                            buttonPanelHeight = 0;
                        }
                        if (checkBox != null) {
                            checkBoxHeight = checkBox.getMeasuredHeight();
                            if (checkBoxHeight < checkBoxMinHeight) {
                                checkBoxHeight = checkBoxMinHeight;
                            }
                            ViewGroup.MarginLayoutParams cbLayoutParams = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
                            checkBoxHeight += (cbLayoutParams.topMargin + cbLayoutParams.bottomMargin);
                        }
                        // The budget is the smaller of the decor height and the cap, minus the
                        // check box, title, buttons and scroll view margins. Example: with cap
                        // 1000, decor 1200, check box 100, title 80, buttons 150 plus divider 2
                        // and margins 40, the budget is 1000-100-80-152-40 = 628.
                        int decorHeight = window.getDecorView().getMeasuredHeight();
                        int spaceAvailable = ((ViewGroup.MarginLayoutParams) svLayoutParams).topMargin
                                + ((ViewGroup.MarginLayoutParams) svLayoutParams).bottomMargin;
                        int alertHeight;
                        if (horizontal) {
                            alertHeight = alertMaxHeightHorizontal;
                        } else {
                            alertHeight = alertMaxHeight;
                        }
                        if (decorHeight > alertHeight) {
                            contentHeight = alertHeight - checkBoxHeight - titleHeight - buttonPanelHeight - spaceAvailable;
                        } else {
                            contentHeight = decorHeight - checkBoxHeight - titleHeight - buttonPanelHeight - spaceAvailable;
                        }
                        // The scroll view is shrunk only when its child is taller than the budget.
                        // A zero budget or an unchanged height skips the update, and the height is
                        // never grown back here.
                        if (contentHeight != 0 && svLayoutParams.height != contentHeight) {
                            if (scrollView.getChildAt(0).getHeight() > contentHeight) {
                                svLayoutParams.height = contentHeight;
                                scrollView.setLayoutParams(svLayoutParams);
                            }
                        }
                    }
                });
            }
        }
        return contentView;
    }

    /**
     * Shows the empty placeholder only while both the help text and the editor message are empty.
     */
    private void hideTextIfEmpty() {
        if (emptyView != null) {
            if ((helpText == null || helpText.length() == 0)
                    && (message == null || message.length() == 0)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates one group row with a title, a message and an optional icon and adds it to parent.
     * Horizontal layouts use the _horizontal padding dimension; vertical ones also add a bottom
     * margin under the title.
     */
    private void addGroupItem(ViewGroup parent, LinearLayout.LayoutParams linearLP, Group.Item item, boolean horizontal, boolean lastItem) {
        View view = inflater.inflate(groupItemLayoutRes, parent, false);
        TextView title = (TextView) view.findViewById(R.id.filemanger_alertTitle);
        title.setText(item.title);
        int paddingVertical;
        if (horizontal) {
            paddingVertical = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_paired_item_vertical_padding_horizontal);
        } else {
            paddingVertical = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_paired_item_vertical_padding);
            LinearLayout.LayoutParams titleLP = (LinearLayout.LayoutParams) title.getLayoutParams();
            titleLP.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_group_item_title_bottom_padding);
        }
        TextView message = (TextView) view.findViewById(R.id.filemanager_message);
        message.setText(item.message);

        ImageView icon = (ImageView) view.findViewById(R.id.filemanager_icon);
        if (item.icon != null) {
            // The drawable is drawn into an ARGB_8888 bitmap of its intrinsic size;
            // Bitmap.createBitmap throws for a zero or negative size, so icons need a positive
            // intrinsic width and height.
            Bitmap icon0 = Bitmap.createBitmap(item.icon.getIntrinsicWidth(), item.icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon0);
            item.icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            item.icon.draw(canvas);
            icon.setImageBitmap(icon0);
            icon.setVisibility(View.VISIBLE);
            // Detaches the bitmap from the canvas once drawing is done.
            canvas.setBitmap(null);
        } else {
            icon.setVisibility(View.GONE);
        }
        // The last row drops its bottom padding so the group ends flush.
        if (lastItem) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), 0);
        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingVertical);
        }
        parent.addView(view, linearLP);
    }

    /**
     * Inflates a warning row and inserts it at position i, so the rows keep their order at the
     * front of parent. The last row (i == size - 1) has all of its padding set to zero.
     */
    private void addWarningItem(ViewGroup parent, int layoutRes, LinearLayout.LayoutParams linearLP, CharSequence title, CharSequence msg, int i, int size) {
        View view = inflater.inflate(layoutRes, parent, false);
        TextView titleView = (TextView) view.findViewById(R.id.filemanger_alertTitle);
        titleView.setText(title);
        TextView messageView = (TextView) view.findViewById(R.id.filemanager_message);
        messageView.setText(msg);
        if (i == size - 1) {
            view.setPadding(0, 0, 0, 0);
        }
        parent.addView(view, i, linearLP);
    }

    /**
     * Clickable span over a description link. It keeps the paint's colour and turns off the
     * underline that ClickableSpan draws by default, leaving the styling to the UnderlineSpan and
     * ForegroundColorSpan set beside it.
     */
    public class LinkSpan extends ClickableSpan {
        private CharSequence text;
        private CharSequence link;

        public LinkSpan(CharSequence text, CharSequence link) {
            this.text = text;
            this.link = link;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Fits the window to its content on each content layout. The window height is pinned to the
     * cap when the decor view grows past it, and set back to WRAP_CONTENT when the content is
     * shorter than the space left for it.
     */
    private void updateWindowHeight(View buttonPanel, final WindowManager.LayoutParams dialogLayoutParams, View view, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (titleView != null) {
            titleHeight = titleView.getMeasuredHeight();
        }
        if (buttonPanel != null) {
            buttonPanelHeight = buttonPanel.getMeasuredHeight();
        }
        int maxHeight;
        if (horizontal) {
            maxHeight = alertMaxHeightHorizontal;
        } else {
            maxHeight = alertMaxHeight;
        }
        // Example: cap 1000, extraSpace 40, title 80, visible buttons 150 and divider 2 leave
        // 1000-40-80-152 = 728 for the content.
        availableHeight = maxHeight - extraSpace - (titleView != null ? titleHeight : 0)
                - (buttonsVisible != 0 ? dividerHeight + buttonPanelHeight : 0);
        if (window.getDecorView().getHeight() > maxHeight) {
            dialogLayoutParams.height = maxHeight;
            window.setAttributes(dialogLayoutParams);
        } else if (contentView.getMeasuredHeight() < availableHeight) {
            dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(dialogLayoutParams);
        }
    }

    /**
     * Returns early unless the value changes, meaning null replacing non-null, or a non-null value
     * not equal to the old one. Setting the same text twice, or null twice, is a no-op.
     */
    public void setMessage(CharSequence message) {
        if (!((message == null && this.message != null) || message != null && !message.equals(this.message))) {
            return;
        }
        this.message = message;
        if (editorMessageView != null) {
            updateMessageView();
        }
        hideTextIfEmpty();
    }

    public void setEditHint(CharSequence editHint) {
        // Same change guard as setMessage; the hint is applied live once the edit field exists.
        if (!((editHint == null && this.editHint != null) || editHint != null && !editHint.equals(this.editHint))) {
            return;
        }
        this.editHint = editHint;
        if (editTextView != null) {
            editTextView.setHint(editHint);
        }
    }

    /**
     * Same change guard; updates the live help line, then the empty placeholder.
     */
    public void setHelpText(CharSequence helpText) {
        if (!((helpText == null && this.helpText != null) || helpText != null && !helpText.equals(this.helpText))) {
            return;
        }
        this.helpText = helpText;
        if (helpTextView != null) {
            helpTextView.setText(this.helpText);
            if (this.helpText != null && this.helpText.length() > 0) {
                helpTextView.setVisibility(View.VISIBLE);
            } else {
                helpTextView.setVisibility(View.GONE);
            }
        }
        hideTextIfEmpty();
    }

    /**
     * Same change guard; setText on the live field also notifies any attached TextWatcher.
     */
    public void setEditText(CharSequence editText) {
        if (!((editText == null && this.editText != null) || editText != null && !editText.equals(this.editText))) {
            return;
        }
        this.editText = editText;
        if (editTextView != null) {
            editTextView.setText(this.editText);
        }
    }

    /**
     * Compares by reference; a new watcher is added to the live field when one exists.
     */
    public void setEditTextWatcher(TextWatcher editTextWatcher) {
        if (this.editTextWatcher == editTextWatcher)
            return;
        this.editTextWatcher = editTextWatcher;
        if (this.editTextView != null) {
            this.editTextView.addTextChangedListener(editTextWatcher);
        }
    }

    /**
     * Read only by createPermissionView, so groups must be set before populateContent.
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    /**
     * Clearing the drawable makes the resource the icon source; resId 0 hides the live icon view.
     */
    public void setIconResource(int resId) {
        this.iconDrawable = null;
        this.iconResId = resId;
        if (iconView != null) {
            if (resId != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(resId);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps any iconMessage set earlier. The live text views are present whenever iconView is,
     * because addIconView sets all three together.
     */
    public void setIconDrawable(Drawable drawable, CharSequence title) {
        this.iconDrawable = drawable;
        this.iconResId = 0;
        this.iconTitle = title;
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
            if (iconTitle != null && iconTitle.length() > 0) {
                iconTitleView.setText(iconTitle);
                iconTitleView.setVisibility(View.VISIBLE);
            } else {
                iconTitleView.setVisibility(View.GONE);
            }
            if (iconMessage != null && iconMessage.length() > 0) {
                iconMessageView.setText(iconMessage);
                iconMessageView.setVisibility(View.VISIBLE);
            } else {
                iconMessageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like setIconDrawable, but also replaces the icon message line.
     */
    public void setIconDrawableWithText(Drawable drawable, CharSequence title, CharSequence message) {
        this.iconDrawable = drawable;
        this.iconResId = 0;
        this.iconTitle = title;
        this.iconMessage = message;
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
            if (iconTitle != null && iconTitle.length() > 0) {
                iconTitleView.setText(iconTitle);
                iconTitleView.setVisibility(View.VISIBLE);
            } else {
                iconTitleView.setVisibility(View.GONE);
            }
            if (iconMessage != null && iconMessage.length() > 0) {
                iconMessageView.setText(iconMessage);
                iconMessageView.setVisibility(View.VISIBLE);
            } else {
                iconMessageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both height listeners read this at layout time, so a change after creation takes effect on
     * the next layout pass.
     */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Adapter and mode are cached only; they take effect at the next view build, and
     * AdapterObserver picks up later changes to the adapter's data.
     */
    public void setListAdapter(PairedItemListAdapter adapter, int mode) {
        listAdapter = adapter;
        itemsMode = mode;
    }

    /**
     * Cached only, like setListAdapter; the arrays are read when the list or warning rows are
     * built.
     */
    public void setItems(CharSequence[] items, CharSequence[] itemMessages, int mode) {
        this.items = items;
        this.itemMessages = itemMessages;
        itemsMode = mode;
    }

    public void setContentMode(int mode) {
        contentMode = mode;
    }

    /**
     * Runs the base population, then builds the view for contentMode. A built view replaces all
     * children of parent; if none is built and there is no custom view, the panel is hidden.
     */
    @Override
    public void populateContent(ViewGroup parent) {
        super.populateContent(parent);

        // Finds the placeholder inside the parent panel; both branches below leave it hidden.
        View hintView = window.findViewById(R.id.filemanager_parentPanel).findViewById(android.R.id.empty);
        View contentView = null;
        switch (contentMode) {
            case CONTENT_LIST:
                contentView = createListView(parent);
                break;
            case CONTENT_EDIT:
                contentView = createEditorView(parent);
                break;
            case CONTENT_MESSAGE:
                contentView = createMessageView(parent);
                break;
            case CONTENT_PERMISSION:
                contentView = createPermissionView(parent);
                break;
        }

        boolean hiddenView = false;
        if (contentView != null) {
            parent.removeAllViews();
            parent.addView(contentView);
            parent.setVisibility(View.VISIBLE);
        } else if (customView == null) {
            parent.setVisibility(View.GONE);
            hiddenView = !TextUtils.isEmpty(title);
        }

        if (hiddenView && editorFocusEnabled) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupWindowLayout(ViewGroup contentPanel) {
        super.setupWindowLayout(contentPanel);

        // Adds the window height listener only when a content view exists and there is no base
        // message text.
        if (contentView != null && messageText == null) {
            View buttonPanel = window.findViewById(R.id.filemanager_parentPanel).findViewById(R.id.filemanager_buttonPanel);
            // The window attributes are read once; the same object is changed and reapplied on
            // every layout pass.
            final WindowManager.LayoutParams attrs = window.getAttributes();
            contentView.addOnLayoutChangeListener((view, left, top, right, bottom,
                                                   oldLeft, oldTop, oldRight, oldBottom) ->
                    updateWindowHeight(buttonPanel, attrs, view, left, top, right, bottom, oldLeft,
                            oldTop, oldRight, oldBottom));
        }
    }

    /**
     * Center layouts use the center caps instead of the base ones.
     */
    @Override
    public int getMaxHeight() {
        return centerLayout ? centerMaxHeight : super.getMaxHeight();
    }

    @Override
    public int getMaxHeightHorizontal() {
        return centerLayout ? centerMaxHeightHorizontal : super.getMaxHeightHorizontal();
    }

    /**
     * Joins every item into one text block, one item per line, as title, separator, space,
     * message. Example with separator ':', items {Size, Date} and messages {4 KB, Today}: "Size: 4
     * KB\nDate: Today". The view gets ID_LIST so AdapterObserver can replace it; returns null when
     * there are no items or no layout.
     */
    public View createListView(ViewGroup group) {
        View contentView = null;

        boolean hasItems = items != null && items.length > 0;
        boolean hasItemMessages = itemMessages != null && itemMessages.length > 0;

        if ((hasItems || hasItemMessages || listAdapter != null) && detailedLayoutRes > 0) {
            contentView = inflater.inflate(detailedLayoutRes, group, false);
            TextView message = (TextView) contentView.findViewById(R.id.filemanager_message);
            StringBuilder sb = new StringBuilder();
            if (listAdapter != null) {
                int count = listAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    sb.append(listAdapter.getItemTitle(i));
                    // Adapter rows with a null message show the title alone.
                    if (listAdapter.getItemMessage(i) != null) {
                        sb.append(itemSeparator).append(" ").append(listAdapter.getItemMessage(i));
                    }
                    if (i != count - 1) {
                        sb.append("\n");
                    }
                }
            } else {
                if (hasItems) {
                    for (int i = 0; i < items.length; i++) {
                        sb.append(items[i]);
                        // When both arrays are given, itemMessages must be at least as long as
                        // items.
                        if (hasItemMessages) {
                            sb.append(itemSeparator).append(" ").append(itemMessages[i]);
                        }
                        if (i != items.length - 1) {
                            sb.append("\n");
                        }
                    }
                } else {
                    // With messages only, each line holds just the message.
                    for (int i = 0; i < itemMessages.length; i++) {
                        sb.append(itemMessages[i]);
                        if (i != itemMessages.length - 1) {
                            sb.append("\n");
                        }
                    }
                }
            }
            message.setText(sb.toString());
            contentView.setId(ID_LIST);
        }

        return contentView;
    }

    /**
     * Picks the row layout from itemsMode and adds one warning row per adapter row or array item;
     * other modes add nothing. The adapter takes precedence, and the array path needs items to be
     * non-null.
     */
    public void addItems(ViewGroup group) {
        int layoutRes = -1;
        if (itemsMode == ITEMS_HIGHLIGHT_TITLE) {
            layoutRes = highlightTitleLayoutRes;
        } else if (itemsMode == ITEMS_HIGHLIGHT_MESSAGE) {
            layoutRes = highlightMessageLayoutRes;
        }

        if (layoutRes > 0) {
            LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int length;
            if (listAdapter != null) {
                length = listAdapter.getCount();
                for (int i = 0; i < length; i++) {
                    addWarningItem(group, layoutRes, linearLP, listAdapter.getItemTitle(i), listAdapter.getItemMessage(i), i, length);
                }
            } else {
                length = items.length;
                for (int i = 0; i < length; i++) {
                    addWarningItem(group, layoutRes, linearLP, items[i], itemMessages[i], i, length);
                }
            }
        }
    }

    /**
     * Returns true when negative button text is set. In that case it also sends BUTTON_NEGATIVE
     * with the negative listener to the handler, when both exist.
     */
    public boolean hasMessage() {
        if (!TextUtils.isEmpty(negativeText)) {
            if (negativeListener != null && handler != null) {
                handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, negativeListener).sendToTarget();
            }
            return true;
        }
        return false;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    /**
     * Same reference check as setEditTextWatcher; the listener is applied live once the check box
     * exists.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (checkedChangeListener == listener) {
            return;
        }
        checkedChangeListener = listener;
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(listener);
        }
    }

    public int getDialogWidthAlt() {
        return dialogWidthAlt;
    }

    /**
     * Drops a pending HIDE_MESSAGE and detaches the adapter observer, so neither callback reaches
     * the dialog afterwards.
     */
    public void release() {
        if (editTextView != null) {
            editTextView.removeCallbacks(HIDE_MESSAGE);
        }
        if (listAdapter != null && adapterObserver != null) {
            listAdapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
    }

    /**
     * Registers at most one observer; after release a new one can be registered.
     */
    public void registerObserver() {
        if (listAdapter != null && adapterObserver == null) {
            adapterObserver = new AdapterObserver();
            listAdapter.registerDataSetObserver(adapterObserver);
        }
    }

    /**
     * The checked state is stored only with non-empty text, so setCheckBox(null, true) leaves the
     * cached state unchanged and hides the live box.
     */
    public void setCheckBox(CharSequence checkBoxText, boolean checked) {
        this.checkBoxText = checkBoxText;
        if (checkBoxText != null && checkBoxText.length() > 0) {
            if (checkBoxChecked != checked) {
                checkBoxChecked = checked;
            }
            if (checkBox != null) {
                checkBox.setText(checkBoxText);
                if (checkBox.isChecked() != checkBoxChecked) {
                    checkBox.setChecked(checkBoxChecked);
                }
                checkBox.setVisibility(View.VISIBLE);
                updateLayoutFlags(true, false);
            }
        } else if (checkBox != null) {
            checkBox.setVisibility(View.GONE);
            updateLayoutFlags(true, true);
        }
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * Turning center layout on also replaces alertMaxHeight, the cap used by both layout
     * listeners; turning it off does not restore the old value.
     */
    public void setCenterLayout(boolean centerLayout) {
        this.centerLayout = centerLayout;
        if (centerLayout) {
            alertMaxHeight = centerMaxHeight;
        }
    }
}
