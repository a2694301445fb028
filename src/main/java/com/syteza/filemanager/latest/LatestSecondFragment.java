package com.syteza.filemanager.latest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.common.OpFragmentResultDelegate;
import com.syteza.filemanager.controller.FileOperations;
import com.syteza.filemanager.model.StorageViewModel;
import com.syteza.filemanager.utils.AppLogger;

import org.koin.androidx.viewmodel.koin.KoinExtKt;
import org.koin.core.context.KoinContextHandler;
import org.koin.core.parameter.DefinitionParametersKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;

/**
 * The files of one app folder (for example the chat app's downloads) opened from a quick entry of
 * the home screen: the local files of the folder are grouped by date and shown by a
 * QuickEntryContentFragment, which also adds the cloud and remote copies when the entry asks for
 * them. File operations of the list come back here through FileOperationListener.
 */
public class LatestSecondFragment extends Fragment implements QuickEntryContentFragment.FileOperationListener,
        FileOperations.OperationCallback, FragmentResultListener {
    private static final String TAG = "LatestSecondFragment";
    private static final String CONTENT_TAG = "quick_entry_content";

    private String appName;
    private String beginPath;
    private int fileSource = AppFile.FileSource.LOCAL.ordinal();
    private int fileSourceType;
    private String statsInfo;
    private boolean selectMode = false;

    private TextView titleView;
    private StorageViewModel storageViewModel;
    private FileOperations fileOperator;
    private OpFragmentResultDelegate resultDelegate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            appName = args.getString("com.syteza.filemanager.app_name");
            beginPath = args.getString("com.syteza.filemanager.begin_path");
            fileSource = args.getInt("com.syteza.filemanager.app_file_source", AppFile.FileSource.LOCAL.ordinal());
            fileSourceType = args.getInt("com.syteza.filemanager.app_file_source_type", 0);
            statsInfo = args.getString("KEY_EXTRA");
        }
        storageViewModel = KoinExtKt.getViewModel(KoinContextHandler.INSTANCE.get(), this,
                JvmClassMappingKt.getKotlinClass(StorageViewModel.class), null,
                () -> DefinitionParametersKt.parametersOf(IStorage.Name.LATEST));
        fileOperator = new FileOperations(this, IStorage.Name.LATEST);
        resultDelegate = new OpFragmentResultDelegate(fileOperator, requestKey -> {
            setSelectMode(false);
            return Unit.INSTANCE;
        });
        for (String key : new String[]{"10", "15", "16", "17", "18"}) {
            getChildFragmentManager().setFragmentResultListener(key, this, this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_latest_second, container, false);
        titleView = root.findViewById(R.id.latest_second_tab_text_id);
        titleView.setText(appName != null ? appName : getString(R.string.quick_entry));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        storageViewModel.getCategoryLiveData().observe(getViewLifecycleOwner(), this::onGroupsLoaded);
        loadGroups();
    }

    /**
     * Groups the local files of the folder; the result arrives in onGroupsLoaded.
     */
    private void loadGroups() {
        storageViewModel.queryLocalQuickEntryFileGroup(fileSource, beginPath, null);
    }

    /**
     * Shows the groups of the folder in a new list, which keeps the selection state of the last one.
     */
    private void onGroupsLoaded(Map<String, ArrayList<BaseFileInfoGroup>> groupMap) {
        if (!isAdded()) {
            return;
        }
        ArrayList<BaseFileInfoGroup> groups = groupMap != null ? groupMap.get(IStorage.Name.LATEST.name()) : null;
        if (groups == null) {
            groups = new ArrayList<>();
        }
        Bundle state = new Bundle();
        Fragment old = getChildFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (old instanceof QuickEntryContentFragment) {
            ((QuickEntryContentFragment) old).saveSelectState(state);
        }
        QuickEntryContentFragment content = new QuickEntryContentFragment();
        content.setArguments(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
        content.initData(this, IStorage.Name.LATEST, beginPath, groups,
                QuickEntryContentFragment.restoreSelectState(state), fileSource, fileSourceType, statsInfo);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content_container, content, CONTENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
        AppLogger.info(TAG, "onFragmentResult :: " + requestKey);
        resultDelegate.onFragmentResult(requestKey, bundle);
    }

    @Override
    public void onOperationStart(int operationCode, @Nullable Collection<String> filePaths, @Nullable String toPath,
                                 boolean enableZip) {
        AppLogger.info(TAG, "onOperationStart :: " + operationCode);
    }

    @Override
    public void onOperationEnd(int operationCode, @Nullable Collection<String> filePaths, boolean success) {
        AppLogger.info(TAG, "onOperationEnd :: " + operationCode + ", " + success);
        setSelectMode(false);
        if (success) {
            loadGroups();
        }
    }

    @Override
    public void rename(String path) {
        fileOperator.renameFileIfValid(path, path, false);
    }

    @Override
    public void copyFiles(ArrayList<String> srcPathes) {
        fileOperator.copyFiles(new ArrayList<>(srcPathes));
    }

    @Override
    public void openArchive(String path) {
        fileOperator.extractFile(path, new File(path).getParent(), false);
    }

    @Override
    public boolean cutFiles(ArrayList<String> srcPathes) {
        return fileOperator.cutFiles(new ArrayList<>(srcPathes));
    }

    @Override
    public void shareFiles(ArrayList<String> pathes, String type) {
        fileOperator.shareFiles(requireContext(), pathes, type);
    }

    /**
     * In select mode the title shows the selection text; otherwise the app name.
     */
    @Override
    public void setTitle(String title, int count) {
        if (titleView != null) {
            titleView.setText(selectMode ? title : (appName != null ? appName : title));
        }
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode && titleView != null && appName != null) {
            titleView.setText(appName);
        }
    }

    @Override
    public void showDetails(BaseFileInfo fileInfo) {
        if (fileInfo != null && fileInfo.getFile() instanceof FileInfo) {
            fileOperator.showProperties((FileInfo) fileInfo.getFile());
        }
    }
}
