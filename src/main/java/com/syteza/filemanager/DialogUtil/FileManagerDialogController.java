package com.syteza.filemanager.DialogUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.syteza.internal.app.DialogController;

/**
 * The dialog controller of the file manager's own dialogs: the shared DialogController, under the
 * name that FileManagerBaseDialog and FileManagerMessageController use.
 */
public class FileManagerDialogController extends DialogController {

    public FileManagerDialogController(Context context, DialogInterface di, Window window) {
        super(context, di, window);
    }
}
