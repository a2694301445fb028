package com.syteza.filemanager.latest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.controller.AutoBackupManager
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.utils.ToastUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

/**
 * The auto backup page opened from the Settings page's backup row: one switch per app folder that
 * can be backed up, then the Wi-Fi-only switch (SyncSettingAdapter). Turning a folder on starts a
 * backup run.
 */
class SyncSettingFragment : BaseFragment() {

    private lateinit var adapter: SyncSettingAdapter
    private lateinit var storageViewModel: StorageViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        requireActivity().setTitle(R.string.sync_setting_title)
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        storageViewModel = requireActivity().getViewModel { parametersOf(IStorage.Name.LATEST) }
        val view = inflater.inflate(R.layout.fragment_sync_setting, container, false)
        adapter = SyncSettingAdapter(requireContext())
        val list: ListView = view.findViewById(R.id.sync_setting_list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val appFile = adapter.getItem(position) as? AppFile
            // Past the folders come the divider (not enabled) and the Wi-Fi-only row.
            if (appFile != null) {
                storageViewModel.enableBackup(appFile.key, !appFile.isSelected)
            } else {
                storageViewModel.enableWifiOnly()
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        storageViewModel.getQuickEntryLiveData().observe(viewLifecycleOwner) { res ->
            if (res is Resource.Success) adapter.update(res.data)
        }
        // The view model outlives this page: a result of an earlier visit must not toggle again.
        storageViewModel.backupLiveData.value = null
        storageViewModel.backupLiveData.observe(viewLifecycleOwner) { res ->
            if (res is Resource.Success) {
                if (adapter.update(res.data)) AutoBackupManager.executeRightNow(requireContext())
            } else if (res is Resource.Failure) {
                ToastUtil.showToastMessage(requireContext(), getString(R.string.toast_path_backup_error))
            }
        }
        storageViewModel.backupWifiLiveData.observe(viewLifecycleOwner) { adapter.notifyDataSetChanged() }
        storageViewModel.queryQuickEntry(true)
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
    }
}
