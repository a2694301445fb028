package zui.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog (spinner or horizontal bar, see setProgressStyle) that also takes its message
 * as a string resource.
 */
public class ProgressDialogX extends ProgressDialog {

    public ProgressDialogX(Context context) {
        super(context);
    }

    public ProgressDialogX(Context context, int theme) {
        super(context, theme);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }
}
