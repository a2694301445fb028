/*
 * Shows one modal dialog for a cloud-file operation chosen by an integer operation code, and
 * reports the user's choice or the operation's outcome back to the host. The factory methods pack
 * the code, files, extra text and title into the arguments. onCreate unpacks them and subscribes
 * to the activity-wide CloudViewModel result LiveData. onCreateDialog then builds a confirmation,
 * name-input, progress, details or message dialog for that code, and onStart launches the matching
 * view-model operation once for the progress codes. Button choices leave through sendResult as a
 * fragment result, and view-model outcomes go to the parent fragment's listener through
 * dispatchResult.
 */
package com.syteza.filemanager.cloud.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;

import app.dialog.CompatDialog;
import app.dialog.DialogBuilderProxy;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.ImagePre.ImagePreFragment;
import com.syteza.filemanager.cloud.GridImageListFragment;
import com.syteza.filemanager.cloud.SearchFragment;
import com.syteza.filemanager.cloud.model.CloudViewModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.EmojiUtils;
import com.syteza.filemanager.utils.EventBusTag;
import com.syteza.filemanager.utils.LiveDataKt;
import com.syteza.filemanager.utils.TaskCallback;
import com.syteza.filemanager.utils.TextClickSpanUtil;
import com.syteza.filemanager.utils.ToastUtil;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.filemanager.AppGlobals;

import app.files.FileUtils;

import java.util.ArrayList;
import java.util.Collection;

import zui.app.ActionDialog;
import zui.app.MessageDialog;
import zui.app.ProgressDialogX;
import zui.platform.R;

public class LcgFileOperationDialogFragment extends DialogFragment {
    /**
     * Byte cap for typed names, enforced by MaxBytesFilter; the name check also refuses a trimmed
     * name whose byte length equals this value.
     */
    private final int MAX_FILENAME_BYTES = 255;

    /**
     * Read from the arguments in onCreate; onCreateDialog builds dialogs for 10, 11, 14 to 19, 21
     * to 23 and 26, and throws for any other value.
     */
    private int operationType;
    /**
     * Comes from "file_paths" and stays null when built by newSingleInstance; for codes 15 and 16
     * index 0 is replaced by a copy carrying the typed name, and it is sent back whole in
     * sendResult.
     */
    private ArrayList<LcgFile> files;
    /**
     * Only newSingleInstance sets it; the details dialog (18) and the view-model calls for 21 to
     * 23 read it.
     */
    private LcgFile fileInfo;
    /**
     * Its meaning depends on the code: the message for 10, the prompt tip for 15/16 (which also
     * turns on the same-name check), and a colon-separated title, message and button text for 26.
     */
    private String extraData;
    private String title;
    /**
     * Set through setPrivate before the dialog is shown, saved in onSaveInstanceState and restored
     * in onCreate, then passed to the view-model calls and the result bundle.
     */
    private boolean isPrivate = false;
    private CloudViewModel viewModel;
    private boolean fromSavedState;

    /**
     * A null token means the view is not attached, so there is no keyboard to hide;
     * HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly on screen.
     */
    private void hideSoftInput(IBinder imeToken) {
        if (imeToken == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.hideSoftInputFromWindow(imeToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Button handlers only choose the result code; every one of them goes through sendResult, so
     * each result bundle has the same shape whichever button was pressed.
     */
    private void onActionPositive(DialogInterface di, int id) {
        sendResult(Activity.RESULT_OK);
    }

    private void onActionNegative(DialogInterface dialog, int which) {
        sendResult(Activity.RESULT_CANCELED);
    }

    private void onExtraNeutral(DialogInterface di, int id) {
        sendResult(Activity.RESULT_CANCELED);
    }

    private void onExtraPositive(DialogInterface di, int id) {
        sendResult(Activity.RESULT_OK);
    }


    /**
     * Returning true consumes the key: Back is swallowed for the paste progress (14) and the
     * extension-change prompt (17) so they cannot be backed out of, and Menu is swallowed for
     * every dialog. Other keys return false and keep their default handling.
     */
    private boolean onDialogKey(DialogInterface di, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (operationType == 14 ||
                    operationType == 17) {
                handled = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            handled = true;
        }
        return handled;
    }

    private void onTitledPositive(DialogInterface di, int id) {
        sendResult(Activity.RESULT_OK);
    }

    private void onTitledNegative(DialogInterface di, int id) {
        sendResult(Activity.RESULT_CANCELED);
    }


    private void onRetryPositive(DialogInterface di, int id) {
        sendResult(Activity.RESULT_OK);
    }

    private void onRetryNegative(DialogInterface di, int id) {
        sendResult(Activity.RESULT_CANCELED);
    }

    /**
     * The keyboard is hidden through the name field's window token before the result goes out, so
     * the keyboard opened from onResume does not stay up once the dialog closes.
     */
    private void onRenameNegative(DialogInterface di, int id) {
        hideSoftInput(((Dialog) di).findViewById(R.id.editText).getWindowToken());
        sendResult(Activity.RESULT_CANCELED);
    }

    private void onRenamePositive(DialogInterface di, int id) {
        hideSoftInput(((Dialog) di).findViewById(R.id.editText).getWindowToken());
        sendResult(Activity.RESULT_OK);
    }

    private void onDetailsPositive(DialogInterface di, int id) {
        sendResult(Activity.RESULT_OK);
    }

    /**
     * The notice dialog (19) closes through this handler without sending any fragment result.
     */
    private static void onNoOp(DialogInterface di, int id) {
    }


    /**
     * Runs from a delayed post, when the dialog or activity may already be gone; any exception,
     * including a null dereference, is printed and ignored.
     */
    private void showSoftInput2() {
        try {
            EditText editText = getDialog().findViewById(R.id.editText);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the file under "file_info" only, so files stays null; the name-input codes 15/16 and
     * delete (11) need a batch factory instead.
     */
    public static LcgFileOperationDialogFragment newSingleInstance(
            int operationType, LcgFile fileInfo) {
        LcgFileOperationDialogFragment dialog = new LcgFileOperationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("operation_type", operationType);
        args.putParcelable("file_info", fileInfo);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * No title is stored, so code 10 built from here uses the plain ActionDialog form.
     */
    public static LcgFileOperationDialogFragment newBatchInstance(int operationType,
                                                                  ArrayList<LcgFile> files,
                                                                  String extraData) {
        LcgFileOperationDialogFragment dialog = new LcgFileOperationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("operation_type", operationType);
        args.putParcelableArrayList("file_paths", files);
        args.putString("extra_data", extraData);
        dialog.setArguments(args);
        return dialog;
    }


    /**
     * A non-empty title switches code 10 to the titled, centred form.
     */
    public static LcgFileOperationDialogFragment newTitledBatchInstance(
            int operationType, ArrayList<LcgFile> files, String title, String extraData) {
        LcgFileOperationDialogFragment dialog = new LcgFileOperationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("operation_type", operationType);
        args.putParcelableArrayList("file_paths", files);
        args.putString("extra_data", extraData);
        args.putString("title", title);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Dismisses first, then reports only if the parent fragment implements the listener; otherwise
     * the outcome is dropped. On success it asks for a refresh, and for a rename (23) with files,
     * coming from the search, image-preview or grid parent, it also posts a refresh event before
     * onOperationCompleted. On failure the message goes to onOperationRequested.
     */
    private void dispatchResult(int op, Collection<LcgFile> files, Boolean result, String msg) {
        dismiss();
        Fragment parentInterface = getParentFragment();
        if (parentInterface instanceof CloudFileOperations.FileOperationListener) {
            if (result) {
                CloudFileOperations.Companion.requestRefresh();
                if((parentInterface instanceof SearchFragment
                        || parentInterface instanceof ImagePreFragment
                        || parentInterface instanceof GridImageListFragment)
                        && op == 23
                        && files != null
                        && files.size() > 0){
                    org.greenrobot.eventbus.EventBus.getDefault().post(EventBusTag.create("rename_complete_refresh_data_cloud", files));
                }
                ((CloudFileOperations.FileOperationListener) parentInterface).onOperationCompleted(op, files, true);
            } else {
                ((CloudFileOperations.FileOperationListener) parentInterface).onOperationRequested(op,
                        files, msg, false);
            }
        }
    }

    /**
     * Uses the op code and files carried by the entry, not this fragment's own operationType and
     * files; after dispatching it resets the shared LiveData and subscribes again with this
     * fragment as owner.
     */
    private void onViewModelUpdate(CloudViewModel.OpEntry opEntry) {
        dispatchResult(opEntry.getOp(), opEntry.getExtra(),
                       opEntry.getResult().isSuccess(), opEntry.getResult().getMessage());
        LiveDataKt.resetLiveData(viewModel.getOpResultLiveData(), this);
        viewModel.getOpResultLiveData().observe(this,
                op -> onViewModelUpdate(op) );
    }

    /**
     * The request key is the operation code as text, so a listener for a rename result must be
     * registered under "16". The bundle carries the code, the files list (for 15/16 index 0 holds
     * the new name), the private flag and RESULT_CODE.
     */
    private void sendResult(int richResult) {
        Bundle args = new Bundle();
        args.putInt("operation_type", operationType);
        args.putParcelableArrayList("file_paths", files);
        args.putBoolean("is_private", isPrivate);
        args.putInt("RESULT_CODE", richResult);
        FragmentKt.setFragmentResult(this, String.valueOf(operationType), args);
    }

    /**
     * Outside touches are disabled, and Back is consumed for 14 and 17, so this path mostly means
     * Back on the other dialogs; it reports RESULT_CANCELED like a cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        AppLogger.info("FileOperationDialogFragment", "onCancel :: ");
        super.onCancel(dialog);
        sendResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info("FileOperationDialogFragment", "onCreate :: ");
        // This records whether the fragment was recreated from saved state, and onStart sets it once
        // the operation is issued. onStart uses it so a restore does not start the same operation again.
        fromSavedState = (savedInstanceState != null);
        if (savedInstanceState != null)
            isPrivate = savedInstanceState.getBoolean("is_private", isPrivate);
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so this dialog shares operation state and the
        // result LiveData with the other screens of that activity.
        viewModel = org.koin.androidx.viewmodel.koin.KoinExtKt.getViewModel(org.koin.core.context.KoinContextHandler.INSTANCE.get(),
                                          requireActivity(),
                                          kotlin.jvm.JvmClassMappingKt.getKotlinClass(CloudViewModel.class),
                                          null, null);
        operationType = requireArguments().getInt("operation_type");
        files = requireArguments().getParcelableArrayList("file_paths");
        extraData = requireArguments().getString("extra_data");
        title = requireArguments().getString("title");

        fileInfo = requireArguments().getParcelable("file_info");
        // Observing with the fragment as owner ties the subscription to this fragment's lifecycle;
        // onViewModelUpdate re-subscribes after each delivered result.
        viewModel.getOpResultLiveData().observe(this,
                                                op -> onViewModelUpdate(op));
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLogger.info("FileOperationDialogFragment",
                "onCreateDialog ::");
        // The builders and layout inflation below all need the activity, so a detached fragment
        // fails here at once.
        if (getActivity() == null)
            throw new RuntimeException("activity is null");

        // Shared builder used by most cases; each case calls create on it at most once.
        DialogBuilderProxy dp = new DialogBuilderProxy(getActivity());
        Dialog dialog = null;
        switch (operationType) {
            case 10:
                // Without a title a two-button ActionDialog is used; with a title the Delete label
                // sits on the negative slot yet reports RESULT_OK, while Cancel sits on the
                // positive slot and reports RESULT_CANCELED.
                if (TextUtils.isEmpty(title)) {
                    dialog = new ActionDialog.Builder(getActivity()).setMessageTitle(extraData).setPositiveButton(
                            R.string.delete,
                            (di, id) -> onActionPositive(di, id)
                    ).setNegativeButton(android.R.string.cancel,
                            (dialog1, which) -> onActionNegative(dialog1, which)
                    ).create();
                } else {
                    dialog = new DialogBuilderProxy(getActivity())
                            .setTitle(title)
                            .setMessage(extraData)
                            .setNegativeButton(R.string.delete_button_text, (di, id) -> onTitledPositive(di, id))
                            .setPositiveButton(android.R.string.cancel,
                                    (di, id) -> onTitledNegative(di, id))
                            .setDialogCenter(true)
                            .create();
                }
                break;
            case 14:
                // copy or move progress, depending on the clipboard type
                LcgFilesClipboard filesClipboard = LcgFilesClipboard.getIfNotEmpty();
                // An empty clipboard gives null here, and then the moving title is shown.
                int msgId = (filesClipboard != null && filesClipboard.getType() == LcgFilesClipboard.Type.COPY)
                        ? R.string.paste_copying_title : R.string.paste_moving_title;
                View layout = getActivity().getLayoutInflater().inflate(R.layout.operation_loading_dialog, null);
                TextView msg = layout.findViewById(R.id.loading_text);
                msg.setText(msgId);
                // Not cancelable, so the progress stays until dispatchResult dismisses it.
                dialog = dp.setView(layout).setCancelable(false).setDialogCenter(true).create();
                break;
            case 15:
            case 16:
                // name input: 15 starts from the original name or a default, 16 from the current name
                int titleResId = operationType == 15 ? R.string.new_folder_dialog_title : R.string.rename;
                int positiveResId = operationType == 15 ? R.string.continue_button :
                        R.string.rename_confirm_button;
                View layout2 = getActivity().getLayoutInflater().inflate(R.layout.cloud_rename_dialog, null);
                final DialogBuilderProxy dialogBuilder = dp.setView(layout2).setTitle(titleResId)
                        .setNegativeButton(android.R.string.cancel,
                                (di, id) -> onRenameNegative(di, id))
                        .setPositiveButton(positiveResId,
                                (di, id) -> onRenamePositive(di, id))
                        .setDialogCenter(true);

                dialog = dialogBuilder.create();
                // Requires a non-empty files list: index 0 is the item whose name seeds the field.
                final LcgFile renameParentFile = files.get(0);
                final String originalName = renameParentFile.getName();

                EditText text = layout2.findViewById(R.id.editText);
                TextView tip = layout2.findViewById(R.id.prompt);
                if(operationType == 15){
                    // With a prompt present, new-folder input starts from the existing name;
                    // otherwise it starts from the default folder name.
                    String header = extraData != null ? originalName :
                            getString(R.string.default_new_folder_name);
                    LcgFile newData = renameParentFile.copyWithName(header);
                    // Index 0 is replaced at once, so confirming without editing still reports the
                    // pre-filled name.
                    files.set(0, newData);

                    text.setText(header);
                    text.selectAll();

                } else {
                    final String contents = renameParentFile.getName();
                    // Appending the original makes index 0 the new name and index 1 the old one;
                    // when the list already holds two or more items nothing is appended.
                    if(files.size() < 2)
                        files.add(renameParentFile);
                    text.setText(contents);

                    // Selects the base name only: "photo.jpg" selects "photo" (index 5), while
                    // ".bashrc" (index 0), "notes" (index -1) and any directory select the whole
                    // text.
                    int extensionIndex = contents.lastIndexOf(".");
                    try {
                        text.setSelection(0, extensionIndex <= 0 || renameParentFile.isDirectory() ? contents.length() : extensionIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (extraData != null) {
                    tip.setText(extraData);
                    tip.setVisibility(View.VISIBLE);
                }

                // setFilters replaces any filters from the layout with just the byte cap.
                text.setFilters(new InputFilter[]{new MaxBytesFilter(MAX_FILENAME_BYTES)});
                text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {}

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Validation runs only for the two dialog types whose positive button can
                        // be fetched; it toggles that button and writes the reason into the tip
                        // view.
                        Dialog dialog = getDialog();
                        boolean canConfirm;
                        if (dialog instanceof MessageDialog || dialog instanceof CompatDialog) {
                            View btn = dialog instanceof MessageDialog ?
                                    ((MessageDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE):
                                    ((CompatDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
                            String replaceStr = s.toString().trim();
                            // Counted after trimming, so "   " gives 0 and leaves the button
                            // disabled with no tip.
                            int byteSize = replaceStr.getBytes().length;

                            String s2 = s.toString().trim();
                            if (byteSize == 0) {
                                tip.setText(" ");
                                tip.setVisibility(View.GONE);
                                canConfirm = false;
                            } else if (!replaceStr.matches("[^:*?<>|/\\\\\"]+")) {
                                tip.setText(getActivity().getString(R.string.file_name_invalid_chars_tip, "\\:*?\"<>|/"));
                                tip.setVisibility(View.VISIBLE);
                                canConfirm = false;
                            } else if (extraData != null && originalName != null && originalName.equals(s2)) {
                                tip.setText(R.string.name_already_exists);
                                tip.setVisibility(View.VISIBLE);
                                canConfirm = false;
                            } else if (byteSize == MAX_FILENAME_BYTES) {
                                tip.setText(R.string.file_name_max_length_tip);
                                tip.setVisibility(View.VISIBLE);
                                canConfirm = false;
                            } else {
                                tip.setText(" ");
                                tip.setVisibility(View.GONE);
                                canConfirm = true;
                            }

                            btn.setEnabled(canConfirm);

                            // Only a valid name replaces index 0, so after invalid input the last
                            // valid name is still the one stored.
                            if(canConfirm){
                                LcgFile newFile = null;
                                if(operationType == 15){
                                    newFile = renameParentFile.copyWithName(s2);
                                } else if(operationType == 16){
                                    newFile = renameParentFile.copyWithName(s2);
                                }

                                if(newFile != null){
                                    files.set(0, newFile);
                                }
                            }

                        }
                    }
                });
                break;
            case 11:
                // Delete progress; the deletion itself starts in onStart and this dialog closes
                // when its result arrives.
                AppLogger.info("FileOperationDialogFragment",
                        "onCreateDialog :: OPERATION_DELETE");
                View layout3 = getActivity().getLayoutInflater().inflate(R.layout.operation_loading_dialog,
                        null);
                TextView message = layout3.findViewById(R.id.loading_text);
                message.setText(R.string.deleting_progress_prefix);
                dialog = dp.setView(layout3).setCancelable(false).setDialogCenter(true).create();
                break;
            // Notice only; its OK button sends no fragment result.
            case 19:
                dialog = dp.setTitle(R.string.operation_unavailable_title).setMessage(R.string.operation_unavailable_message)
                        .setPositiveButton(android.R.string.ok,
                                (di, id) -> onNoOp(di, id))
                        .setDialogCenter(true)
                        .create();
                break;
            // Asks whether to continue with a changed extension; OK maps to RESULT_OK and Cancel
            // to RESULT_CANCELED, and Back is blocked.
            case 17:
                dialog = dp.setMessage(R.string.rename_extension_change_message)
                        .setPositiveButton(R.string.rename_extension_confirm_button,
                                (di, id) -> onRetryPositive(di, id))
                        .setNegativeButton(android.R.string.cancel,
                                (di, id) -> onRetryNegative(di, id))
                        .setDialogCenter(true)
                        .create();
                break;
            case 18:
                View layout4 = getActivity().getLayoutInflater().inflate(R.layout.file_details_dialog_view, null);


                dialog = dp.setView(layout4)
                        .setTitle(R.string.file_details_dialog_title)
                        .setNeutralButton(R.string.close,
                                (di, id) -> onDetailsPositive(di, id))
                        .setDialogCenter(true)
                        .create();
                // Keeps the details window centred whatever gravity the builder set.
                dialog.getWindow().setGravity(Gravity.CENTER);
                // The holder needs the created dialog so it can set the dialog title to the file
                // name.
                FileInfoHolder holder = new FileInfoHolder(layout4);
                holder.bindFileInfo(fileInfo, dialog);
                break;
            case 21:
            case 22:
            case 23:
                // The spinner stays until the result from the view-model call made in onStart
                // reaches onViewModelUpdate.
                dialog = new ProgressDialogX(getActivity());
                ((ProgressDialogX) dialog).setMessage(R.string.loading);
                break;
            case 26:
                // extra data holds "title:message:negative button text"
                View lay = getActivity().getLayoutInflater().inflate(
                        R.layout.extra_message_dialog, null);
                // Any piece count other than three leaves all fields empty, for example "A:B", or
                // a message that itself contains a colon such as "A:B:C:D".
                String[] dataits = TextUtils.isEmpty(extraData) ? null : extraData.split(":");
                String title3 = "";
                String negative3 = "";
                String msg3 = "";
                if (dataits != null && dataits.length == 3) {
                    title3 = dataits[0];
                    msg3 = dataits[1];
                    negative3 = dataits[2];
                }

                dialog = dp.setView(lay).setTitle(title3)
                        .setNegativeButton(negative3, (dialog1, which) -> onExtraNeutral(dialog1, which))
                        .setPositiveButton((files != null && files.size() > 0) ? R.string.extra_dialog_positive_with_files : R.string.extra_dialog_positive_empty,
                                (dialog1, which) -> onExtraPositive(dialog1, which)).setDialogCenter(true).create();

                TextView ti = (TextView) lay.findViewById(R.id.tvMsg);
                if (ti != null) {
                    ti.setText(msg3);
                }
                break;
        }

        // Reached for any code without a case above.
        if (dialog == null)
            throw new RuntimeException("are you using undefined ops");

        // Applied to every dialog, so only buttons, Back (where allowed) or dispatchResult close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> onDialogKey(dialogInterface, i, keyEvent));
        return dialog;
    }

    @Override
    public void onDestroy() {
        AppLogger.info("FileOperationDialogFragment",
                "onDestroy :: ");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLogger.info("FileOperationDialogFragment",
                "onDestroyView :: ");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        AppLogger.info("FileOperationDialogFragment",
                "onPause :: ");
        super.onPause();
    }

    /**
     * For the name-input codes it focuses the field and disables the confirm button when the field
     * is empty, or whenever a prompt is shown, so the user must edit first. onTextChanged enables
     * the button again once the input is valid.
     */
    @Override
    public void onResume() {
        AppLogger.info("FileOperationDialogFragment",
                "onResume :: ");
        super.onResume();
        if(this.operationType == 15
                || this.operationType == 16) {
            EditText text = (EditText) getDialog().findViewById(R.id.editText);
            if(text != null) {
                text.setFocusable(true);
                text.requestFocus();
                if(text.getText().length() == 0){
                    if (getDialog() instanceof MessageDialog) {
                        MessageDialog dialog = (MessageDialog) getDialog();
                        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                    if (getDialog() instanceof CompatDialog) {
                        CompatDialog dialog = (CompatDialog) getDialog();
                        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            }
            if(extraData != null){
                AppLogger.debug("FileOperationDialogFragment", "prompt "+extraData);
                if (getDialog() instanceof MessageDialog) {
                    MessageDialog dialog = (MessageDialog) getDialog();
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                }
                if (getDialog() instanceof CompatDialog) {
                    CompatDialog dialog = (CompatDialog) getDialog();
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            // The keyboard request is posted with a 100 ms delay so that it runs after the dialog
            // window is on screen.
            new Handler().postDelayed(
                    () -> showSoftInput2(), 100);
        }
    }

    /**
     * Starts the operation for the progress codes on the first start only; setting fromSavedState
     * afterwards stops a later start, such as returning from the background, from running it
     * again. Other codes start nothing here.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(!fromSavedState) {
            switch(operationType){
                case 11:
                    // Deletes the batch files passed to the factory; outcomes come back through
                    // the LiveData subscribed in onCreate.
                    viewModel.deleteAnyway(files);
                    break;
                case 14:
                    viewModel.pasteFiles(null,isPrivate);
                    break;
                case 21:
                    viewModel.processFile(fileInfo,isPrivate);
                    break;
                case 22:
                    viewModel.tryNewFolder(fileInfo,isPrivate);
                    break;
                case 23:
                    viewModel.rename(fileInfo,isPrivate);
                    break;
            }
            fromSavedState = true;
        }
    }

    @Override
    public void onStop() {
        AppLogger.info("FileOperationDialogFragment",
                "onStop :: ");
        super.onStop();
    }

    /**
     * Adds the operation code for logs, for example "...[16]".
     */
    @Override
    public String toString() {
        return super.toString()+"["+operationType+"]";
    }

    /**
     * Must be called before the dialog is shown, since onStart reads the flag when it launches the
     * operation; the value survives recreation through the saved state.
     */
    public void setPrivate(boolean p) {
        isPrivate = p;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_private", isPrivate);
    }

    /**
     * Counts bytes with String.getBytes() in the platform default encoding rather than counting
     * characters. Input that fits is kept whole, input that overflows is cut to the longest
     * fitting prefix without splitting an emoji pair, and "" rejects the input entirely.
     */
    public static class MaxBytesFilter implements InputFilter { //此过滤器可以过滤中文，英文和emoji表情
        private final int maxBytes;

        public MaxBytesFilter(int maxBytes) {
            this.maxBytes = maxBytes;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // Counts the whole current text, including any span between dstart and dend about to
            // be replaced, so replacing a selection is limited as if nothing were removed.
            int destBytes = dest.toString().getBytes().length;
            int keep = maxBytes - destBytes;
            //Dest达到上限，直接返回空
            if (keep <= 0) {
                AppLogger.debug("FileOperationDialogFragment", "filter :: Dest :: The length is max! destBytes = " + destBytes + ", keep = " + keep);
                return "";
            }
            // The whole source is measured and returned unchanged when it fits, which accepts the
            // typed text as is.
            if (keep - source.toString().getBytes().length >= 0) {
                return source;
            }

            int len = source.length();
            int i = start;
            int newEnd = start;
            for (; i < len; i++) {
                char thisChar = source.charAt(i);
                boolean isEmoji = false;
                //Emoji表情由两个char组成，要保证Emoji完整的截断会影响到前面的代码逻辑
                if (i + 1 < len && EmojiUtils.isEmojiPair(thisChar, source.charAt(i + 1))) {
                    isEmoji = true;
                }
                if (isEmoji) {
                    // In UTF-8, with 5 bytes left and "abc中" typed, a, b and c leave 2, and 中
                    // costs 3 and breaks, so newEnd covers "abc".
                    keep -= (source.subSequence(i, i + 2).toString().getBytes().length);
                    if (keep < 0) {
                        break;
                    }
                    newEnd += 2;
                    i++; //跳过下个char
                } else {

                    keep -= String.valueOf(thisChar).getBytes().length;
                    if (keep < 0) {
                        break;
                    }
                    newEnd++;
                }
            }
            // When not even the first char or pair fits, nothing is inserted.
            if (newEnd > start) {
                return source.subSequence(start, newEnd);
            } else {
                AppLogger.debug("FileOperationDialogFragment", "filter :: Source :: The length is max! destBytes = " + destBytes + ", keep = " + keep);
                return "";
            }
        }
    }

    /**
     * Inner class, so it reads strings and the activity through the enclosing fragment; the view
     * named detail_location shows the path line.
     */
    class  FileInfoHolder {
        TextView nameView;
        TextView typeView;
        TextView sizeView;
        TextView locationView;
        TextView dateView;
        TextView detailView;

        FileInfoHolder(View lay) {
            nameView = lay.findViewById(R.id.detail_location);
            typeView = lay.findViewById(R.id.detail_type);
            sizeView = lay.findViewById(R.id.detail_size);
            locationView = lay.findViewById(R.id.detail_resolution);
            dateView = lay.findViewById(R.id.detail_modified_time);
            detailView = lay.findViewById(R.id.contain_file);
        }


        @SuppressLint("StringFormatMatches")
        private void bindFileInfo(LcgFile fileInfo, Dialog dialog) {
            if (fileInfo != null) {
                dialog.setTitle(fileInfo.getName());
                String fullPath = fileInfo.getPath();
                if (fullPath != null) {
                    String prefix = getContext().getString(R.string.details_path_label);
                    TextClickSpanUtil.INSTANCE.setClickableText(nameView, prefix, fullPath, R.drawable.details_copy_path_icon,
                            false, new TaskCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onComplete() {
                                    Tracker.trackPageMap("R", "Copy_File_Folder_Path", null);
                                    ClipboardManager cm = (ClipboardManager) AppGlobals.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("lcgFilePath", fullPath);
                                    cm.setPrimaryClip(clipData);
                                    ToastUtil.showToastMessage(ContextUtil.getContext(), getString(R.string.copied_to_clipboard_toast));
                                }
                            });
                }


                if (fileInfo.isDirectory()) {
                    typeView.setText(getString(R.string.details_type_label) + ": " + getString(R.string.file_type_folder));
                    detailView.setVisibility(View.VISIBLE);
                    updateSize(fileInfo.getSize());
                    StringBuilder details = new StringBuilder();
                    int folderCount = fileInfo.getContainDir();
                    int fileCount = fileInfo.getContainsFiles();
                    // With 2 folders and 3 files the text reads folders then files, joined by a
                    // comma; with 2 folders and 0 files only folders appear; with no folders the
                    // file count is shown even when it is 0.
                    if (folderCount > 0) {
                        details.append(getString(R.string.details_folder_count, folderCount));
                        if (fileCount > 0) {
                            details.append(",");
                            details.append(getString(R.string.details_file_count, fileCount));
                        }
                    } else {
                        details.append(getString(R.string.details_file_count, fileCount));
                    }
                    detailView.setText(getString(R.string.file_details_contains_label) + ": " + details);
                } else {
                    // For files the type line is the path extension followed by the file-type
                    // suffix string, and the contents row is hidden.
                    String suffix = FileUtils.getPathExtension(fileInfo.getPath());
                    typeView.setText(getString(R.string.details_type_label) + ": " + suffix + getString(R.string.file_type_suffix_file));
                    updateSize(fileInfo.getSize());
                    detailView.setVisibility(View.GONE);
                }
                fileInfo.getFileType();
                LcgFileType directoryType = LcgFileType.DIRECTORY;
                dateView.setText(getString(R.string.details_modified_time_label) + ": " + DataFormatUtils.formatDateTime(fileInfo.getTimeModified()));
            }
        }

        /**
         * Formats the byte count through DataFormatUtils with the activity context and puts it
         * behind the size label.
         */
        public void updateSize(long sizeBytes) {
            String size = DataFormatUtils.formatFileSize(getActivity(), sizeBytes, 1);
            AppLogger.debug("FileOperationDialogFragment", "updateFileSize :: formattedSize = " + size);
            sizeView.setText(getString(R.string.details_size_label) + ": " + size);
        }
    }
}
