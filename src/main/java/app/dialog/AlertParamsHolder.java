package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.filemanager.utils.R;

import java.lang.ref.WeakReference;

/**
 * Controller of an alert dialog's window: keeps the title, message, buttons, single-choice items and
 * custom view, inflates layoutRes into the window and wires the buttons. Subclasses fill the content
 * panel (populateContent) and size the window (setupWindowLayout).
 */
public class AlertParamsHolder {
    private static final int MSG_DISMISS_DIALOG = 1;

    protected final Context context;
    protected final DialogInterface dialogInterface;
    protected final Window window;
    protected final LayoutInflater inflater;
    protected Handler handler;

    protected int layoutRes;
    protected int buttonDividerLayoutRes;

    protected CharSequence title;
    protected TextView titleView;
    protected CharSequence messageText;
    protected TextView messageView;
    protected int messageLines = 9;
    protected View customView;
    protected int viewSpacing;
    // The content panel, once the window content is installed
    protected View contentView;
    protected ListView listView;

    protected CharSequence positiveText;
    protected CharSequence negativeText;
    protected CharSequence neutralText;
    protected DialogInterface.OnClickListener positiveListener;
    protected DialogInterface.OnClickListener negativeListener;
    protected DialogInterface.OnClickListener neutralListener;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    // How many buttons are shown
    protected int buttonsVisible;

    private CharSequence[] singleChoiceItems;
    private DialogInterface.OnClickListener singleChoiceListener;
    private int checkedItem = -1;
    private boolean hasSingleChoice;

    private boolean cancelableOnOrientation = true;
    private final int maxHeight;
    private final int maxHeightHorizontal;

    /**
     * A click sends the button's listener through the handler, then asks it to dismiss the dialog.
     */
    private final View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == positiveButton && positiveListener != null) {
                handler.obtainMessage(DialogInterface.BUTTON_POSITIVE, positiveListener).sendToTarget();
            } else if (v == negativeButton && negativeListener != null) {
                handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, negativeListener).sendToTarget();
            } else if (v == neutralButton && neutralListener != null) {
                handler.obtainMessage(DialogInterface.BUTTON_NEUTRAL, neutralListener).sendToTarget();
            }
            if (autoDismiss) {
                handler.obtainMessage(MSG_DISMISS_DIALOG, dialogInterface).sendToTarget();
            }
        }
    };

    private boolean autoDismiss = true;

    /**
     * @param autoDismiss false keeps the dialog open after a button click; the listener dismisses it
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    private static final class ButtonHandler extends Handler {
        private final WeakReference<DialogInterface> dialog;

        ButtonHandler(DialogInterface dialog) {
            super(Looper.getMainLooper());
            this.dialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialog.get(), msg.what);
                    break;
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    public AlertParamsHolder(Context context, DialogInterface dialogInterface, Window window) {
        this.context = context;
        this.dialogInterface = dialogInterface;
        this.window = window;
        this.inflater = LayoutInflater.from(context);
        this.handler = new ButtonHandler(dialogInterface);
        this.maxHeight = context.getResources().getDimensionPixelSize(R.dimen.filemanager_alert_dialog_max_height_zui);
        this.maxHeightHorizontal = context.getResources().getDimensionPixelSize(R.dimen.filemanager_alert_dialog_max_height_zui_horizontal);
    }

    /**
     * Values collected by a builder before the dialog exists; apply copies them onto the holder.
     */
    public static class AlertParams {
        public final Context context;
        public Context dialogContext;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        public CharSequence title;
        public View customView;
        public int viewSpacing;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener neutralListener;
        public CharSequence[] singleChoiceItems;
        public DialogInterface.OnClickListener singleChoiceListener;
        public int checkedItem = -1;
        public boolean hasSingleChoice;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(AlertParamsHolder holder) {
            if (title != null) {
                holder.setTitle(title);
            }
            if (positiveText != null) {
                holder.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                holder.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                holder.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            if (hasSingleChoice) {
                holder.setSingleChoiceItems(singleChoiceItems, checkedItem, singleChoiceListener);
            }
            if (customView != null) {
                holder.setView(customView, viewSpacing);
            }
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setView(View view, int spacing) {
        this.customView = view;
        this.viewSpacing = spacing;
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveText = text;
                positiveListener = listener;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeText = text;
                negativeListener = listener;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralText = text;
                neutralListener = listener;
                break;
        }
    }

    public void setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        this.singleChoiceItems = items;
        this.checkedItem = checkedItem;
        this.singleChoiceListener = listener;
        this.hasSingleChoice = true;
    }

    public Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            default:
                return null;
        }
    }

    public ListView getListView() {
        return listView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setCancelableOnOrientation(boolean cancelable) {
        this.cancelableOnOrientation = cancelable;
    }

    public boolean isCancelableOnOrientation() {
        return cancelableOnOrientation;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxHeightHorizontal() {
        return maxHeightHorizontal;
    }

    /**
     * True when the screen is landscape: the wide variants of paddings and heights apply.
     */
    public boolean isWideLayout() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Sets the window's layout and fills its panels: title, content (populateContent), the custom
     * view or single-choice list, then the buttons.
     */
    public void installContent() {
        window.setContentView(layoutRes);
        View parentPanel = window.findViewById(R.id.filemanager_parentPanel);
        ViewGroup topPanel = parentPanel.findViewById(R.id.filemanager_topPanel);
        ViewGroup contentPanel = parentPanel.findViewById(R.id.filemanager_contentPanel);
        ViewGroup customPanel = parentPanel.findViewById(R.id.filemanager_customPanel);
        ViewGroup buttonPanel = parentPanel.findViewById(R.id.filemanager_buttonPanel);
        contentView = contentPanel;

        setupTitle(topPanel);
        populateContent(contentPanel);
        setupCustom(customPanel);
        setupButtons(buttonPanel);
        setupWindowLayout(contentPanel);
    }

    private void setupTitle(ViewGroup topPanel) {
        if (topPanel == null) {
            return;
        }
        titleView = topPanel.findViewById(R.id.filemanger_alertTitle);
        if (TextUtils.isEmpty(title)) {
            topPanel.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            topPanel.setVisibility(View.VISIBLE);
        }
    }

    private void setupCustom(ViewGroup customPanel) {
        if (customPanel == null) {
            return;
        }
        View content = customView;
        if (content == null && hasSingleChoice && singleChoiceItems != null) {
            listView = new ListView(context);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, singleChoiceItems));
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (singleChoiceListener != null) {
                    singleChoiceListener.onClick(dialogInterface, position);
                }
            });
            content = listView;
        }
        if (content == null) {
            customPanel.setVisibility(View.GONE);
            return;
        }
        ViewGroup custom = customPanel.findViewById(R.id.filemanager_custom);
        if (custom == null) {
            custom = customPanel;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        custom.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        custom.setPadding(viewSpacing, viewSpacing, viewSpacing, viewSpacing);
        customPanel.setVisibility(View.VISIBLE);
    }

    private void setupButtons(ViewGroup buttonPanel) {
        if (buttonPanel == null) {
            return;
        }
        positiveButton = setupButton(buttonPanel, android.R.id.button1, positiveText);
        negativeButton = setupButton(buttonPanel, android.R.id.button2, negativeText);
        neutralButton = setupButton(buttonPanel, android.R.id.button3, neutralText);
        int count = (TextUtils.isEmpty(positiveText) ? 0 : 1) + (TextUtils.isEmpty(negativeText) ? 0 : 1)
                + (TextUtils.isEmpty(neutralText) ? 0 : 1);
        buttonsVisible = count;
        if (count == 0) {
            buttonPanel.setVisibility(View.GONE);
        }
        // The divider between two buttons is shown only when there are at least two.
        View divider = buttonPanel.findViewById(R.id.filemanager_button_divider);
        if (divider != null) {
            divider.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        }
    }

    private Button setupButton(ViewGroup buttonPanel, int id, CharSequence text) {
        Button button = buttonPanel.findViewById(id);
        if (button == null) {
            return null;
        }
        button.setOnClickListener(buttonClick);
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
        }
        return button;
    }

    /**
     * Fills the content panel; the base shows nothing of its own there.
     */
    public void populateContent(ViewGroup parent) {
    }

    /**
     * Called once the panels are filled; the base keeps the window's own size.
     */
    public void setupWindowLayout(ViewGroup contentPanel) {
    }

    /**
     * Once laid out, a message of one line is centered and a longer one starts at the text start;
     * more than maxLines lines scroll inside the view.
     */
    protected void applyMessage(TextView view, CharSequence text, int maxLines) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (view.getLineCount() > 1) {
                    view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    view.setGravity(Gravity.CENTER);
                }
                if (view.getLineCount() > maxLines) {
                    view.setMaxLines(maxLines);
                    view.setVerticalScrollBarEnabled(true);
                    view.setMovementMethod(android.text.method.ScrollingMovementMethod.getInstance());
                }
            }
        });
    }

    /**
     * Without a title the message takes the top padding that the title would have had.
     */
    protected void applyMessageLayout(TextView view) {
        if (TextUtils.isEmpty(title)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingBottom(), view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
