package com.syteza.filemanager.DialogUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.syteza.filemanager.utils.R;
import com.syteza.internal.app.DialogController;

/**
 * The dialog controller of the file manager's own dialogs: the shared DialogController on
 * file_manager_message_dialog, whose views carry the filemanager_* ids.
 */
public class FileManagerDialogController extends DialogController {

    private static final int[] IDS = {R.id.parentPanel, R.id.topPanel, R.id.buttonPanel,
            R.id.contentPanel, R.id.customPanel, R.id.custom, R.id.scrollView, R.id.message,
            R.id.title_template, R.id.icon, R.id.titleDivider, R.id.alertTitle, R.id.divider,
            R.id.button_divider};
    private static final int[] FILE_MANAGER_IDS = {R.id.filemanager_parentPanel,
            R.id.filemanager_topPanel, R.id.filemanager_buttonPanel, R.id.filemanager_contentPanel,
            R.id.filemanager_customPanel, R.id.filemanager_custom, R.id.filemanager_scrollView,
            R.id.filemanager_message, R.id.filemanager_title_template, R.id.filemanager_icon,
            R.id.filemanager_titleDivider, R.id.filemanger_alertTitle, R.id.filemanager_divider,
            R.id.filemanager_button_divider};

    public FileManagerDialogController(Context context, DialogInterface di, Window window) {
        super(context, di, window);
        mLayout = R.layout.file_manager_message_dialog;
    }

    @Override
    protected int viewId(int id) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == id) {
                return FILE_MANAGER_IDS[i];
            }
        }
        return id;
    }
}
