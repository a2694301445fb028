/*
 * Hosts the dialog for one file operation, chosen by the integer operation type in its arguments:
 * confirmation prompts, name entry for new folders and renames, progress for delete, paste and
 * extraction, file details with size and item counts, and MD5/SHA-1 checksums. onCreate reads the
 * arguments and obtains a StorageViewModel shared with the parent fragment or the activity.
 * onCreateDialog builds the matching dialog, and onStart launches the storage operation once per
 * fragment instance. Progress and completion arrive through opLiveData into onOpResult, which
 * updates the progress widgets and finally reports to the OperationCallback host and dismisses.
 * Button choices go back to the caller as fragment results keyed by the operation type, while
 * NameWatcher validates the name field live and NameLengthFilter caps it in bytes.
 */
package com.syteza.filemanager.controller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentKt;
import androidx.lifecycle.ViewModelStoreOwner;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate;
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil;
import com.syteza.filemanager.ImagePre.ImagePreFragment;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.AppGlobals;
import zui.platform.R;
import com.syteza.filemanager.Resource;
import com.syteza.filemanager.ResourceFormatter;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.cloud.GridImageListFragment;
import com.syteza.filemanager.cloud.SearchFragment;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.model.StorageViewModel;
import com.syteza.filemanager.pathBrowser.PathBrowserActivity;
import com.syteza.filemanager.storageimpl.StorageHelper;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.EmojiUtils;
import com.syteza.filemanager.utils.EventBusTag;
import com.syteza.filemanager.utils.FileDigest;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.LiveDataKt;
import com.syteza.filemanager.utils.TaskCallback;
import com.syteza.filemanager.utils.TextClickSpanUtil;
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.utils.ToastUtils;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.widget.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import zui.app.ActionDialog;
import zui.app.MessageDialog;
import zui.app.ProgressDialogX;

public class FileOperationDialogFragment extends DialogFragment {
    private static final String TAG = "FileOperationDialogFragment";
    /**
     * Posts the delayed focusRunnable from onResume; onPause removes it so the keyboard is not
     * requested for a paused dialog.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Byte limit for a file name. NameLengthFilter enforces it on the name field, and NameWatcher
     * shows a warning when a name reaches exactly this many bytes.
     */
    private final int maxNameBytes = 255;
    /**
     * Bound to the main looper so background size, count and checksum work can hand its results
     * back to the views on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Selects which dialog onCreateDialog builds, which operation onStart launches and which
     * progress updates the updaters accept; read from the arguments in onCreate.
     */
    private int operationType;
    /**
     * Working copy of the argument paths. For rename it becomes [new path, original path]; for new
     * folder index 0 is the full path of the folder to create. NameWatcher rewrites index 0 as the
     * user types.
     */
    private ArrayList<String> filePaths;
    private StorageViewModel viewModel;
    private String extraData;
    private NameWatcher nameWatcher;
    /**
     * True when the fragment was recreated from saved state. onStart launches the operation only
     * while this is false and then sets it, so each fragment instance starts its operation at most
     * once.
     */
    private boolean restored;
    private IStorage.Name storageName;
    private FileInfo fileInfo;
    /**
     * Kept in a field so the same instance can be posted in onResume and removed in onPause.
     */
    private final Runnable focusRunnable = FileOperationDialogFragment.this::showInputMethod;

    public FileOperationDialogFragment() {
    }

    /**
     * Delegates with no extra text, so the arguments hold only the type, the paths and the storage
     * name.
     */
    public static FileOperationDialogFragment newInstance(final int operationType, final ArrayList<String> filePaths, final IStorage.Name storageName) {
        return FileOperationDialogFragment.newInstanceWithExtra(operationType, filePaths, storageName, null);
    }

    /**
     * Used when the dialog needs a FileInfo, because the details (18) and checksum views read
     * fileInfo from the arguments; no extra_data is stored here.
     */
    public static FileOperationDialogFragment newInstanceWithInfo(int operationType, ArrayList<String> filePaths, IStorage.Name storageName, FileInfo fileInfo) {
        final FileOperationDialogFragment fragment = new FileOperationDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("operation_type", operationType);
        args.putStringArrayList("file_paths", filePaths);
        args.putSerializable("storage_name", storageName);
        args.putParcelable("file_info", fileInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * extra_data is stored only when non-null, so onCreate reads null for it otherwise; operation
     * 10 uses it as the confirmation title.
     */
    public static FileOperationDialogFragment newInstanceWithExtra(final int operationType, final ArrayList<String> filePaths, final IStorage.Name storageName, final String extra) {
        final FileOperationDialogFragment fragment = new FileOperationDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("operation_type", operationType);
        args.putStringArrayList("file_paths", filePaths);
        args.putSerializable("storage_name", storageName);
        if (extra != null) {
            args.putString("extra_data", extra);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private static void noOp(final DialogInterface dialog, final int which) {
    }

    /**
     * Reports the final outcome to the parent fragment when it implements OperationCallback,
     * otherwise to the activity when that does. It dismisses in every case, even when neither host
     * implements the callback. Success goes to onOperationEnd; failure goes to onOperationStart
     * with the error message and false.
     */
    private void notifyResult(int op, @Nullable Collection<String> extra, Boolean result, String errorMsg) {
        final Fragment parent = this.getParentFragment();
        if (parent instanceof FileOperations.OperationCallback) {
            if (result) {
                // For a successful new-folder operation (22), the first extra path is registered
                // in KeyRegistry after the previous entry is released.
                if (op == 22 && extra != null && extra.size() > 0) {
                    KeyRegistry.release();
                    KeyRegistry.register(extra.iterator().next());
                }

                // Only these three host types get the EventBus refresh event after a successful
                // rename (23), carrying the extra paths; other hosts receive only the callback.
                if (parent instanceof SearchFragment ||
                        parent instanceof ImagePreFragment || parent instanceof GridImageListFragment) {
                    if (op == 23 && extra != null && extra.size() > 0) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(EventBusTag.create("rename_complete_refresh_data", extra));
                    }
                }
                ((FileOperations.OperationCallback) parent).onOperationEnd(op, extra, true);
            } else {
                ((FileOperations.OperationCallback) parent).onOperationStart(op, extra, errorMsg, false);
            }
        } else {
            // Fallback when the dialog is not a child of a callback fragment. The same new-folder
            // registration is done here, but no rename event is posted on this path.
            final FragmentActivity activity = this.getActivity();
            if (activity instanceof FileOperations.OperationCallback) {
                if (result) {
                    if (op == 22 && extra != null && extra.size() > 0) {
                        KeyRegistry.release();
                        KeyRegistry.register(extra.iterator().next());
                    }
                    ((FileOperations.OperationCallback) activity).onOperationEnd(op, extra, true);
                } else {
                    ((FileOperations.OperationCallback) activity).onOperationStart(op, extra, errorMsg, false);
                }
            }
        }
        this.dismiss();
    }

    /**
     * Receives each value from opLiveData. Success and Failure end the operation through
     * notifyResult. Loading routes progress to the updater for its op code (11 delete, 14 paste,
     * 24 extract); each updater also checks operationType, so progress for a different dialog type
     * is ignored. A Success or Failure without data throws IllegalArgumentException.
     */
    private void onOpResult(Resource<StorageViewModel.OpEntry> result) {
        if (result instanceof Resource.Success) {
            final StorageViewModel.OpEntry data = ((Resource.Success<StorageViewModel.OpEntry>) result).getData();
            if (data == null) {
                throw new IllegalArgumentException("onOpResult Success result with data is null");
            }
            if (data.getOp() == 24 && data.getInfo() != null) {
                // offer to open the target folder once extraction is done
                showOpenFolderDialog(data.getInfo().getCurrent());
            }
            // On extraction success, the open-folder dialog is shown first, and then notifyResult
            // dismisses this progress dialog.
            notifyResult(data.getOp(), data.getExtra(), data.getResult(), data.getErrorMsg());
        } else if (result instanceof Resource.Failure) {
            final StorageViewModel.OpEntry data = ((Resource.Failure<StorageViewModel.OpEntry>) result).getData();
            if (data == null) {
                throw new IllegalArgumentException("onOpResult Error result with data is null");
            }
            // A Failure always reports false, whatever result flag its entry carries.
            notifyResult(data.getOp(), data.getExtra(), false, data.getErrorMsg());
        } else if (result instanceof Resource.Loading) {
            final Resource.Loading<StorageViewModel.OpEntry> progress = ((Resource.Loading<StorageViewModel.OpEntry>) result);
            final StorageViewModel.OpEntry data = progress.getData();
            if (data != null) {
                if (data.getOp() == 11) {
                    this.updateDeleteProgress(progress.getProgress(), progress.getMax());
                } else if (data.getOp() == 14) {
                    this.updatePasteProgress(data.getInfo());
                } else if (data.getOp() == 24) {
                    this.updateArchiveProgress(data.getInfo());
                }
            } else {
                LogUtil.w(TAG, "onOpResult Progress result with data is null");
            }
        }
        // Existing observers are dropped and the version reset before re-observing, so that at most
        // one observer from this fragment stays registered and it is not handed this value again.
        LiveDataKt.resetLiveData(viewModel.opLiveData, this);
        viewModel.opLiveData.observe(this, v -> FileOperationDialogFragment.this.onOpResult(v));
    }

    /**
     * Returns the user's choice through the fragment result API under the key
     * String.valueOf(operationType), e.g. "16" for rename. The bundle carries the type, the
     * current filePaths and RESULT_CODE: Dialog.BUTTON_POSITIVE (-1) for confirm, 0 for cancel or
     * dismissal.
     */
    private void sendFragmentResult(final int resultCode) {
        final Bundle opBundle = new Bundle();
        opBundle.putInt("operation_type", operationType);
        opBundle.putStringArrayList("file_paths", filePaths);
        opBundle.putInt("RESULT_CODE", resultCode);

        FragmentKt.setFragmentResult(this, String.valueOf(operationType), opBundle);
    }

    /**
     * Removes any fragment tagged dialog_tag from the parent manager, then shows an operation 25
     * dialog under that tag pointing at current. commitAllowingStateLoss lets the removal go
     * through even after the state has been saved.
     */
    private void showOpenFolderDialog(String current) {
        ArrayList<String> list = new ArrayList<>();
        list.add(current);
        DialogFragment openDialog = FileOperationDialogFragment.newInstance(25, list, storageName);
        final Fragment f = getParentFragmentManager().findFragmentByTag("dialog_tag");
        if (f != null) {
            getParentFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        openDialog.show(getParentFragmentManager(), "dialog_tag");
    }
    /**
     * Opened from the details dialog's checksum button. The neutral button only closes it, and
     * ChecksumBinder starts hashing fileInfo in the background before the dialog is shown.
     */
    private void showChecksumDialog(){
        @SuppressLint("InflateParams") final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_checksum, null);
        final Dialog dialog = (new AlertDialog.Builder(getActivity()))
                .setView(view)
                .setTitle(ResourceFormatter.getString(R.string.checksum_dialog_title))
                .setNeutralButton(R.string.close, FileOperationDialogFragment::noOp)
                .setCancelable(true)
                .create();
        dialog.getWindow().setGravity(Gravity.CENTER);

        new ChecksumBinder(view).bindFileInfo(fileInfo, dialog);
        dialog.show();
    }

    /**
     * Acts only for extraction (24) while the dialog is the custom ProgressDialog. The percent is
     * bytes over totalBytes, e.g. 512 of 2048 bytes gives 25 and the label 25%. With totalBytes of
     * 0, the bar and percent stay as they were and only the size text is refreshed.
     */
    private void updateArchiveProgress(StorageViewModel.OpInfo info) {
        if (operationType != 24 || info == null) {
            return;
        }

        final Dialog dialog = this.getDialog();
        if (dialog instanceof ProgressDialog) {
            final long bytes = info.getBytes();
            final long totalBytes = info.getTotalBytes();
            final ProgressDialog progressDialog = (ProgressDialog) dialog;
            if (totalBytes > 0) {
                final int sizeProgress = (int) (bytes * 1.0 / totalBytes * 100);
                progressDialog.setProgress(sizeProgress);
                progressDialog.setCountProgress(sizeProgress + "%");
            }
            final String sizeProgressStr = DataFormatUtils.formatFileSize(ContextUtil.getContext(), bytes, 1) + "/" +DataFormatUtils.formatFileSize(ContextUtil.getContext(), totalBytes, 1);
            progressDialog.setSizeProgress(sizeProgressStr);
        }
    }

    /**
     * Works on a separate list so later edits through filePaths (set at index 0, add for rename)
     * do not change the list object stored in the arguments; null stays null.
     */
    private ArrayList<String> copyPathList(ArrayList<String> filePaths) {
        return filePaths != null ? new ArrayList<String>(filePaths) : null;
    }

    /**
     * Does nothing without a window token or once the fragment has no activity.
     */
    private void hideInputMethod(IBinder windowToken) {
        if (windowToken == null) {
            return;
        }
        if (getActivity() == null) {
            Log.w(TAG, "hideInputMethod requireActivity() is null");
            return;
        }
        final InputMethodManager imm = (InputMethodManager) this.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs 100 ms after onResume for the name dialogs. Any failure, such as no dialog or no name
     * field, is printed and swallowed.
     */
    private void showInputMethod() {
        try {
            EditText nameEdit = getDialog().findViewById(R.id.name);
            if (getActivity() != null) {
                final InputMethodManager imm = (InputMethodManager) this.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameEdit, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies storageName as the parameter used when Koin builds the StorageViewModel.
     */
    private org.koin.core.parameter.DefinitionParameters createScopeParams() {
        return org.koin.core.parameter.DefinitionParametersKt.parametersOf(storageName);
    }

    /**
     * Confirm, rename finish, extension confirm and details close all send the same positive code;
     * the caller tells them apart by the result key, which is the operation type.
     */
    private void onConfirmClick(final DialogInterface dialog, final int which) {
        sendFragmentResult(Dialog.BUTTON_POSITIVE);
    }

    private void onCancelArchive(final DialogInterface dialog, final int which) {
        viewModel.cancelExtract();
    }

    /**
     * Opens MainActivity at the extracted folder held in filePaths[0], on the storage that owns
     * that path. Cancelling the dialog first also reaches onCancel, which sends result 0.
     */
    private void openInFolder(final DialogInterface dialog, final int which) {
        final IStorage storage = StorageHelper.getStorageForPath(this.getActivity(), filePaths.get(0));
        Intent intent = new Intent(this.getActivity(), MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("com.syteza.filemanager.storage_name", storage.getStorageName());
        intent.putExtra("com.syteza.filemanager.begin_path", filePaths.get(0));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dialog.cancel();
        getActivity().startActivity(intent);
    }

    private static void dismissDialog(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }

    /**
     * Returning true consumes the key. Back is swallowed only for paste progress (14) and the
     * extension prompt (17), so those close only through their buttons or the operation's end.
     * Menu is always swallowed, and any other key, including Back elsewhere, falls through to the
     * dialog's default handling.
     */
    private boolean onKeyDismiss(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return operationType == 14 || operationType == 17;
        }
        return keyCode == KeyEvent.KEYCODE_MENU;
    }

    private void onNegativeClick(final DialogInterface dialog, final int which) {
        sendFragmentResult(0);
    }

    private void onRenameConfirmClick(final DialogInterface dialog, final int which) {
        sendFragmentResult(Dialog.BUTTON_POSITIVE);
    }

    private void onDeleteCancel(final DialogInterface dialog, final int which) {
        sendFragmentResult(0);
        AppLogger.debug(TAG, "delete ");
    }

    private void onCancelProgress(final DialogInterface dialog, final int which) {
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setCurrentText(ResourceFormatter.getString(R.string.paste_cancelling_progress));
        }
        viewModel.cancelPaste();
    }

    /**
     * Hides the keyboard using the name field's window token and sends 0. It then logs the cancel
     * with the storage label and "2" when the path at index 0 is a directory, otherwise "1".
     */
    private void onRenameCancel(final DialogInterface dialog, final int which) {
        hideInputMethod(((Dialog) dialog).findViewById(R.id.name).getWindowToken());
        sendFragmentResult(0);
        TrackEvents.INSTANCE.logSixFieldsB(getStorageLabel(storageName), "Rename" ,"Cancel", new File(filePaths.get(0)).isDirectory()? "2":"1","1", null);

    }

    /**
     * Positive button for both new folder and rename. It starts nothing itself; it only sends the
     * positive result and a tracking event built the same way as in onRenameCancel.
     */
    private void onRenameFinish(final DialogInterface dialog, final int which) {
        sendFragmentResult(Dialog.BUTTON_POSITIVE);
        TrackEvents.INSTANCE.logSixFieldsB(getStorageLabel(storageName), "Rename" ,"Finish", new File(filePaths.get(0)).isDirectory()? "2":"1","1", null);
    }

    private void onChecksumOk(final DialogInterface dialog, final int which) {
        sendFragmentResult(Dialog.BUTTON_POSITIVE);
    }

    private static void onOkClick(final DialogInterface dialog, final int which) {
    }

    /**
     * Acts only for delete (11) with a ProgressDialogX. A current of 0 shows the preparing text;
     * otherwise the prefix plus e.g. 3/10 is shown. Max and progress are narrowed to int.
     */
    public void updateDeleteProgress(long current, long total) {
        if (operationType != 11) {
            return;
        }

        final Dialog dialog = this.getDialog();
        if (dialog instanceof ProgressDialogX) {
            final ProgressDialogX progressDialog = (ProgressDialogX) dialog;
            String msg = ResourceFormatter.getString(R.string.deleting_progress_prefix) + current + "/" + total;
            if (current == 0) {
                msg = ResourceFormatter.getString(R.string.preparing_progress);
            }
            progressDialog.setMessage(msg);
            progressDialog.setMax((int) total);
            progressDialog.setProgress((int) current);
        }
    }

    /**
     * Acts only for paste (14); other calls log a warning and return. Count text appears once
     * totalCount is positive, and size text once totalBytes is positive. The bar follows bytes
     * when getByBytes is set and totalBytes is positive, e.g. 300 of 1200 bytes gives 25.
     * Otherwise it follows the file count, e.g. 3 of 12 gives 25. With neither available, the bar
     * is set to 0.
     */
    public void updatePasteProgress(StorageViewModel.OpInfo info) {
        if (operationType != 14 || info == null) {
            AppLogger.warnAgain(TAG, "updatePasteProgress :: No paste operation.");
            return;
        }

        final Dialog d = this.getDialog();
        if (d instanceof ProgressDialog) {
            final ProgressDialog progressDialog = (ProgressDialog) d;

            int progress = 0;
            if (info.getTotalCount() > 0) {
                final String countProgressStr = info.getCount() + "/" + info.getTotalCount();
                AppLogger.debug(TAG, "updatePasteProgress :: countProgress = " + countProgressStr);
                progressDialog.setCountProgress(countProgressStr);
                if (!info.getByBytes() || info.getTotalBytes() <= 0) {
                    progress = (int) (info.getCount() * 1.0f / info.getTotalCount() * 100);
                }
            }

            if (info.getTotalBytes() > 0) {
                final String sizeProgressStr = DataFormatUtils.formatFileSize(ContextUtil.getContext(), info.getBytes(), 1) + "/" + DataFormatUtils.formatFileSize(ContextUtil.getContext(), info.getTotalBytes(), 1);
                AppLogger.debug(TAG, "updatePasteProgress :: sizeProgress = " + sizeProgressStr);
                progressDialog.setSizeProgress(sizeProgressStr);
                if (info.getByBytes()) {
                    progress = (int) (info.getBytes() * 1.0 / info.getTotalBytes() * 100);
                }
            }
            progressDialog.setProgress(progress);

            // Only a non-empty value replaces the current-item label, so the preparing text stays
            // until the first named item arrives.
            if (info.getCurrent() != null && info.getCurrent().length() > 0) {
                progressDialog.setCurrentText(info.getCurrent());
            }
        }
    }

    /**
     * Cancels both paste and extraction on the shared view model, whatever operationType is.
     */
    public void resetOperations() {
        this.viewModel.cancelPaste();
        this.viewModel.cancelExtract();
    }

    /**
     * Maps the storage to the label sent with rename tracking events; any storage not listed
     * yields an empty string.
     */
    protected String getStorageLabel(IStorage.Name storageName) {
        String storageString = "";
        switch (storageName) {
            case EMMC:
                storageString = "Local_Route";
                break;
            case PIC:
                storageString = "Local_Picture";
                break;
            case AUDIO:
                storageString = "Local_Music";
                break;
            case VIDEO:
                storageString = "Local_Video";
                break;
            case DOC:
                storageString = "Local_Document";
                break;
            case APK:
                storageString = "Local_Package";
                break;
            case ZIP:
                storageString = "Local_Zip";
                break;
            default:
                break;
        }
        return storageString;
    }


    /**
     * Attaches the name watcher after onCreateDialog has filled the field. attach ignores repeat
     * calls, so an earlier attach on restore is harmless.
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (nameWatcher != null) {
            nameWatcher.attach();
        }
    }

    /**
     * Any cancellation, whether by Back or by a button that calls cancel, is reported as result 0.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        AppLogger.info(TAG, "onCancel :: ");
        super.onCancel(dialog);
        sendFragmentResult(0);
    }

    /**
     * Reads all arguments, then gets StorageViewModel from the parent fragment's store, or from
     * the activity's store when this is not a child fragment. The view model therefore outlives
     * this dialog's recreation and is shared with the host.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AppLogger.info(TAG, "onCreate :: ");
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
        operationType = requireArguments().getInt("operation_type");
        filePaths = requireArguments().getStringArrayList("file_paths");
        filePaths = copyPathList(requireArguments().getStringArrayList("file_paths"));
        extraData = requireArguments().getString("extra_data");
        storageName = (IStorage.Name) requireArguments().getSerializable("storage_name");
        fileInfo = (FileInfo) requireArguments().getParcelable("file_info");

        ViewModelStoreOwner owner;
        // requireParentFragment throws IllegalStateException when there is no parent fragment, and
        // that case selects the activity as owner.
        try {
            owner = requireParentFragment();
        } catch (IllegalStateException ignore) {
            owner = getActivity();
        }
        viewModel = org.koin.androidx.viewmodel.koin.KoinExtKt.getViewModel(org.koin.core.context.KoinContextHandler.INSTANCE.get(), owner, kotlin.jvm.JvmClassMappingKt.getKotlinClass(StorageViewModel.class), null, () -> createScopeParams());

        // With this fragment as lifecycle owner, values are delivered only while it is at least
        // started.
        viewModel.opLiveData.observe(this, v -> FileOperationDialogFragment.this.onOpResult(v));
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Builds the dialog for operationType; an unknown type throws.
        AppLogger.info(TAG, "onCreateDialog ::");
        if (getActivity() == null) {
            throw new RuntimeException("activity is null");
        }
        // Rebuilds filePaths from the arguments each time a dialog is created, discarding edits
        // from an earlier watcher. For new folder, the typed name is recovered from changed_name
        // instead.
        filePaths = copyPathList(requireArguments().getStringArrayList("file_paths"));
        final Dialog dialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        switch (operationType) {
            // delete progress
            case 11:
                AppLogger.info(TAG, "onCreateDialog :: OPERATION_DELETE");
                final ProgressDialogX deleteDialog = new ProgressDialogX(getActivity());
                dialog = deleteDialog;
                deleteDialog.setProgressStyle(1);
                deleteDialog.setMessage(R.string.preparing_progress);
                deleteDialog.setMax(0);
                deleteDialog.setProgress(0);
                dialog.setCanceledOnTouchOutside(false);
                dialog.create();
                break;
            // new folder (15) or rename (16)
            case 15:
            case 16:
                final int titleId = operationType == 15 ? R.string.new_folder_dialog_title : R.string.rename;
                final int positiveBtnId = operationType == 15 ? R.string.continue_button : R.string.rename_confirm_button;
                @SuppressLint("InflateParams") final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_for_rename, null);
                dialog = builder
                        .setView(view)
                        .setTitle(titleId)
                        .setNegativeButton(android.R.string.cancel, FileOperationDialogFragment.this::onRenameCancel)
                        .setPositiveButton(positiveBtnId, FileOperationDialogFragment.this::onRenameFinish)
                        .setCancelable(true)
                        .create();
                dialog.getWindow().setGravity(Gravity.CENTER);
                final String path = filePaths.get(0);
                EditText editText = view.findViewById(R.id.name);
                TextView text = view.findViewById(R.id.tips);
                if (operationType == 15) {
                    // NameWatcher writes changed_name on each edit, so a rebuilt dialog starts
                    // from the last typed name; otherwise the default name is used.
                    String folderName = this.requireArguments().getString("changed_name");
                    if (folderName == null || folderName.isEmpty()) {
                        folderName = ResourceFormatter.getString(R.string.default_new_folder_name);
                    }
                    File filename = new File(path + File.separator + folderName);
                    int i = 1;
                    // append _1, _2, ... until the folder name is free
                    if (filename.exists()) {
                        // Example: under /sdcard with Docs and Docs_1 already present, the loop
                        // stops at /sdcard/Docs_2, and Docs_2 becomes the field text.
                        while (true) {
                            final String folderNewName = folderName + "_" + i;
                            filename = new File(path + File.separator + folderNewName);
                            if (!filename.exists()) {
                                final String changedName = filename.getName();
                                folderName = changedName;
                                break;
                            }
                            i++;
                        }
                    }

                    // filePaths[0] becomes the full path of the folder to create, which
                    // sendFragmentResult returns to the caller.
                    filePaths.set(0, filename.getPath());
                    editText.setText(folderName);
                    editText.selectAll();
                } else if (operationType == 16) {
                    boolean isEnc;
                    final File f = new File(path);
                    String fname;
                    // When the path is inside SafeBoxOperate's encode path and LsfWrapper reports
                    // a login, file names are shown decoded; folders keep their raw name.
                    isEnc = LsfWrapper.isLoggedIn()
                            && path.startsWith(SafeBoxOperate.Companion.getInstance().getEncodePath());
                    if (isEnc && f.isFile()) {
                        fname = f.getName();
                        fname = SafeBoxFileUtil.Companion.decodeName(fname);
                    } else {
                        fname = f.getName();
                    }
                    // Appends the original path so the list becomes [new path, original path].
                    // Index 0 is then rewritten by the watcher, while onResume and rename (23)
                    // read the original from index 1. The size check stops the original being
                    // added when two entries already exist.
                    if (filePaths.size() < 2) {
                        filePaths.add(path);
                    }
                    editText.setText(fname);
                    final int index = fname.lastIndexOf(".");
                    try {
                        // Preselects the base name: photo.jpg selects characters 0 to 5 (photo).
                        // Names with no dot, names whose only dot is the first character like
                        // .nomedia, and folders select the whole name.
                        editText.setSelection(0, index <= 0 ||!f.isFile() ? fname.length() : index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                editText.setFilters(new InputFilter[]{new NameLengthFilter(maxNameBytes)});
                nameWatcher = new NameWatcher(path, editText, text);
                // When the saved state says a validation tip was showing, the watcher is attached
                // now instead of waiting for onActivityCreated.
                if (savedInstanceState != null && savedInstanceState.getBoolean("HAD_PROMPTED", false)) {
                    nameWatcher.attach();
                }
                break;

            // paste progress
            case 14:
                final FilesClipboard filesClipboard = FilesClipboard.getInstance();
                // The title says copying or moving based on the clipboard's type; a null clipboard
                // gives the moving title.
                int pasteTitle = filesClipboard != null && filesClipboard.getType() == FilesClipboard.Type.COPY ? R.string.paste_copying_title : R.string.paste_moving_title;

                // Cancel only requests cancellation through onCancelProgress; closing this dialog
                // is left to notifyResult once the view model reports the end.
                dialog = (new ProgressDialog.Builder(getActivity()))
                        .setTitleRes(pasteTitle)
                        .setCurrentTextRes(R.string.preparing_progress)
                        .setCountProgress("0/0")
                        .setSizeProgress("0B/0B")
                        .setMax(100)
                        .setProgress(0)
                        .setAutoDismiss(false)
                        .setNegativeButton(android.R.string.cancel, this::onCancelProgress)
                        .create();
                break;

            // Information only: OK closes it without sending a result, and onCancel sends 0 only
            // if it is cancelled.
            case 19:
                dialog = builder
                        .setTitle(R.string.operation_unavailable_title)
                        .setMessage(R.string.operation_unavailable_message)
                        .setPositiveButton(android.R.string.ok, FileOperationDialogFragment::onOkClick)
                        .setCancelable(true)
                        .create();
                dialog.getWindow().setGravity(Gravity.CENTER);
                break;

            // delete confirm
            case 17:
                // Built on the extension-change message: confirm sends the positive code via
                // onRenameConfirmClick and cancel sends 0. onKeyDismiss consumes Back for this
                // type.
                dialog = builder
                        .setMessage(R.string.rename_extension_change_message)
                        .setPositiveButton(R.string.rename_extension_confirm_button, this::onRenameConfirmClick)
                        .setNegativeButton(android.R.string.cancel, this::onDeleteCancel)
                        .setCancelable(true)
                        .create();
                dialog.getWindow().setGravity(Gravity.CENTER);
                break;

            // file details
            case 18:
                @SuppressLint("InflateParams") final View details = getActivity().getLayoutInflater().inflate(R.layout.dialog_details, null);
                // Close sends the positive code. FileInfoBinder fills the view and, for folders,
                // starts background size and count work.
                dialog = builder
                        .setView(details)
                        .setTitle(R.string.file_details_dialog_title)
                        .setNeutralButton(R.string.close, FileOperationDialogFragment.this::onChecksumOk)
                        .setCancelable(true)
                        .create();
                dialog.getWindow().setGravity(Gravity.CENTER);
                new FileInfoBinder(details).bindFileInfo(fileInfo, dialog);
                break;

            // extraction progress
            case 24:
                // The Cancel button only asks the view model to stop extraction; closing is left
                // to notifyResult.
                dialog = (new ProgressDialog.Builder(this.requireActivity()))
                        .setTitleRes(R.string.extracting)
                        .setCountProgress("0/0")
                        .setSizeProgress("0B/0B")
                        .setMax(100)
                        .setProgress(0)
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, this::onCancelArchive)
                        .create();
                break;
            // open the extracted folder
            case 25:
                // filePaths[0] is the extracted folder passed in by showOpenFolderDialog.
                builder.setMessage(ResourceFormatter.format(R.string.extracted_to_message, filePaths.get(0)));
                builder.setPositiveButton(R.string.open_folder_button, this::openInFolder).setCancelable(true);
                builder.setInverseBackgroundForced(false);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.close, FileOperationDialogFragment::dismissDialog);
                dialog = builder.create();
                break;
            // new folder / rename running
            case 23:
            case 22:
                // New folder (22) and rename (23) show only a loading message; onStart runs the
                // work and notifyResult closes it.
                final ProgressDialogX loadingDialog = new ProgressDialogX(this.getActivity());
                dialog = loadingDialog;
                loadingDialog.setMessage(zui.platform.R.string.loading);
                break;
            case 10:
                // Delete confirmation titled with extraData: Delete sends the positive code and
                // Cancel sends 0.
                final ActionDialog actionDialog = (new ActionDialog.Builder(this.getActivity()))
                        .setMessageTitle(extraData)
                        .setPositiveButton(R.string.delete, (dialog1, which) -> FileOperationDialogFragment.this.onConfirmClick(dialog1, which))
                        .setNegativeButton(android.R.string.cancel, (dialog1, which) -> FileOperationDialogFragment.this.onNegativeClick(dialog1, which))
                        .create();
                dialog = actionDialog;
                actionDialog.setDialogCenter(true);
                break;
            default:
                dialog = null;
                break;
        }
        if (dialog == null) {
            throw new RuntimeException("are you using undefined ops");
        }
        // Applied to every dialog built above: touches outside never close it, and keys go through
        // onKeyDismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(FileOperationDialogFragment.this::onKeyDismiss);
        return dialog;
    }

    @Override
    public void onDestroy() {
        AppLogger.info(TAG, "onDestroy :: ");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLogger.info(TAG, "onDestroyView :: ");
        // Dropped with the view; onCreateDialog makes a new watcher for the next dialog.
        nameWatcher = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        AppLogger.info(TAG, "onPause :: ");
        // Stops a pending keyboard request from reaching a paused dialog.
        mainHandler.removeCallbacks(focusRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLogger.info(TAG, "onResume :: ");
        super.onResume();
        // For name entry, this focuses the field and disables the positive button while the field
        // is empty. For rename it also disables the button while the text equals the current name,
        // decoded when the file is in the encoded folder; otherwise it sets the text again and
        // enables the button.
        if (operationType == 16 || operationType == 15) {
            final EditText editText = getDialog().findViewById(R.id.name);
            if (editText != null) {
                editText.setFocusable(true);
                editText.requestFocus();
                if (editText.getText().length() == 0) {
                    if (getDialog() instanceof MessageDialog) {
                        ((MessageDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                    if (getDialog() instanceof AlertDialog) {
                        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            }
            if (operationType == 16) {
                if (getDialog() instanceof MessageDialog || getDialog() instanceof AlertDialog) {
                    if (editText != null) {
                        // Index 1 holds the original path added in onCreateDialog.
                        final String path = filePaths.get(1);
                        final File f = new File(path);
                        final String fileName = f.getName();
                        final String name;
                        if (LsfWrapper.isLoggedIn()
                                && path.startsWith(SafeBoxOperate.Companion.getInstance().getEncodePath())) {
                            name = SafeBoxFileUtil.Companion.decodeName(fileName);
                        } else {
                            name = fileName;
                        }
                        String text = editText.getText().toString();
                        if (name.equals(text) || text.isEmpty()) {
                            if (getDialog() instanceof MessageDialog) {
                                ((MessageDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            } else if (getDialog() instanceof AlertDialog) {
                                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            }
                        } else {
                            editText.setText(text);
                            if (getDialog() instanceof MessageDialog) {
                                ((MessageDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            } else if (getDialog() instanceof AlertDialog) {
                                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            }
                        }
                    }
                }
            }
            // The keyboard is requested after 100 ms through mainHandler; onPause removes the
            // request if the fragment pauses first.
            mainHandler.postDelayed(focusRunnable, 100);
        }
    }

    /**
     * Saves whether a validation tip was showing, so onCreateDialog can attach the watcher
     * immediately on restore.
     */
    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (nameWatcher != null) {
            outState.putBoolean("HAD_PROMPTED", nameWatcher.invalidName);
        }
    }

    /**
     * Dispatch per type: delete gets all paths, and new folder gets the path at index 0. Rename
     * moves index 1 to index 0, and paste targets index 0. Extract reads file_archive and
     * extract_to_target_path from the arguments, which the caller must add because the factories
     * above do not.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart:: " + restored);
        // start the operation only once, not again after a restore
        if (!restored) {
            restored = true;
            switch (operationType) {
                case 11:
                    viewModel.delete(filePaths);
                    break;
                case 22:
                    viewModel.newFolder(filePaths.get(0));
                    break;
                case 23:
                    viewModel.rename(filePaths.get(1), filePaths.get(0));
                    break;
                case 14:
                    viewModel.paste(filePaths.get(0), null);
                    break;
                case 24:
                    String filePath = requireArguments().getString("file_archive");
                    String extractPath = requireArguments().getString("extract_to_target_path");
                    requireArguments().getParcelableArrayList("file_items");
                    viewModel.extract(filePath, extractPath);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        AppLogger.info(TAG, "onStop :: ");
        super.onStop();
    }

    @NonNull
    @Override
    public String toString() {
        // Includes the operation type so log lines can tell dialog instances apart.
        return super.toString() + "[" + operationType + "]";
    }

    /**
     * Validates the name field on every change and keeps filePaths[0] and the changed_name
     * argument in step with it. path is the parent folder for new folder (15) and the original
     * file path for rename (16). invalidName records whether a warning tip is showing, which
     * onSaveInstanceState saves.
     */
    private class NameWatcher implements TextWatcher {
        private final String path;
        private final TextView tipView;
        private final EditText nameEdit;
        private boolean attached = false;
        private boolean invalidName = false;

        public NameWatcher(final String op, final EditText editText, final TextView view) {
            this.path = op;
            this.tipView = view;
            this.nameEdit = editText;
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }

        /**
         * Prevents registering the same watcher twice, since both onCreateDialog on restore and
         * onActivityCreated may call this.
         */
        void attach() {
            if (attached) {
                return;
            }
            attached = true;
            nameEdit.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            LogUtil.d(TAG, "onTextChanged after-" + s + ",start-" + start + ",before-" + before + ",count-" + count);
            final Dialog dialog = getDialog();
            final boolean isMessageDialog = dialog instanceof MessageDialog;
            // Acts only when the dialog is a MessageDialog or an AlertDialog; any other dialog
            // leaves the field unchecked.
            if (isMessageDialog || dialog instanceof AlertDialog) {
                final View positionButton;
                if (isMessageDialog) {
                    positionButton = ((MessageDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                } else {
                    positionButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                }

                final String name = s.toString().trim();
                // Length in bytes of the trimmed name in the default charset, so a character
                // encoded in three bytes counts three toward maxNameBytes.
                final int nameLength = name.getBytes().length;
                String nameString = s.toString().trim();
                String filePath = "";
                String encodeName = "";
                // Builds the candidate path. For new folder it is the parent plus the name. For
                // rename it is the original's parent directory plus the name, e.g. /sdcard/a.txt
                // gives /sdcard/ plus the name. Inside the encoded folder it is the parent plus
                // the encoded name, so the existence check compares against the name as stored.
                if (operationType == 15) {
                    filePath = this.path + File.separator + nameString;
                } else if (operationType == 16) {
                    final String parentPath = this.path.substring(0, this.path.lastIndexOf(File.separator) + 1);
                    if (LsfWrapper.isLoggedIn()
                            && path.startsWith(SafeBoxOperate.Companion.getInstance().getEncodePath())) {
                        encodeName = parentPath + SafeBoxFileUtil.Companion.encodeName(nameString);
                    } else {
                        filePath = parentPath + nameString;
                    }
                }
                // Checks run in order and the first hit wins. An empty name disables the button
                // without a tip. Any of \ : * ? " < > | / shows the invalid-characters tip. An
                // existing entry with that name shows the exists tip, and a name of exactly
                // maxNameBytes bytes shows the length tip. Every tip comes with a disabled button.
                boolean forbid;
                if (nameLength == 0) {
                    tipView.setText(" ");
                    tipView.setVisibility(View.GONE);
                    invalidName = false;
                    forbid = true;
                } else if (!name.matches("[^:*?<>|/\\\\\"]+")) {
                    tipView.setText(ResourceFormatter.format(R.string.file_name_invalid_chars_tip, "\\:*?\"<>|/"));
                    tipView.setVisibility(View.VISIBLE);
                    invalidName = true;
                    forbid = true;
                } else if (new File(filePath).exists() || new File(encodeName).exists()) {
                    tipView.setText(ResourceFormatter.getString(R.string.name_already_exists));
                    tipView.setVisibility(View.VISIBLE);
                    invalidName = true;
                    forbid = true;
                } else if (nameLength == maxNameBytes) {
                    tipView.setText(ResourceFormatter.getString(R.string.file_name_max_length_tip));
                    tipView.setVisibility(View.VISIBLE);
                    invalidName = true;
                    forbid = true;
                } else {
                    tipView.setText(" ");
                    tipView.setVisibility(View.GONE);
                    invalidName = false;
                    forbid = false;
                }
                positionButton.setEnabled(!forbid);
                // filePaths[0] always receives the plain, unencoded path, even inside the encoded
                // folder; e.g. parent /x/ and name b.txt give /x/b.txt.
                if (encodeName.isEmpty()) {
                    filePaths.set(0, filePath);
                } else {
                    String finalPath = this.path.substring(0, this.path.lastIndexOf(File.separator) + 1);
                    filePaths.set(0, finalPath + nameString);
                }
                // Saved into the arguments so a rebuilt new-folder dialog starts from the typed
                // name.
                final Bundle arguments = getArguments();
                if (arguments != null) {
                    arguments.putString("changed_name", nameString);
                }
            }
        }
    }

    /**
     * Fills the details layout for one FileInfo and computes folder size and item counts off the
     * main thread, posting each result back through uiHandler.
     */
    class FileInfoBinder {
        TextView countView;
        LinearLayout sizeRow;
        TextView pathView;
        TextView sizeView;
        TextView typeView;
        TextView dimensionView;
        TextView checksumButton;
        TextView modifiedView;
        LinearLayout folderRow;
        ImageView iconView;
        TextView createdView;

        FileInfoBinder(View view) {
            sizeRow = view.findViewById(R.id.size_layout);
            checksumButton = view.findViewById(R.id.checksum_execution_button);
            folderRow = view.findViewById(R.id.folder_layout);
            createdView = view.findViewById(R.id.create_date_folder_txt);
            iconView = view.findViewById(R.id.icon);
            pathView = view.findViewById(R.id.path_content);
            typeView = view.findViewById(R.id.type_content);
            sizeView = view.findViewById(R.id.size_content);
            dimensionView = view.findViewById(R.id.dimension_content);
            modifiedView = view.findViewById(R.id.date_content);
            countView = view.findViewById(R.id.count_content);
        }
        @SuppressLint("StringFormatMatches")
        private void bindFileInfo(FileInfo fileInfo, Dialog dialog){
            // Nothing is bound when fileInfo is null, leaving the layout's defaults.
            if (fileInfo != null) {
                dialog.setTitle(fileInfo.fileName);
                // The path row becomes clickable only when a storage owns the file's path. The
                // callback's onStart opens PathBrowserActivity at the parent folder, focused on
                // the file, registers the path, sends the positive result and dismisses. Its
                // onComplete copies the full path to the clipboard and shows a toast.
                IStorage storage = StorageHelper.getStorageForPath(ContextUtil.getContext(), fileInfo.filePath);
                if (storage != null) {
                    final File file1 = fileInfo.filePath != null ? new File(fileInfo.filePath) : null;
                    String parentPath = file1 != null ? file1.getParent() : "";
                    IStorage _iStorage = StorageFactory.createStorage(ContextUtil.getContext(), storageName);
                    String pathText = String.valueOf(parentPath);
                    boolean notEntity = _iStorage.getStorageType() != IStorage.Type.ENTITY;
                    pathView.setTag(fileInfo.filePath);
                    TextClickSpanUtil.INSTANCE.setClickableText(pathView, ResourceFormatter.getString(R.string.details_path_label), pathText, R.drawable.ic_copy_path_icon, notEntity, new TaskCallback() {
                        @Override
                        public void onStart() {
                            if (getActivity() == null) {
                                AppLogger.error(TAG, "FileOperationDialogFragment#bindFileInfo getActivity() is null");
                                return;
                            }
                            Intent intent = new Intent(getActivity(), PathBrowserActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.putExtra("com.syteza.filemanager.storage_name", storage.getStorageName());
                            intent.putExtra("com.syteza.filemanager.begin_path", new File(fileInfo.filePath).getParent());
                            intent.putExtra("com.syteza.filemanager.focus_item", fileInfo.filePath);
                            intent.putExtra("com.syteza.filemanager.need_backup", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            KeyRegistry.release();
                            KeyRegistry.register(fileInfo.filePath);
                            startActivity(intent);
                            sendFragmentResult(Dialog.BUTTON_POSITIVE);
                            FileOperationDialogFragment.this.dismiss();
                        }

                        @Override
                        public void onComplete() {
                            Tracker.trackPageMap("R", "Copy_File_Folder_Path", null);
                            ClipboardManager clipboard = (ClipboardManager) AppGlobals.getSystemService("clipboard");
                            ClipData clip = ClipData.newPlainText("localPath", fileInfo.filePath);
                            clipboard.setPrimaryClip(clip);
                            ToastUtils.showToastMessage(ContextUtil.getContext(), ResourceFormatter.getString(R.string.copied_to_clipboard_toast));
                        }
                    });

                }
                folderRow.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                createdView.setText(ResourceFormatter.getString(R.string.details_device_label) + DeviceInfoUtils.getDeviceName());
                // Folders hide the size row, show calculating placeholders and start two threads:
                // one sums sizes and the other counts folders and files. Each thread writes its
                // result later on the main thread.
                if (fileInfo.isDir) {
                        sizeRow.setVisibility(View.GONE);
                        typeView.setText(ResourceFormatter.getString(R.string.details_type_label) + ": " + ResourceFormatter.getString(R.string.file_type_folder));
                        sizeView.setText(ResourceFormatter.getString(R.string.details_size_label) + ":" + ResourceFormatter.getString(R.string.details_calculating));
                        countView.setVisibility(View.VISIBLE);
                        countView.setText(ResourceFormatter.getString(R.string.file_details_contains_label) + ": " + ResourceFormatter.getString(R.string.details_calculating));
                        new Thread(() -> {
                            computeFolderSize(fileInfo);
                        }).start();
                        new Thread(() -> {
                            loadCountAndSize(fileInfo);
                        }).start();
                } else {
                    // Files show the extension-based type and the stored fileSize directly, with
                    // no background work.
                    sizeRow.setVisibility(View.VISIBLE);
                    typeView.setText(ResourceFormatter.getText(R.string.details_type_label) + ": "+ FileUtils.getFileExtension(new File(fileInfo.filePath)) + ResourceFormatter.getText(R.string.file_type_suffix_file));
                    setSizeText(fileInfo.fileSize);
                    countView.setVisibility(View.GONE);

                }
                checksumButton.setOnClickListener(view -> onChecksumClick(dialog, view));
                // The resolution row appears only when both dimensions are positive, e.g.
                // 1920x1080.
                if (fileInfo.width > 0 && fileInfo.height > 0) {
                    dimensionView.setVisibility(View.VISIBLE);
                    dimensionView.setText(ResourceFormatter.getString(R.string.details_resolution_label) + ": " + fileInfo.width + "x" + fileInfo.height);
                }
                modifiedView.setText(ResourceFormatter.getString(R.string.details_modified_time_label) + ": " + DataFormatUtils.formatDateTime(fileInfo.modifiedTimeMillis));
            }
        }

        /**
         * Reads the show-hidden setting. When it is false, hidden entries are left out of sizes
         * and counts.
         */
        private boolean isShowHidden() {
            return ContextUtil.getContext().getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE).getBoolean("Perference.Setting.ShowHidden", false);
        }

        /**
         * Both size updaters skip the write once the fragment is no longer added, so a late thread
         * does not touch the views of a detached dialog.
         */
        private void updateSizeAsync(long totalSize) {
            if(FileOperationDialogFragment.this.isAdded()) {
                setSizeText(totalSize);
            }
        }

        private void updateSizeAsyncResult(long totalSize) {
            if(FileOperationDialogFragment.this.isAdded()) {
                setSizeText(totalSize);
            }
        }

        /**
         * Uses the DocumentFile listing when fileInfo carries a DocumentFile, or when the path is
         * inside the Android data folder without being that folder itself. Otherwise it walks the
         * file system with getTotalSize. On the listing side, names starting with a dot are also
         * skipped unless hidden files are shown.
         */
        private void computeFolderSize(FileInfo fileInfo) {
            if (fileInfo.documentFile != null ||
                    AndroidDataAccess.isAndroidDataPath(fileInfo.filePath) && !fileInfo.filePath.equals(AndroidDataAccess.getAndroidDataPath())) {
                long totalSize = 0;
                for (DocumentFile documentFile1 : AndroidDataAccess.listTreeFiles(fileInfo.documentFile, !isShowHidden())) {
                    if (!isShowHidden() && documentFile1.getName().startsWith(".")) {
                        continue;
                    }
                    totalSize += documentFile1.length();
                }
                long finalTotalSize = totalSize;
                uiHandler.post(() -> updateSizeAsync(finalTotalSize));
            } else {
                final long totalSize = getTotalSize(fileInfo.filePath, isShowHidden());

                uiHandler.post(() -> updateSizeAsyncResult(totalSize));
            }
        }

        private void setCountText(StringBuilder countText) {
            if(FileOperationDialogFragment.this.isAdded()) {
                countView.setText(ResourceFormatter.getString(R.string.file_details_contains_label) + ": " + countText);
            }
        }

        /**
         * Counts come from the same two sources as the size. With 3 folders and 5 files, the text
         * shows the folder count, a comma and the file count. With 3 folders and 0 files it shows
         * only the folder count. With 0 folders it always shows the file count, even when that is
         * 0.
         */
        private void loadCountAndSize(FileInfo info){
            StringBuilder countText = new StringBuilder();
            long fileCount = 0;
            long dirCount = 0;
            if (info.documentFile != null || AndroidDataAccess.isAndroidDataPath(info.filePath) && !info.filePath.equals(AndroidDataAccess.getAndroidDataPath())) {
                fileCount = AndroidDataAccess.countFilesAny(info.documentFile, !isShowHidden());
                dirCount = AndroidDataAccess.countFiles(info.documentFile, !isShowHidden());
            } else {
                dirCount = getDirCount(info.filePath, isShowHidden());
                fileCount = getFileCount(info.filePath, isShowHidden());
            }
            if (dirCount > 0) {
                countText.append(ResourceFormatter.format(R.string.details_folder_count, dirCount));
                if (fileCount > 0) {
                    countText.append(",");
                    countText.append(ResourceFormatter.format(R.string.details_file_count, fileCount));
                }
            } else {
                countText.append(ResourceFormatter.format(R.string.details_file_count, fileCount));
            }

            uiHandler.post(() -> setCountText(countText));
        }
        private void onChecksumClick(Dialog dialog, View v){
            // close the details dialog, then open the checksum dialog
            dialog.dismiss();
            Tracker.trackPageMap("C", "Display_Checksum", null);
            FileOperationDialogFragment.this.showChecksumDialog();
        }

        /**
         * Walks the tree, summing regular file sizes. It skips subtrees under the Android data
         * path, hidden ones unless isShowHidden is set, names rejected by isIgnoredFileName, and
         * entries that cannot be read. Any exception ends the walk and returns the sum so far.
         */
        public long getTotalSize(String directoryPath, boolean isShowHidden) {
            final AtomicLong totalSize = new AtomicLong(0L);
            final Path directory = Paths.get(directoryPath);
            try {
                Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                        if (!dir.startsWith(AndroidDataAccess.getAndroidDataPath()) &&
                                (isShowHidden || !Files.isHidden(dir)) && !com.syteza.filemanager.mirror.utils.FileUtils.isIgnoredFileName(dir.getFileName().toString())) {
                            return FileVisitResult.CONTINUE;
                        }
                        return FileVisitResult.SKIP_SUBTREE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                        try {
                            if (file.startsWith(AndroidDataAccess.getAndroidDataPath()) || !isShowHidden && Files.isHidden(file)
                                    || com.syteza.filemanager.mirror.utils.FileUtils.isIgnoredFileName(file.getFileName().toString())) {
                                return FileVisitResult.SKIP_SUBTREE;
                            }
                            totalSize.addAndGet(Files.size(file));
                        } catch (IOException e) {
                            LogUtil.e(TAG,"Failed to check if file is hidden: " + file);
                        }
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFileFailed(Path file, IOException exc) {
                        LogUtil.e("Failed to access: " + file + " due to " + exc);
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalSize.get();
        }


        /**
         * Counts visited directories, including the root and any entry whose visit failed, then
         * subtracts one for the root. Example: a root with two visible subfolders and one hidden
         * one, with hidden files not shown, gives 3 - 1 = 2. If the root itself is skipped the
         * result is -1, which loadCountAndSize treats like zero.
         */
        public long getDirCount(String directoryPath, boolean isShowHidden) {
            final Path directory = Paths.get(directoryPath);
            final AtomicInteger count = new AtomicInteger(0);
            try {
                Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                        try {
                            if (dir.startsWith(AndroidDataAccess.getAndroidDataPath()) || !isShowHidden && Files.isHidden(dir)
                                    || com.syteza.filemanager.mirror.utils.FileUtils.isIgnoredFileName(dir.getFileName().toString())) {
                                return FileVisitResult.SKIP_SUBTREE;
                            }

                            count.incrementAndGet();
                        } catch (IOException e) {
                            System.err.println("Failed to access: " + dir + " due to " + e);
                        }
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFileFailed(Path file, IOException exc) {
                        count.incrementAndGet();
                        LogUtil.e("Failed to access: " + file + " due to " + exc);
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

            return count.get() - 1; // Subtract 1 to exclude the directoryPath itself
        }

        /**
         * Counts files with the same skipping rules as getTotalSize; directories are not counted.
         * A walk exception returns the count so far.
         */
        public long getFileCount(String directoryPath, boolean isShowHidden) {
            final AtomicLong fileCount = new AtomicLong(0);
            final Path directory = Paths.get(directoryPath);
            try {
                Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                        if (!dir.startsWith(AndroidDataAccess.getAndroidDataPath()) &&
                                (isShowHidden || !Files.isHidden(dir)) && !com.syteza.filemanager.mirror.utils.FileUtils.isIgnoredFileName(dir.getFileName().toString())) {
                            return FileVisitResult.CONTINUE;
                        }
                        return FileVisitResult.SKIP_SUBTREE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                        try {
                            if (file.startsWith(AndroidDataAccess.getAndroidDataPath()) || !isShowHidden && Files.isHidden(file)
                                    || com.syteza.filemanager.mirror.utils.FileUtils.isIgnoredFileName(file.getFileName().toString())) {
                                return FileVisitResult.SKIP_SUBTREE;
                            }
                            fileCount.incrementAndGet();
                        } catch (IOException e) {
                            LogUtil.e(TAG, "Failed to check if file is hidden: " + file);
                        }
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFileFailed(Path file, IOException exc) {
                        LogUtil.e(TAG, "Failed to access: " + file + " due to " + exc);
                        // Return SKIP_SUBTREE to continue with the next file
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fileCount.get();
        }

        /**
         * Formats to one decimal through DataFormatUtils and writes the result after the size
         * label. View writes belong on the main thread, which is why background callers post
         * through uiHandler.
         */
        public void setSizeText(long length) {
            String sizeText = DataFormatUtils.formatFileSize(ContextUtil.getContext(), length, 1);
            AppLogger.debug(FileOperationDialogFragment.TAG, "updateFileSize :: formattedSize = " + sizeText);
            sizeView.setText(ResourceFormatter.getString(R.string.details_size_label) + ": " + sizeText);
        }
    }

    /**
     * InputFilter that caps the field's text at maxBytes bytes in the default charset, counting
     * the existing text in full.
     */
    public static class NameLengthFilter implements InputFilter {
        private final int maxBytes;

        public NameLengthFilter(int maxBytes) {
            this.maxBytes = maxBytes;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int destLength = dest.toString().getBytes().length;
            int sourceLength = source.toString().getBytes().length;
            // keep is the byte budget left. Example with 255: existing text of 250 bytes leaves 5,
            // so a 3-byte insertion passes unchanged, while a 6-character ASCII paste is trimmed
            // to its first 5 characters.
            int keep = maxBytes - destLength;

            // With no budget left, the insertion is dropped entirely.
            if (keep <= 0) {
                AppLogger.debug(TAG, "filter :: Dest :: The length is max! destBytes = " + destLength + ", keep = " + keep);
                return "";
            } else if (keep - sourceLength >= 0) {
                return source;
            }

            int newEnd = start;
            int i = start;

            // Takes characters from the start of the insertion while they fit. A pair accepted by
            // EmojiUtils.isEmojiPair is treated as one unit and never split. Example: with 2 bytes
            // left and a 4-byte pair next, the loop stops before the pair.
            while (i < source.length()) {
                char currentChar = source.charAt(i);
                boolean isPair = i + 1 < source.length() && EmojiUtils.isEmojiPair(currentChar, source.charAt(i + 1));

                if (isPair) {
                    keep -= source.subSequence(i, i + 2).toString().getBytes().length;
                    if (keep < 0) break;
                    newEnd += 2;
                    i++;  // Skip the second character of the emoji pair
                } else {
                    keep -= String.valueOf(currentChar).getBytes().length;
                    if (keep < 0) break;
                    newEnd += 1;
                }
                i++;
            }

            // Returns the prefix that fits, or an empty string when not even the first unit fits.
            if (newEnd > start) {
                return source.subSequence(start, newEnd);
            } else {
                AppLogger.debug(TAG, "filter :: Source :: The length is max! destBytes = " + destLength + ", keep = " + keep);
                return "";
            }
        }
    }
    /**
     * Drives the checksum dialog: shows the file name, hashes the file in the background, then
     * enables copying and comparing once the digests arrive. Each digest view's tag holds its
     * value, or null when unavailable. The compare button switches between compare and
     * compare-again modes, tracked by its label.
     */
    class ChecksumBinder {
        TextView sha1View;
        TextView nameView;
        TextView compareResult;
        TextView md5View;
        EditText compareInput;
        TextView compareButton;
        ChecksumBinder(View view){
            nameView = view.findViewById(R.id.file_name);
            md5View  = view.findViewById(R.id.md5_value);
            sha1View  = view.findViewById(R.id.sha1_value);
            compareInput  = view.findViewById(R.id.inputHash);
            compareButton  = view.findViewById(R.id.compare);
            compareResult  = view.findViewById(R.id.compare_result);
        }
        @SuppressLint("StringFormatMatches")
        private void bindFileInfo(FileInfo fileInfo, Dialog dialog){
            if (fileInfo != null) {
                nameView.setText(fileInfo.fileName);
                updateCompareButton();
                // Clearing the input returns the button to compare mode, and every change
                // refreshes whether the button can be pressed.
                compareInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.length() == 0)
                            compareButton.setText(ResourceFormatter.getString(R.string.checksum_compare_button));
                        updateCompareButton();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                compareButton.setOnClickListener(ChecksumBinder.this::onCompareClick);
                // Hashing starts as soon as the views are bound; computeChecksums posts the
                // results to uiHandler.
                Runnable cancelCheck = () -> computeChecksums(fileInfo);
                ThreadUtils.runOnBackground(cancelCheck);

                dialog.setOnDismissListener(dialog1 -> onDismissed(cancelCheck, dialog1));
            }
        }

        /**
         * An empty or null digest shows the unavailable text and clears the tag, which disables
         * comparing against it and copying it.
         */
        private void setMd5(String md5) {
            if (!TextUtils.isEmpty(md5)) {
                Tracker.trackPageMap("P", "MD5_Checksum", null);
                md5View.setText(md5);
                md5View.setTag(md5);
            } else {
                md5View.setText(ResourceFormatter.getString(R.string.checksum_unavailable));
                md5View.setTag(null);
            }
        }

        private void setSha1(String sha1) {
            if (!TextUtils.isEmpty(sha1)) {
                Tracker.trackPageMap("P", "SHA1_Checksum", null);
                sha1View.setText(sha1);
                sha1View.setTag(sha1);
            } else {
                sha1View.setText(ResourceFormatter.getString(R.string.checksum_unavailable));
                sha1View.setTag(null);
            }
        }

        /**
         * Acts only in compare mode, where the button is enabled when at least one digest is
         * available. In compare-again mode it keeps the enabled state from the click that entered
         * that mode.
         */
        private void updateCompareButton() {
            if (compareButton.getText().equals(ResourceFormatter.getString(R.string.checksum_compare_button))) {
                compareButton.setEnabled(md5View.getTag() != null || sha1View.getTag() != null);
            }
        }
        /**
         * In compare mode, whitespace is removed from the input (e.g. "ab 12 cd" becomes
         * "ab12cd"), and the result is matched exactly, case included, against SHA-1 first and
         * then MD5. The result is then shown and the button switches to compare again. Otherwise
         * the result is hidden, the input cleared and compare mode restored. Empty input in
         * compare mode does nothing.
         */
        private void onCompareClick(View v){
            if (compareButton.getText().equals(ResourceFormatter.getString(R.string.checksum_compare_button))) {
                String inputString = compareInput.getText().toString().trim().replaceAll("\\s+", "");
                if (inputString.isEmpty()) {
                    return;
                }
                if (sha1View.getTag() != null && sha1View.getTag().equals(inputString)) {
                    compareResult.setText(ResourceFormatter.getString(R.string.checksum_sha1_match));
                } else if (md5View.getTag() != null && md5View.getTag().equals(inputString)) {
                    compareResult.setText(ResourceFormatter.getString(R.string.checksum_md5_match));
                } else {
                    compareResult.setText(ResourceFormatter.getString(R.string.checksum_no_match));
                }
                compareResult.setVisibility(View.VISIBLE);
                compareButton.setText(ResourceFormatter.getString(R.string.checksum_compare_again_button));
                Tracker.trackPageMap("R", "Compare_Checksum", null);
            } else {
                compareResult.setVisibility(View.GONE);
                compareButton.setText(ResourceFormatter.getString(R.string.checksum_compare_button));
                compareInput.setText("");
            }
            updateCompareButton();
        }
        /**
         * Runs on the main thread once both digests are ready. Copy links are set up only after
         * the tags are filled, because setupCopyListeners checks them.
         */
        private void setChecksums(String md5, String sha1){
            setMd5(md5);
            setSha1(sha1);
            updateCompareButton();
            setupCopyListeners();
        }
        /**
         * Computes MD5 and then SHA-1 on the calling background thread. If either fails, nothing
         * is posted, so the digest views keep their initial state and comparing stays disabled.
         */
        private void computeChecksums(FileInfo fileInfo){
            try {
                final String md5Value = FileDigest.md5(fileInfo.filePath);
                final String sha1Value = FileDigest.sha1(fileInfo.filePath);
                Log.d(TAG, "bindFileInfo: md5 " + md5Value);
                Log.d(TAG, "bindFileInfo: sha1 " + sha1Value);
                uiHandler.post(() -> setChecksums(md5Value, sha1Value));
            } catch (IOException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.w(TAG, "bindFileInfo: " + e.getMessage());
            }
        }

        private void onDismissed(Runnable cancelCheck, DialogInterface dialog1) {
            uiHandler.removeCallbacks(cancelCheck);
        }

        /**
         * Adds a copy link only to the digests that are available. Each callback's onComplete
         * copies the digest from the view's tag, logs tracking and shows a toast.
         */
        private void setupCopyListeners() {
            if (sha1View.getTag() != null) {
                TextClickSpanUtil.INSTANCE.setClickableText(sha1View, "", sha1View.getText().toString(),
                        R.drawable.ic_copy_path_icon, false, new TaskCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete() {
                                Tracker.trackPageMap("R", "SHA1_Checksum", null);
                                ClipboardManager clipboard = (ClipboardManager) AppGlobals.getSystemService("clipboard");
                                ClipData clip = ClipData.newPlainText("sha1", sha1View.getTag().toString());
                                clipboard.setPrimaryClip(clip);
                                ToastUtils.showToastMessage(ContextUtil.getContext(), ResourceFormatter.getString(R.string.copied_to_clipboard_toast));

                            }
                        });
            }

            if (md5View.getTag() != null) {
                TextClickSpanUtil.INSTANCE.setClickableText(md5View, "", md5View.getText().toString(),
                        R.drawable.ic_copy_path_icon, false, new TaskCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete() {
                                Tracker.trackPageMap("R", "MD5_Checksum", null);
                                ClipboardManager clipboard = (ClipboardManager) AppGlobals.getSystemService("clipboard");
                                ClipData clip = ClipData.newPlainText("md5", md5View.getTag().toString());
                                clipboard.setPrimaryClip(clip);
                                ToastUtils.showToastMessage(ContextUtil.getContext(), ResourceFormatter.getString(R.string.copied_to_clipboard_toast));
                            }
                        });
            }
        }
    }
}
